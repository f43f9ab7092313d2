/*
 * Turns a hybrid pay request URL into a native payment and then sends the user back to web pages
 * with the result. excute reads the oid, bustype, token and extend query values. It URL-decodes
 * and Base64-decodes token and extend into JSON and validates them. It stores the
 * from/sback/eback/rback return addresses in instance fields, builds a pay Bundle and commits it
 * through CtripOrdinaryPay. onPayCallback reads those fields only when a result arrives, so the
 * adapter that ran excute must be the one still alive then. On a validation failure a toast with a
 * P-prefixed code is shown and no payment is started.
 */
package ctrip.android.pay.common.hybird;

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
import ctrip.android.pay.view.component.H5PayBaseAdapter;
import ctrip.android.pay.view.component.H5PayUtil;
import ctrip.android.pay.view.component.PayParamParser;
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

/**
 * h5支付请求处理
 *
 */
public class H5PayAdapter extends H5PayBaseAdapter {
    /**
     * Prefix for the non-production log lines written by the buildParamFor methods.
     */
    public static final String HYBRID_LOG_TAG = "HYBRID_LOG_TAG | ";

    // hybrid返回错误码 - url_from为空
    public static final int ERR_URL_FROM = 4;
    // hybird返回错误码 - 失败页面地址为空
    public static final int ERR_URL_EBACK = 7;
    // hybrid返回错误码 - 如果成功页返回地址为空
    public static final int ERR_URL_SBACK = 6;
    // hybird返回错误码 - 如果token为空
    public static final int ERR_EMPTY_TOKEN = 10;

    // h5与native的链接后边的参数
    private static final String URL_PRARM_OID = "oid";
    private static final String URL_PRARM_BUS_TYPE = "bustype";
    private static final String URL_PRARM_TYPE_TOKEN = "token";
    private static final String URL_PRARM_TYPE_EXTEND = "extend";

    /**
     * Return addresses decoded from the token JSON. verifyParam sets from, sback and eback
     * together, and only when all three are non-empty. buildBundleAndCacheBean resets and sets
     * rback on each build. The pay callback reads them after payment ends.
     */
    private String url_from = "";
    private String url_rback = "";
    private String url_sback = "";
    private String url_eback = "";

    /**
     * Raw oid and bustype values from the last URL passed to excute.
     */
    String orderId = "";
    String busType = "";

    /**
     * Static and shared by all instances; buildBundleAndCacheBean passes it into the next bundle
     * build and then clears it, so a value set before a request affects that one request only.
     */
    public static JSONObject orderSummaryInfo;

    /**
     * A null fragment gives the base adapter a null activity.
     */
    public H5PayAdapter(H5Fragment fragment) {
        super(fragment == null ? null : fragment.getActivity());
    }

    /**
     * When processTheParam returns null it has already shown the error toast, so nothing more is
     * done here.
     */
    public void excute(String url) {
        //参数处理,并缓存bean
        Bundle bundle = processTheParam(url);
        if (bundle != null)
            excutePayTransaction(bundle);
    }

    @Override
    public boolean callbackV3(String url) {
        // Always returns false, so this adapter does not handle the V3 callback URL.
        return false;
    }

    /**
     * 选择后的参数处理，构造成bundle返回
     *
     * @param url
     */
    private Bundle processTheParam(String url) {
        // Each value is taken from the request URL by its query parameter name.
        orderId = getParam_SplitUrl(url, URL_PRARM_OID);
        busType = getParam_SplitUrl(url, URL_PRARM_BUS_TYPE);
        //url传递的token参数
        String tokenParam = getParam_SplitUrl(url, URL_PRARM_TYPE_TOKEN);
        //url传递的extend参数
        String extendParam = getParam_SplitUrl(url, URL_PRARM_TYPE_EXTEND);

        // A missing token stops here with code 10 before extend is looked at. An empty extend only
        // gives a null extendJson, and the verifier decides whether that is allowed.
        if (!TextUtils.isEmpty(tokenParam)) {
            //解析为JSONO对象，并返回
            JSONObject tokenJson = getParam_ToJson(tokenParam);
            JSONObject extendJson = getParam_ToJson(extendParam);
            //校验
            String errorCode = verifyParam(extendJson, tokenJson, extendParam);
            // An empty code means both PayParamParser's check and the return-address checks
            // passed, and the url fields are now set.
            if (StringUtil.emptyOrNull(errorCode)) {
                //构建支付所需参数Bundle
                Bundle bundle = buildBundleAndCacheBean(extendJson, tokenJson);
                if (bundle != null) {
                    return bundle;
                } else {
                    // A null bundle reports the same code as an empty token, so both cases show
                    // P10.
                    showErrorInfo(10);
                }
            } else {
                showErrorInfo(errorCode);
            }
        } else {
            showErrorInfo(ERR_EMPTY_TOKEN);
        }

        return null;
    }

    /**
     * 执行
     *
     * @param bundle
     */
    private void excutePayTransaction(final Bundle bundle) {
        // Sets the caller key to 2 before initPay reads the bundle.
        bundle.putInt("caller", 2);
        ICtripPay initPay = CtripOrdinaryPay.initPay(bundle, onPayCallback);
        if (initPay != null) {
            try {
                // A commit failure is only printed, with no toast and no callback from this path.
                initPay.commit(buActivity);
            } catch (CtripPayException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 将参数转为json
     *
     * @param content 转为Json对象
     * @return
     */
    private JSONObject getParam_ToJson(String content) {
        // Returns null for empty input, input that fails to decode, or text that is not a JSON
        // object; callers treat null as a missing parameter.
        JSONObject object = null;
        try {
            String value = getParam_DecodeEgyptedParam(content);
            if (!StringUtil.emptyOrNull(value))
                object = new JSONObject(value);
        } catch (JSONException e) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" +PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
        }
        return object;
    }

    /**
     * 对token和extend的解码加密的字符串
     *
     * @param content 请求Url的参数
     * @return
     */
    private String getParam_DecodeEgyptedParam(String content) {
        // Two decoding steps in order: percent-decoding, then Base64 with DEFAULT flags. Bad
        // Base64 throws IllegalArgumentException, which is logged and leaves null. The bytes
        // become a String in the platform default charset.
        String decoded = null;
        try {
            if (!StringUtil.emptyOrNull(content)) {
                content = URLDecoder.decode(content, "UTF-8");
                byte[] contents = Base64.decode(content, Base64.DEFAULT);
                decoded = new String(contents);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog("Exception--" +PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
        }
        return decoded;
    }

    /**
     * 错误信息提示
     *
     * @param path
     */
    private void showErrorInfo(String path) {
        // Example: code 7 gives the toast text 系统繁忙，请稍后重试(P7).
        CommonUtil.showToast("系统繁忙，请稍后重试(P" + path + ")");
    }

    private void showErrorInfo(int code) {
        showErrorInfo(String.valueOf(code));
    }

    /**
     * 校验请求参数
     *
     * @param extendJson
     * @param tokenJson
     * @param extendBaseString
     * @return
     */
    private String verifyParam(JSONObject extendJson, JSONObject tokenJson, String extendBaseString) {
        // PayParamParser's check runs first. If it returns a non-empty code, that code is returned
        // as is, and the return addresses are neither checked nor stored.
        String path = PayParamParser.verifyPayParam(extendJson, tokenJson, extendBaseString);
        if (TextUtils.isEmpty(path)) {
            String flag_url_from = "";
            String flag_url_sback = "";
            String flag_url_eback = "";
            try {
                // An address counts as missing when its key is absent, JSON null or empty. Present
                // values are percent-decoded once more. If a decode throws, the later flags stay
                // "", and the check below reports the first empty one.
                flag_url_from = (tokenJson.isNull("from") || TextUtils.isEmpty(tokenJson.optString("from"))) ? "" :
                        URLDecoder.decode(tokenJson.optString("from"), "UTF-8");
                flag_url_sback = (tokenJson.isNull("sback") || TextUtils.isEmpty(tokenJson.optString("sback"))) ? "" :
                        URLDecoder.decode(tokenJson.optString("sback"), "UTF-8");
                flag_url_eback = (tokenJson.isNull("eback") || TextUtils.isEmpty(tokenJson.optString("eback"))) ? "" :
                        URLDecoder.decode(tokenJson.optString("eback"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                PayFileLogUtil.INSTANCE.payFileWritePaymentLog("urlDecoder Exception--" +PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            }
            // Checks run in the order from (4), eback (7), sback (6), so with several missing the
            // earliest in that order is reported. The fields change only when all three are
            // present, so a failed request keeps the earlier values.
            if (StringUtil.emptyOrNull(flag_url_from)) {
                return String.valueOf(ERR_URL_FROM);
            } else if (StringUtil.emptyOrNull(flag_url_eback)) {
                return String.valueOf(ERR_URL_EBACK);
            } else if (StringUtil.emptyOrNull(flag_url_sback)) {
                return String.valueOf(ERR_URL_SBACK);
            } else {
                url_from = flag_url_from;
                url_sback = flag_url_sback;
                url_eback = flag_url_eback;
            }
        }
        return path;
    }

    private Bundle buildBundleAndCacheBean(JSONObject extendJson, JSONObject tokenJson) {
        Bundle bundle = null;
        if (tokenJson != null) {
            try {
                // rback is optional. It is cleared first so an address from an earlier request is
                // not used for this one.
                url_rback = "";
                if (!tokenJson.isNull("rback") && !TextUtils.isEmpty(tokenJson.optString("rback"))) {
                    url_rback = URLDecoder.decode(tokenJson.optString("rback"), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                PayFileLogUtil.INSTANCE.payFileWritePaymentLog("urlRbackDecoder Exception--" +PayCommonUtil.INSTANCE.getErrorInfoFromThrowable(e));
            }
            bundle = PayParamParser.buildPayBundle(extendJson, tokenJson, orderSummaryInfo);
            // Cleared right after use, even when buildPayBundle returns null, so the summary is
            // used at most once.
            orderSummaryInfo = null;
            if (bundle != null) {
                String requestID = bundle.getString("order_requestid");
                long orderId = bundle.getLong("order_id");
                int businessType = bundle.getInt("order_businesstype");
                // A new trace map replaces the old one. The local orderId here is the bundle's
                // long value, not the string field.
                mLogTraceMap = new HashMap<>();
                mLogTraceMap.put("orderId",
                        "" + orderId);
                mLogTraceMap.put("requestId", requestID);
                mLogTraceMap.put("businessType", businessType + "");
            }
        }
        return bundle;
    }

    /**
     * Created with the adapter and given to initPay. Each method reads the url fields when the
     * result arrives, not when the payment was committed.
     */
    private ICtripPayCallBack onPayCallback = new ICtripPayCallBack() {
        @Override
        public void ctripPaySuccess(Activity activity, Bundle bundle) {
            if (!StringUtil.emptyOrNull(url_sback) && bundle != null) {
                logTrace("o_pay_hybrid_to_pay_success", url_sback);
                jumpToNextPage(activity,
                        buildParamForSback(url_sback, bundle));
            }
        }

        @Override
        public boolean ctripPayFailed(Activity activity, Bundle bundle, int errorType, String message) {
            if (!StringUtil.emptyOrNull(url_eback) && bundle != null) {
                // Error types of 100 and up go to eback with the code and message. Type 4 goes to
                // sback as a success page and returns true. Any other type, or a missing eback or
                // bundle, navigates nowhere and returns false.
                if (errorType >= 100) {
                    logTrace("o_pay_hybrid_to_pay_failed", url_eback);
                    jumpToNextPage(activity, buildParamForEback(url_eback, bundle, errorType, message));
                } else if (errorType == 4) {
                    logTrace("o_pay_hybrid_to_pay_failed", url_sback);
                    jumpToNextPage(activity, buildParamForSback(url_sback, bundle));
                    return true;
                }
            }
            return false;
        }

        @Override
        public void ctripPayCancel(Activity activity, int errorType) {
            logTrace("o_pay_hybrid_to_pay_cancel", url_from);
            // Unlike the other callbacks, this one neither checks url_from for empty nor uses
            // errorType.
            goBack(url_from);
        }

        @Override
        public void thirdPaySuccess(Activity activity, Bundle bundle) {
            if (!StringUtil.emptyOrNull(url_sback) && bundle != null) {
                logTrace("o_pay_hybrid_to_third_pay_success", url_sback);
                jumpToNextPage(activity,
                        buildParamForSback(url_sback, bundle));
            }
        }

        @Override
        public void thirdPayFail(Activity activity, Bundle bundle) {
            // Third-party failure and cancel both go to rback with the same parameters. When rback
            // was not given, nothing happens.
            if (!StringUtil.emptyOrNull(url_rback) && bundle != null) {
                logTrace("o_pay_hybrid_to_third_pay_failed", url_rback);
                jumpToNextPage(activity,
                        buildParamForRback(url_rback, bundle));
            }
        }

        @Override
        public void thirdPayCancel(Activity activity, Bundle bundle) {
            if (!StringUtil.emptyOrNull(url_rback) && bundle != null) {
                logTrace("o_pay_hybrid_to_third_pay_cancel", url_rback);
                jumpToNextPage(activity,
                        buildParamForRback(url_rback, bundle));
            }
        }

    };

    /***
     * 拼接sback参数
     *
     * @return
     */
    public static String buildParamForSback(String path, Bundle bundle) {
        // The target path is logged only outside the production environment.
        if (!Env.isProductEnv())
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForSback：" + path);

        // H5PayUtil picks the separator placed between the path and the first appended parameter.
        String hash = H5PayUtil.buildLastSymbolForURL(path);
        long orderID = bundle.getLong("order_id");
        String externalNo = bundle.getString("order_external_no", "");
        String billNo = bundle.getString("order_bill_no", "");
        int selectPayWay = buildSelectPayTypeList(bundle);
        int busType = bundle.getInt("order_businesstype");
        PriceType price = new PriceType(bundle.getLong("order_main_amount"));
        String priceValue = price.getPriceValueForDisplay();
        StringBuilder builder = new StringBuilder();
        // Only the path is taken as given; the values are appended unencoded. Example: path P,
        // separator ?, orderID 123, no external or bill number, payType 6, busType 1 gives
        // P?orderID=123&externalNo=&billNo=&payType=6&busType=1&price= followed by the display
        // price.
        builder.append(path).append(hash + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo=" + billNo + "&payType=" + selectPayWay + "&busType=" + busType + "&price=" + priceValue);
        return builder.toString();
    }

    // 将所选支付方式的标志位转换为返回给h5的payType标志位
    public static int buildSelectPayTypeList(Bundle selectPayInfo) {
        // Maps bits of select_pay_type to the payType value for H5. Bits 2, 4 and 16 are copied.
        // Bit 1 is kept only when amount_giftcard is above 0. Input bit 32 becomes output bit 8
        // only when amount_wallet is above 0. Other bits are dropped. Example: 39 (1+2+4+32) with
        // gift card 0 and wallet 500 gives 2|4|8 = 14. A null bundle gives 0.
        int selectPayTypeList = 0;
        if (selectPayInfo != null) {
            int selectPayTypeItem = selectPayInfo.getInt("select_pay_type");
            if ((selectPayTypeItem &
                    2) == 2) {
                selectPayTypeList = 2;
            }
            if ((selectPayTypeItem & 4) == 4) {
                selectPayTypeList =
                        selectPayTypeList | 4;
            }
            if ((selectPayTypeItem & 1) == 1) {
                if (selectPayInfo.getLong("amount_giftcard", 0) > 0) {
                    selectPayTypeList = selectPayTypeList | 1;
                }
            }

            if ((selectPayTypeItem & 16) == 16) {
                selectPayTypeList = selectPayTypeList | 16;
            }

            if ((selectPayTypeItem & 32) == 32) {
                if (selectPayInfo.getLong("amount_wallet", 0) > 0) {
                    selectPayTypeList = selectPayTypeList | 8;
                }
            }
        }
        return selectPayTypeList;
    }

    /***
     * 拼接eback参数
     *
     * @return
     */
    private String buildParamForEback(String path, Bundle bundle, int errorCode, String errorInfo) {
        if (!Env.isProductEnv())
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForEback：" + path);

        String hash = H5PayUtil.buildLastSymbolForURL(path);
        long orderID = bundle.getLong("order_id");
        String externalNo = bundle.getString("order_external_no", "");
        String billNo = bundle.getString("order_bill_no", "");
        int busType = bundle.getInt("order_businesstype");
        PriceType price = new PriceType(bundle.getLong("order_main_amount"));
        String priceValue = price.getPriceValueForDisplay();
        StringBuilder builder = new StringBuilder();
        // ErrorMessage is the only URL-encoded value. A null message appears as the text "null"
        // through string concatenation.
        builder.append(path).append(hash + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo=" + billNo +
                "&busType=" + busType + "&price=" + priceValue + "&ErrorCode=" + errorCode + "&ErrorMessage=" + encodeParam(errorInfo));
        return builder.toString();
    }

    /**
     * Returns null for null input, and the raw value if UTF-8 is not supported.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /***
     * 拼接rback参数
     *
     * @return
     */
    private String buildParamForRback(String path, Bundle bundle) {
        if (!Env.isProductEnv())
            PayFileLogUtil.INSTANCE.payFileWritePaymentLog(HYBRID_LOG_TAG + "buildParamForRback：" + path);

        String hash = H5PayUtil.buildLastSymbolForURL(path);
        long orderID = bundle.getLong("order_id");
        String externalNo = bundle.getString("order_external_no", "");
        String billNo = bundle.getString("order_bill_no", "");
        int busType = bundle.getInt("order_businesstype");
        PriceType price = new PriceType(bundle.getLong("order_main_amount"));
        String priceValue = price.getPriceValueForDisplay();
        StringBuilder builder = new StringBuilder();
        // Carries the same order fields as eback but no error data, and unlike sback no payType.
        builder.append(path).append(hash + "orderID=" + orderID + "&externalNo=" + externalNo + "&billNo=" + billNo +
                "&busType=" + busType + "&price=" + priceValue);
        return builder.toString();
    }

}
