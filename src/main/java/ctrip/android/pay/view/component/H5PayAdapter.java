/*
 * Starts a native payment from a hybrid page request and sends the web page to a result URL when
 * it ends. excute pulls the oid, bustype, token and extend parameters out of the request string,
 * URL-decodes and Base64-decodes token and extend into JSON, checks them, builds the payment
 * Bundle and commits a CtripOrdinaryPay session with onPayCallback. verifyParam and
 * buildBundleAndCacheBean store the from, sback, eback and rback URLs in fields that the callbacks
 * read later, so a request must pass those steps before any callback can navigate. The static
 * orderSummaryInfo is consumed by one bundle build and then cleared.
 */
package ctrip.android.pay.view.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.foundation.exception.CtripPayException;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFileLogUtil;
import ctrip.android.pay.view.sdk.CtripOrdinaryPay;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.business.handle.PriceType;
import ctrip.business.pay.bus.initpay.ICtripPayCallBack;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5PayAdapter extends H5PayBaseAdapter {

  private static final String URL_PRARM_OID = "oid";// 订单ID
  private static final String URL_PRARM_BUS_TYPE = "bustype";// 订单类型
  private static final String URL_PRARM_TYPE_EXTEND = "extend";// 扩展信息
  private static final String URL_PRARM_TYPE_TOKEN = "token";// 加密串
  public static final String HYBRID_LOG_TAG = "HYBRID_LOG_TAG | ";
  /**
   * Codes shown in the error toast as "(P<code>)".
   */
  public static final int ERR_URL_FROM = 4;
  public static final int ERR_URL_SBACK = 6;
  public static final int ERR_URL_EBACK = 7;
  public static final int ERR_EMPTY_TOKEN = 10;

  /**
   * Filled while a request is checked and read later by onPayCallback; from, sback and eback are
   * only replaced when all three are present, and rback is reset on every bundle build.
   */
  private String url_from = "", url_rback = "", url_sback = "", url_eback = "";
  /**
   * Passed into one buildPayBundle call and set to null right after, so a value set here applies
   * to a single payment.
   */
  public static JSONObject orderSummaryInfo;
  /**
   * Overwritten on every excute call; buildBundleAndCacheBean declares a local orderId that
   * shadows this field.
   */
  String orderId = "", busType = "";

  public H5PayAdapter(H5Fragment container) {
    super(container);
  }

  @Override
  public void excute(String behavior) {
    Bundle bundle=null;
    // A null result means an error toast was already shown, so no payment starts.
    bundle=processTheParam(behavior);
    if(bundle!=null){
        excutePayTransaction(bundle);
    }

  }

  /**
   * 业务逻辑
   *
   * @param data
   */
  private Bundle processTheParam(String data) {

    orderId = getParam_SplitUrl(data, URL_PRARM_OID);
    busType = getParam_SplitUrl(data, URL_PRARM_BUS_TYPE);
    String token = getParam_SplitUrl(data, URL_PRARM_TYPE_TOKEN);
    String extend = getParam_SplitUrl(data, URL_PRARM_TYPE_EXTEND);

    // A missing token gives code 10; a token that passes the checks but yields no bundle also ends
    // with code 10, while check failures show the code returned by verifyParam.
    if (!TextUtils.isEmpty(token)) {
      JSONObject tokenJson = getParam_ToJson(token);// 解密db串
      // extend may be empty, in which case this is null; verifyParam also gets the raw string.
      JSONObject extendJson = getParam_ToJson(extend);// 解密扩展信息

      String errorStr = verifyParam(extendJson, tokenJson, extend);// 参数校验
      if (StringUtil.emptyOrNull(errorStr)) {
        Bundle bundle = null;
        bundle = buildBundleAndCacheBean(extendJson, tokenJson);// 产生提交参数
        if (bundle != null) {
          return bundle;
        }
        errorStr = String.valueOf(ERR_EMPTY_TOKEN);
      }
      showErrorInfo(errorStr);
    } else {
      showErrorInfo(ERR_EMPTY_TOKEN);
    }

    return null;
  }


  private void excutePayTransaction(Bundle bundle){
    // 开启支付
    bundle.putInt("caller", 2);
    ICtripPay paymentService = CtripOrdinaryPay.initPay(bundle, onPayCallback);
    if (paymentService != null) {
      try {
        paymentService.commit(buActivity);
      } catch (CtripPayException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 转成JSONObject
   * 
   * @param encodeStr
   */
  private JSONObject getParam_ToJson(String encodeStr) {
    // Returns null for empty input, a decoding failure or text that is not a JSON object, logging
    // the JSON error.
    String decodedJson = getParam_DecodeEgyptedParam(encodeStr);
    JSONObject json = null;
    try {
      if (!StringUtil.emptyOrNull(decodedJson)) {
        json = new JSONObject(decodedJson);
      }
    } catch (JSONException e) {
      PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.
              getErrorInfoFromThrowable(e));
    }

    return json;
  }

  /**
   * 解密参数
   * 
   * @param encode
   */
  private String getParam_DecodeEgyptedParam(String encode) {
    String decoded = null;
    try {
      if (!StringUtil.emptyOrNull(encode)) {
        // The value is URL-decoded before Base64 decoding because it arrives percent-encoded in
        // the request; malformed Base64 throws IllegalArgumentException, which is logged and
        // yields null.
        decoded = new String(Base64.decode(URLDecoder.decode(encode, "UTF-8"), Base64.DEFAULT));
      }
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" + PayCommonUtil.INSTANCE.
              getErrorInfoFromThrowable(e));
    }
    return decoded;
  }

  private void showErrorInfo(String err) {
    // E.g. err "7" shows the busy message ending in "(P7)".
    String info = "系统繁忙，请稍后重试(P" + err + ")";
    CommonUtil.showToast(info);
  }

  private void showErrorInfo(int err) {
    showErrorInfo(String.valueOf(err));
  }

  /**
   * 参数校验
   * 
   * @param extendBean
   * @param tokenJson
   * @param extend
   * @return
   */
  private String verifyParam(JSONObject extendBean, JSONObject tokenJson, String extend) {
    String errorStr = "";
    // The callback URLs are checked only after PayParamParser reports no error.
    errorStr = PayParamParser.verifyPayParam(extendBean, tokenJson, extend);
    if (TextUtils.isEmpty(errorStr)) {
      String urlFrom = "", urlSback = "", urlEback = "";
      try {
        // Each URL is used only when the key is present, not null and not empty, and is then
        // URL-decoded; a decoding failure leaves the rest empty, so they are reported as missing
        // below.
        urlFrom =
            !tokenJson.isNull("from")
                && !TextUtils.isEmpty(tokenJson.optString("from")) ? URLDecoder.decode(
                    tokenJson.optString("from"), "UTF-8") : "";
        urlSback =
            !tokenJson.isNull("sback")
                && !TextUtils.isEmpty(tokenJson.optString("sback")) ? URLDecoder.decode(
                    tokenJson.optString("sback"), "UTF-8") : "";
        urlEback =
            !tokenJson.isNull("eback")
                && !TextUtils.isEmpty(tokenJson.optString("eback")) ? URLDecoder.decode(
                    tokenJson.optString("eback"), "UTF-8") : "";
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog("urlDecoder Exception--" + PayCommonUtil.INSTANCE.
                getErrorInfoFromThrowable(e));
      }

      // Checked in the order from, eback, sback, so with from and eback both missing the code is
      // 4; the fields are stored only when all three are present.
      if (StringUtil.emptyOrNull(urlFrom)) {
        errorStr = String.valueOf(ERR_URL_FROM);
      } else if (StringUtil.emptyOrNull(urlEback)) {
        errorStr = String.valueOf(ERR_URL_EBACK);
      } else if (StringUtil.emptyOrNull(urlSback)) {
        errorStr = String.valueOf(ERR_URL_SBACK);
      } else {
        url_from = urlFrom;
        url_sback = urlSback;
        url_eback = urlEback;
      }
    }
    return errorStr;
  }

  /**
   * 构建bundle,缓存BeanObj实体
   *
   * @param extendBean
   * @param tokenJson
   * @return
   */
  private Bundle buildBundleAndCacheBean(JSONObject extendBean, JSONObject tokenJson) {
    Bundle bundle = null;
    if (tokenJson != null) {
      try {
        // rback is optional. If it is absent, url_rback is cleared.
        url_rback = "";
        if ((!tokenJson.isNull("rback"))
            && (!TextUtils.isEmpty(tokenJson.optString("rback"))) ) {
          url_rback = URLDecoder.decode(
                  tokenJson.optString("rback"), "UTF-8");
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog("urlRbackDecoder Exception--" + PayCommonUtil.INSTANCE.
                getErrorInfoFromThrowable(e));
      }
      // orderSummaryInfo is cleared whether or not a bundle comes back.
      bundle = PayParamParser.buildPayBundle(extendBean, tokenJson, orderSummaryInfo);
      orderSummaryInfo = null;
      if (bundle != null) {
        String requestId = bundle.getString("order_requestid");
        long orderId = bundle.getLong("order_id");
        int businessType = bundle.getInt("order_businesstype");
        // A fresh map on each build, holding this order's id, request id and business type.
        mLogTraceMap = new HashMap<String, String>();
        mLogTraceMap.put("orderId", "" + orderId);
        mLogTraceMap.put("requestId", requestId);
        mLogTraceMap.put("businessType", "" + businessType);
      }
    }
    return bundle;
  }

  /**
   * 成功回调url，拼接订单及支付结果参数
   *
   * @param url_sback
   * @param bundle
   * @return
   */
  public static String buildParamForSback(String url_sback, Bundle bundle) {
      if(!Env.isProductEnv()){
        PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForSback：" + url_sback);
      }
    // buildLastSymbolForURL supplies the separator placed between the URL and the appended query.
    String symbolForURL = H5PayUtil.buildLastSymbolForURL(url_sback);
    long orderID = bundle.getLong("order_id");
    String externalNo = bundle.getString("order_external_no", "");
    String billNo = bundle.getString("order_bill_no", "");
    int payType = buildSelectPayTypeList(bundle);
    int busType = bundle.getInt("order_businesstype");

    PriceType price = new PriceType(bundle.getLong("order_main_amount"));
    // E.g. order 123, payType 6 and busType 1 append orderID=123, the externalNo and billNo
    // values, payType=6, busType=1 and the display price; externalNo and billNo are appended
    // without URL encoding.
    String sbackUrl =
        url_sback + symbolForURL + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo="
            + billNo + "&payType=" + payType + "&busType=" + busType + "&price="
            + price.getPriceValueForDisplay();

    return sbackUrl;
  }

  /**
   * payType 按位组合：1、2、4、8、16
   * @param bundle
   * @return
   */
  public static int buildSelectPayTypeList(Bundle bundle) {
    // Copies bits 2, 4 and 16, keeps bit 1 only with a positive gift card amount and turns bit 32
    // into 8 only with a positive wallet amount; other bits are dropped. E.g. select 39
    // (32+4+2+1), gift card 0 and wallet 500 give 2|4|8 = 14.
    int payType = 0;
    if (bundle != null) {
      int selectPayType = bundle.getInt("select_pay_type");

      if ((selectPayType & 2) == 2) {
        // 支付宝支付
        payType |= 2;
      }
    
      if ((selectPayType & 4) == 4) {
        // 银联支付
        payType |= 4;
      }
      if (((selectPayType & 1) == 1)
          && (bundle.getLong("amount_giftcard") > 0)) {
        // 现金券
    	  payType |= 1;
      }
      if ((selectPayType & 16) == 16) {
    	  payType |= 16;
      }
      if ((selectPayType & 32) == 32) {
    	// 钱包--支付
    	if (bundle.getLong("amount_wallet") > 0) {
			payType |= 8;
		}
      }
    }
    return payType;
  }

  /**
   * 失败结果通知
   * 
   * @param url_eback
   * @param bundle
   * @param code
   * @param message
   */
  private String buildParamForEback(String url_eback, Bundle bundle, int code, String message) {
        if(!Env.isProductEnv()){
          PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForEback：" + url_eback);
        }
    String symbolForURL = H5PayUtil.buildLastSymbolForURL(url_eback);
    long orderID = bundle.getLong("order_id");
    String externalNo = bundle.getString("order_external_no", "");
    String billNo = bundle.getString("order_bill_no", "");
    int busType = bundle.getInt("order_businesstype");
    PriceType price = new PriceType(bundle.getLong("order_main_amount"));
    // Same order fields as the success URL without payType, plus ErrorCode and the URL-encoded
    // ErrorMessage.
    String ebackUrl = url_eback + symbolForURL + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo=" + billNo + "&busType=" + busType + "&price=" + price.getPriceValueForDisplay() + "&ErrorCode=" + code + "&ErrorMessage=" + encodeUrlValue(message);
    return ebackUrl;
  }

  private static String encodeUrlValue(String value) {
    if (value == null) {
      return null;
    }
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // If UTF-8 encoding fails the value is appended unencoded.
      return value;
    }
  }

  /**
   * 无论支付结果是否成功，都应发送第三方的回调实体
   * 
   * @param url_rback
   * @param bundle
   */
  private String buildParamForRback(String url_rback, Bundle bundle) {
        if(!Env.isProductEnv()){
          PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForRback：" + url_rback);
        }
    String symbolForURL = H5PayUtil.buildLastSymbolForURL(url_rback);
    long orderID = bundle.getLong("order_id");
    String externalNo = bundle.getString("order_external_no", "");
    String billNo = bundle.getString("order_bill_no", "");
    int busType = bundle.getInt("order_businesstype");
    PriceType price = new PriceType(bundle.getLong("order_main_amount"));
    // Carries only the order fields, with no payType or error details.
    String rbackUrl =
        url_rback + symbolForURL + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo="
            + billNo + "&busType=" + busType + "&price=" + price.getPriceValueForDisplay();

    return rbackUrl;
  }

  /**
   * 支付中心回调
   */
  private ICtripPayCallBack onPayCallback = new ICtripPayCallBack() {

    @Override
    public void ctripPaySuccess(Activity activity, Bundle bundle) {
      // 支付成功
      if (!StringUtil.emptyOrNull(url_sback) && bundle != null) {
        logTrace("o_pay_hybrid_to_pay_success", url_sback);
        jumpToNextPage(activity, buildParamForSback(url_sback, bundle));
      }
    }

    @Override
    public boolean ctripPayFailed(Activity activity, Bundle bundle, int code, String msg) {
      // 提交失败
      boolean isBack = false;
      if (!StringUtil.emptyOrNull(url_eback) && bundle != null) {
        // Codes of 100 and above open the failure URL with the error; code 4 opens the success URL
        // and returns true; any other code, or a missing eback or bundle, navigates nowhere and
        // returns false.
        if (code >= 100) {
          // eback
          logTrace("o_pay_hybrid_to_pay_failed", url_eback);
          jumpToNextPage(activity, buildParamForEback(url_eback, bundle, code, msg));
        } else if (code == 4) {
          // sback
          logTrace("o_pay_hybrid_to_pay_failed", url_sback);
          jumpToNextPage(activity, buildParamForSback(url_sback, bundle));
          isBack = true;
        }
      }
      return isBack;
    }

    @Override
    public void ctripPayCancel(Activity activity, int code) {
      // 未完成支付，返回
      logTrace("o_pay_hybrid_to_pay_cancel", url_from);
      // Goes back to the from URL whatever the code.
      goBack(url_from);
    }

    @Override
    public void thirdPaySuccess(Activity activity, Bundle bundle) {
      if (!StringUtil.emptyOrNull(url_sback) && bundle != null) {
        logTrace("o_pay_hybrid_to_third_pay_success", url_sback);
        jumpToNextPage(activity, buildParamForSback(url_sback, bundle));
      }
    }

    @Override
    public void thirdPayFail(Activity activity, Bundle bundle) {
      // Third-party failure and cancel both use rback, which is optional; without it neither
      // callback navigates.
      if (!StringUtil.emptyOrNull(url_rback) && bundle != null) {
        logTrace("o_pay_hybrid_to_third_pay_failed", url_rback);
        jumpToNextPage(activity, buildParamForRback(url_rback, bundle));
      }
    }

    @Override
    public void thirdPayCancel(Activity activity, Bundle bundle) {
      if (!StringUtil.emptyOrNull(url_rback) && bundle != null) {
        logTrace("o_pay_hybrid_to_third_pay_cancel", url_rback);
        jumpToNextPage(activity, buildParamForRback(url_rback, bundle));
      }
    }
  };
}
