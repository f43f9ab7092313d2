/*
 * Runs Alipay and WeChat authorization and auth-code requests for a React Native caller, and
 * replies through a callback with a status map and an optional result JSON. Each public entry
 * point turns the parameter map into JSON and picks a branch by thirdPayType. It then starts a
 * third-party action through ThirdPayHelper, or through an AliPayAuthorizationController, using
 * the activity stored at construction. The listeners passed in build the reply when the
 * third-party app returns. Most replies are built by buildFailedMap, which is used for success and
 * failure statuses alike, and are sent by invokeCallback, which turns the result JSON into a
 * WritableMap. The WeChat API handle is fetched once in the constructor and reused by
 * weChatAuthorize.
 */
package ctrip.android.pay.common.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.thirdpay.ThirdPay;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayWechatUtil;
import ctrip.android.pay.thirdpay.AliPayAuthorizationController;
import ctrip.android.pay.thirdpay.ThirdPayHelper;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.AliPayPointResultListener;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.AliPayResultListener;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.WeChatPointResultListener;
import ctrip.android.pay.view.sdk.thirdpay.crn.callback.WeChatResultListener;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.AliPayAnthCodeAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.TripAliPayAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.TripNewAliPayAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.TripWXPayAction;
import ctrip.android.pay.view.sdk.thirdpay.crn.third.WxChatAuthCodeAction;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CRNPThirdAuthorize {
    /**
     * Stays null when the lookup in the constructor throws, and weChatAuthorize then passes it on
     * as it is.
     */
    IWXAPI iwxapi = null;

    /**
     * 成功
     */
    public static final int STATUS_CODE_SUCCESS = 0;
    /**
     * Sent when an Alipay or WeChat auth-code result code is "-1", and by every WeChat authorize
     * onResult.
     */
    public static final int STATUS_CODE_BACK = 1;
    /**
     * Sent when thirdPayType matches no handled branch.
     */
    public static final int STATUS_CODE_PAYYTPE_ERROR = 3;
    /**
     * Sent when the third-party app cannot be opened. It is also the status logged when the app
     * version is too low.
     */
    public static final int STATUS_CODE_OPENAPP_ERROR = 4;
    /**
     * Sent to the caller when the WeChat app version is too low.
     */
    public static final int STATUS_CODE_UPDATE_THIRD_APP = 8;

    /**
     * The stored activity is used to launch actions and show toasts. When it is null, the aliPay
     * and wechatPay branches return without any reply.
     */
    public CRNPThirdAuthorize(Activity activity){
        this.mActivity = activity;
        try{
            // Any exception from the lookup only prints a stack trace, so construction always
            // succeeds.
            iwxapi = ThirdPay.Companion.getInstance().getWeChatAPI(PayWechatUtil.INSTANCE.getWechatAppid());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取各个三方支付配置的参数，如微信的appid，支付宝的scheme
     */
    public void getThirdPayAppIdAndSchemes(String functionName, Callback callback){
        // If a put throws, the later keys are skipped, but the keys already added are still sent.
        JSONObject result = new JSONObject();
        try{
            result.put("wechatAppId", PayWechatUtil.INSTANCE.getWechatAppid());
            result.put("aliPayScheme", CtripPayInit.INSTANCE.getAliScheme());
            result.put("aliPayReturnScheme", CtripPayInit.INSTANCE.getReturnUrl());
            result.put("aliPayCancelScheme", CtripPayInit.INSTANCE.getCancelUrl());
            result.put("uniWalletPayScheme", CtripPayInit.INSTANCE.getUniWalletPayScheme());
            result.put("douYinAppId", CtripPayInit.INSTANCE.getDyAppId());
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(callback != null){
            // The function name is always "getConstants", whatever functionName is passed.
            invokeCallback(callback,buildFailedMap(STATUS_CODE_SUCCESS,"getConstants",""), result);
        }
    }

    /**
     * 获得三方支付的authcode
     */
    public void getAuthCode(String functionName, ReadableMap paramsMap, Callback callback) {
        // Only "aliPay" and "wechatPay" are handled; any other type replies with STATUS_CODE_PAYYTPE_ERROR.
        JSONObject param = parseMapToJson(paramsMap);
        // optString returns "" for a missing key, so an absent thirdPayType falls to the default
        // branch and replies with status 3.
        String thirdPayType = param.optString("thirdPayType");
        String signature = param.optString("signature");

        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_start", paramsMap.toHashMap());
        if (thirdPayType!=null){
            switch (thirdPayType){
                case "aliPay":
                    // With no activity this returns at once, and the callback is never invoked.
                    if (checkActivityNULL()) return;
                    getAuthCodeforAli(signature, callback);
                    break;
                case "wechatPay":
                    if (checkActivityNULL()) return;
                    getAuthCodeforWX(callback);
                    break;
                default:
                    invokeCallback(callback,buildFailedMap(STATUS_CODE_PAYYTPE_ERROR,"",""), null);
                    break;
            }
        }else{
            Toast.makeText(mActivity, "传入支付方式不正确,请检查参数", Toast.LENGTH_LONG).show();
            invokeCallback(callback,buildFailedMap(STATUS_CODE_PAYYTPE_ERROR,"",""), null);
        }
    }

    private void getAuthCodeforWX(Callback callback){

        // The listener gets the hosting activity and finishes it before it replies.
        WxChatAuthCodeAction wxChatAuthCodeAction = new WxChatAuthCodeAction(FoundationContextHolder.getApplication(), new WeChatResultListener() {
            @Override
            public void onResult(String code, CtripBaseActivity activity) {
                finishActivity(activity);

                // The result always carries the raw code, "-1" included, together with brand
                // WechatQuick.
                JSONObject result = new JSONObject();
                try {
                    result.put("code", code);
                    result.put("brandId", "WechatQuick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(callback != null){
                    //code为-1时，状态码为STATUS_CODE_BACK
                    WritableMap info = buildFailedMap(code.equals("-1") ? STATUS_CODE_BACK : STATUS_CODE_SUCCESS, "wechatGetOpenId","");
                    invokeCallback(callback,info,result);
                }
                // The log is sent even when there is no callback to answer.
                sendLog("wechatGetOpenId");
            }
        });

        ThirdPayHelper.startThirdPayActivity2(mActivity, wxChatAuthCodeAction);
    }

    private void getAuthCodeforAli(String signature, Callback callback){
        // A returned result always replies with status 0 and the function aliGetOpenId. If Alipay
        // cannot be opened, the reply has status 4 through skipThirdPayFailed.
        new AliPayAnthCodeAction().goPay(mActivity, signature, new AliPayResultListener() {
            @Override
            public void onAliPayResult(HashMap<String, String> map) {
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", null);
                WritableMap info = buildFailedMap(STATUS_CODE_SUCCESS, "aliGetOpenId","");

                // Each entry of the Alipay map becomes a top-level key of the result, and brandId
                // is added beside them.
                JSONObject result = new JSONObject(map);
                try {
                    result.put("brandId", "AlipayQuick");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                invokeCallback(callback,info,result);
                sendLog("aliGetOpenId");
            }

            @Override
            public void skipThirdPayFail() {
                skipThirdPayFailed("aliGetOpenId",callback,"aliPay", "AlipayQuick");
            }
        });
    }

    /**
     * Called from the auth-code and Alipay authorize result listeners, but not from the failure
     * paths or the WeChat authorize result.
     */
    private void sendLog(String function){
        HashMap<String,Object> baseMap = new HashMap<>();
        baseMap.put("function",function);
        baseMap.put("module","QRNPThirdAuthorize");
        PayLogUtil.logDevTrace("o_pay_qrn_call_native",baseMap);
    }
    /**
     * 调起三方授权
     */
    public void nativeThirdAuthorize(String functionName, ReadableMap paramsMap, Callback callback) {
        JSONObject param = parseMapToJson(paramsMap);
        String thirdPayType = param.optString("thirdPayType");
        String signature = param.optString("signature");
        String aliPayVersion = param.optString("aliPayVersion"); //  支付宝接口类型，2=新签名授权，其余为老签名授权
        // optBoolean gives false when the key is missing, so both flags default to off.
        boolean needConfirmMode = param.optBoolean("needConfirmMode");
        boolean payScore = param.optBoolean("payScore");
        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_start", paramsMap.toHashMap());

        // Empty values are only logged as a warning and the flow goes on. For example, an empty
        // type reaches the default branch and replies with status 3.
        if(TextUtils.isEmpty(signature) || TextUtils.isEmpty(thirdPayType)){
            PayLogUtil.logDevTraceWithWarn("o_pay_ThirdPay_param_null", "三方支付参数为空", "P1", paramsMap.toHashMap());
        }

        if (thirdPayType!=null){
            switch (thirdPayType){
                case "aliPay":
                    if (checkActivityNULL()) return;
                    aliPayAuthorize(signature, payScore, functionName, callback,aliPayVersion);
                    break;
                case "wechatPay":
                    if (checkActivityNULL()) return;
                    weChatAuthorize(signature, needConfirmMode, payScore, functionName, callback);
                    break;
                // This branch runs without the activity null check and passes mActivity to the
                // controller as it is.
                case "aliPayPreAuthorize":
                    aliPayPreAuthorize(signature, functionName, callback);
                    break;
                default:
                    // The reply's function name is empty here, unlike the branch replies, which
                    // name a function.
                    Toast.makeText(mActivity, "传入支付方式不正确,请检查参数", Toast.LENGTH_LONG).show();
                    invokeCallback(callback,buildFailedMap(STATUS_CODE_PAYYTPE_ERROR,"",""), null);
                    break;
            }
        }else{
            Toast.makeText(mActivity, "传入支付方式不正确,请检查参数", Toast.LENGTH_LONG).show();
            invokeCallback(callback, buildFailedMap(STATUS_CODE_PAYYTPE_ERROR,"",""), null);
        }
    }

    private void weChatAuthorize(String signature, boolean needConfirmMode, boolean payScore, String functionName, Callback callback) {
        // The reply's function field is always nativeThirdAuthorize here, whatever functionName
        // argument is passed.
        TripWXPayAction tripWXPayAction = new TripWXPayAction(iwxapi, signature, needConfirmMode, payScore,
                createWeChatPayCallback("nativeThirdAuthorize",callback));

        ThirdPayHelper.startThirdPayActivity2(mActivity,tripWXPayAction);
    }

    private void aliPayAuthorize(String signature, boolean payScore, String functionName, Callback callback, String aliPayVersion) {
        ThirdPayInterpolator2 tripAliPayAction;
        // "2" selects the new-signature action, which takes no payScore. Any other value, empty
        // included, uses the old action with payScore.
        if ( "2".equals(aliPayVersion) ) {
            tripAliPayAction = new TripNewAliPayAction(signature, createAliPayCallback("nativeThirdAuthorize",callback));
        } else {
            tripAliPayAction = new TripAliPayAction(signature, payScore,
                    createAliPayCallback("nativeThirdAuthorize",callback));
        }
        ThirdPayHelper.startThirdPayActivity2(mActivity,tripAliPayAction);
    }

    private void aliPayPreAuthorize(String signature, String functionName, Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_aliPayAuthorization");

        ThirdPayRequestViewModel thirdPayRequestViewModel = new ThirdPayRequestViewModel(
                    new LogTraceViewModel(0L, "", 0, "", ""));

        // An empty signature leaves the jump URL unset, and the controller still starts.
        if(!TextUtils.isEmpty(signature)){
            thirdPayRequestViewModel.setJumpUrl(signature);
        }
        thirdPayRequestViewModel.setAliPrePayAuth(true);
        AliPayAuthorizationController controller = new AliPayAuthorizationController(mActivity,thirdPayRequestViewModel,new ThirdPayResultCallback() {
            @Override
            public void onResult(int status, String ret) {
                JSONObject result = null;
                PayLogUtil.logDevTrace("o_pay_crn_thirdpayAuthorization_callback", null);
                // The controller's status goes to the caller unchanged, with the caller's
                // functionName, instead of one of this class's status codes.
                WritableNativeMap info = CRNPluginManager.buildFailedMap(status,functionName,"");
                // When ret is null, or is not valid JSON, result stays null and the reply carries
                // no payload.
                if(ret != null){
                    try {
                        result = new JSONObject(ret);
                        result.put("brandId", "AlipayAuth");
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                invokeCallback(callback,info,result);
            }
        });
        controller.start();
    }

    /**
     * Returns null for a null map.
     */
    private JSONObject parseMapToJson(ReadableMap paramsMap) {
        return paramsMap == null ? null : ReactNativeJson.convertMapToJson(paramsMap);
    }

    private WeChatPointResultListener createWeChatPayCallback(final String functionName, final Callback callback){
        // Each callback finishes the hosting activity first, so the intermediate screen closes
        // before the caller is answered.
        return new WeChatPointResultListener() {
            @Override
            public void skipThirdPayFail(CtripBaseActivity activity) {
                finishActivity(activity);
                skipThirdPayFailed(functionName, callback,"wechatPay", "WechatQuick");
            }

            @Override
            public void thirdVersionLow(CtripBaseActivity activity) {
                finishActivity(activity);
                updateThirdVersion(functionName, callback,"wechatPay");
            }

            @Override
            public void onResult(String tips, CtripBaseActivity activity) {
                finishActivity(activity);
                PayLogUtil.payLogDevTrace("o_pay_crn_thirdpay_callback");
                // Always reports status 1 with only the brand, whatever the tips text says. The
                // tips text is not forwarded.
                WritableMap info = buildFailedMap(STATUS_CODE_BACK,functionName,"");
                JSONObject result = new JSONObject();
                try {
                    result.put("brandId", "WechatQuick");
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                invokeCallback(callback,info,result);
            }
        };
    }

    /**
     * The log records status 4, but the caller receives status 8.
     */
    private void updateThirdVersion(String functionName, Callback callback, String thirdPayType) {
        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_version_low", getPayFailLogParams(STATUS_CODE_OPENAPP_ERROR,thirdPayType));
        invokeCallback(callback,buildFailedMap(STATUS_CODE_UPDATE_THIRD_APP,functionName,""), null);
    }

    private final AliPayPointResultListener createAliPayCallback(final String functionName, final Callback callback){
        return new AliPayPointResultListener() {
            @Override
            public void onResult(String code) {
                JSONObject result = new JSONObject();
                try {
                    result.put("url", code);
                    result.put("brandId", "AlipayQuick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(callback != null){
                    WritableMap info = buildFailedMap(code.equals("-1") ? STATUS_CODE_BACK : STATUS_CODE_SUCCESS, functionName,"");
                    invokeCallback(callback,info,result);
                }
                sendLog("nativeThirdAuthorize");
            }

            @Override
            public void onResult(int code) {
                JSONObject result = new JSONObject();
                try {
                    result.put("resultCode", code);
                    result.put("brandId", "AlipayQuick");
                }catch (JSONException e) {
                    PayLogUtil.logExceptionDevWarn("o_pay_result_to_crn_exception", "native返回三方结果给CRN异常", "P1",e);
                }

                if(callback != null){
                    WritableMap info = buildFailedMap(STATUS_CODE_SUCCESS,functionName,"");
                    invokeCallback(callback,info,result);
                }
                sendLog("nativeThirdAuthorize");
            }

            @Override
            public void onAliPayResult(HashMap<String, String> map) {

            }

            @Override
            public void skipThirdPayFail() {
                skipThirdPayFailed(functionName, callback,"aliPay", "AlipayQuick");
            }
        };
    }

    private Activity mActivity;

    /**
     * True means the calling branch stops and sends no reply.
     */
    private boolean checkActivityNULL(){
        return mActivity == null;
    }

    /**
     * Does nothing for a null activity or one already finishing, so a second finish call is never
     * made.
     */
    private void finishActivity(Activity activity){
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * For example, status 4 and "aliPay" give {payway: aliPay, status: 4}.
     */
    private HashMap<String, Object> getPayFailLogParams(int status, String payWay) {
        HashMap<String, Object> logMap = getLogParams(payWay, false);
        logMap.put("status", status);
        return logMap;
    }


    private HashMap<String, Object> getLogParams(String payWay, boolean isUnionPay) {
        HashMap<String, Object> logMap = new HashMap<>();
        logMap.put("payway", payWay);
        // The key is added only when the flag is true. The one caller here passes false, so the
        // key never appears.
        if (isUnionPay) {
            logMap.put("isUnionPay", isUnionPay);
        }
        return logMap;
    }

    /**
     * Shared reply for a third-party app that could not be opened. It logs, then replies with
     * status 4 and the given brandId.
     */
    private void skipThirdPayFailed(String functionName, Callback callback, String payway, String brandId){
        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_failed", getPayFailLogParams(STATUS_CODE_OPENAPP_ERROR,payway));
        WritableMap info = buildFailedMap(STATUS_CODE_OPENAPP_ERROR,functionName,"");
        JSONObject result = new JSONObject();
        try {
            result.put("brandId", brandId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        invokeCallback(callback,info,result);
    }

    /**
     * 在回调CRN的时候用的方法, 拼一个错误的WritableMap
     * WritableMap一定以status和function字段开头
     */
    public WritableMap buildFailedMap(int status , String function, String errorDesc){
        // errorDesc is always put, even when empty, so the caller always sees all three fields.
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("status",status);
        map.putString("function",function);
        map.putString("errorDesc",errorDesc);
        return map;
    }

    public void invokeCallback(final Callback callback, final WritableMap info, JSONObject result) {
        // A null callback means nothing is sent or logged. A null result gives a one-argument
        // invocation.
        if(callback != null){
            if(result != null){
                //回调CRN时携带结果参数
                callback.invoke(info,getResultInfo(result));
                // The result JSON is logged only after the callback has been invoked.
                PayLogUtil.payLogDevTrace("o_pay_native_call_qrn",result.toString());
            }else{
                //不带参数的回调
                callback.invoke(info);
                PayLogUtil.payLogDevTrace("o_pay_native_call_qrn");
            }
        }
    }

    public final WritableMap getResultInfo(JSONObject result) {
        WritableNativeMap writableMap = null;
        try {
            // If conversion throws, the failure is logged and null is returned, so the callback
            // gets info with null as its second argument.
            writableMap = ReactNativeJson.convertJsonToMap(result);
        }catch (Exception e){
            PayLogUtil.payLogDevTrace("o_pay_native_call_qrn_params_error",e.toString());
        }
        return writableMap;
    }
}
