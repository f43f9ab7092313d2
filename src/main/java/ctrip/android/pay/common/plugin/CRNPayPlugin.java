/*
 * Bridges calls from the React Native side into the app's payment, verification, certificate and
 * device-capability code. Each method marked with CRNPluginMethod receives the calling activity,
 * the plugin name, a ReadableMap of parameters and a script Callback. Most of them convert the map
 * to a JSONObject, hand it to a payment or verification helper, and in that helper's callback
 * reply with a success or failed map plus the result, either as a map or as a JSON string. Many
 * hop onto the UI thread first, and some never reply at all. The class has no fields, so calls
 * share no state here: each call builds its own helper objects, and the helpers keep whatever
 * state they need.
 */
package ctrip.android.pay.common.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alipay.sdk.app.AlipayApi;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.business.core.middlepay.OpenQuickPay;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.openapi.IPayCallbackV2;
import ctrip.android.pay.business.openapi.TripPayTask;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade;
import ctrip.android.pay.common.cft.HKEApiBusinessUtil;
import ctrip.android.pay.common.cft.cticket.PayCticketHelp;
import ctrip.android.pay.common.constant.EventConstant;
import ctrip.android.pay.common.util.CRNPayCommonUtil;
import ctrip.android.pay.common.util.DelayCheckPageClose;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayCommonUtil;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.pay.foundation.util.PayKVStorageUtil;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.uitest.Base64Codec;
import ctrip.android.pay.foundation.util.uitest.SHA256withRSASigner;
import ctrip.android.pay.paybase.utils.hybrid.view.IPayOpenShare;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.pay.verify.ThreeDSVerify;
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付CRN插件
 */
public class CRNPayPlugin implements CRNPlugin {

    /**
     * Answers every call the same way, whatever param holds: failure code 1 with "pay failed",
     * plus a toast telling the user to contact customer service. The dev trace marks the entry
     * point as retired, and no payment is started.
     */
    @CRNPluginMethod(value = "regularPay")
    public void regularPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_regularPay", "已废弃");
        WritableMap resultMap = CRNPluginManager.buildFailedMap(1, pluginName, "pay failed");
        CRNPayCommonUtil.INSTANCE.invokeCallback(callback, resultMap, null);
        CommonUtil.showToast("提交支付失败，请联系客服（P999）");
    }

    /**
     * Hands the whole request to a new CRNOrdinaryPayPlugin. That object keeps the plugin name and
     * callback so it can answer the script side itself when the payment ends. This method returns
     * right after starting it.
     */
    @CRNPluginMethod(value = "regularPay2")
    public void regularPay2(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_regularPay2");
        CRNOrdinaryPayPlugin ordinaryPayPlugin = new CRNOrdinaryPayPlugin(pluginName, callback);
        ordinaryPayPlugin.execPay(activity, param);
    }

    /**
     * Only writes log-tag markers, a dev trace and a full-link log entry under the
     * deprecated-method key. The param and callback are not touched.
     */
    @CRNPluginMethod(value ="rapidPay")
    public void rapidPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        LogUtil.e("PayTest:rapidPay start:");
        PayLogUtil.payLogDevTrace("o_pay_rapidPay");
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "rapidPay", null, 2);
        LogUtil.e("PayTest:rapidPay end:");
    }

    /**
     * Only logs under the deprecated-method key, like rapidPay; the param and callback are unused.
     */
    @CRNPluginMethod(value ="rapidPayBindCard")
    public void rapidPayBindCard(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayBindCard");
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "rapidPayBindCard", null, 2);
    }

    /**
     * Only logs under the deprecated-method key; it starts no status check and sends no reply.
     */
    @CRNPluginMethod(value ="rapidPayCheckBindStatus")
    public void rapidPayCheckBindStatus(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayCheckBindStatus");
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "rapidPayCheckBindStatus", null, 2);
    }

    /**
     * Unlike the other rapid-pay entries this one does answer: failure code 3 with the message
     * "agreement sign", sent only when a callback was supplied.
     */
    @CRNPluginMethod(value ="rapidPayAgreementSign")
    public void rapidPayAgreementSign(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_rapidPayAgreementSign");
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "rapidPayAgreementSign", null, 2);
        if(callback != null) {
            callback.invoke(CRNPluginManager.buildFailedMap(3, pluginName, "agreement sign"));
        }
    }

    /**
     * 第三方支付
     */
    @CRNPluginMethod(value ="thirdPay")
    public void thirdPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Never launches a third-party payment. The caller always gets failure code 1 with "third
        // pay failed", and a JSON object holding resultCode 1 is passed to invokeCallback with it.
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "thirdPay", null, 2);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resultCode", 1);
        } catch(Exception e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_call_third_pay_via_crn_param_json_error");
            e.printStackTrace();
        }
        WritableMap errorMap = CRNPluginManager.buildFailedMap(1, pluginName, "third pay failed");
        CRNPayCommonUtil.INSTANCE.invokeCallback(callback, errorMap, jsonObject);
    }

    /**
     * Forwards all four arguments to a new CRNFastPayPlugin, which owns both the payment and the
     * reply.
     */
    @CRNPluginMethod(value ="fastPay")
    public void fastPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("133488");
        CRNFastPayPlugin fastPayPlugin = new CRNFastPayPlugin();
        fastPayPlugin.fastPay(activity, pluginName, param, callback);
    }

    /**
     * 中台支付
     */
    @CRNPluginMethod(value = "middlePay")
    public void middlePay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Runs the payment on the UI thread. The url and optional appSource from param go to
        // TripPayTask.middlePay, and the JSON string it returns is mapped to a success or failure
        // map by its resultStatus.
        PayLogUtil.payLogDevTrace("o_pay_middlepay_rn");
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject js = ReactNativeJson.convertMapToJson(param);
                // A missing url becomes the empty string, which is still passed on to TripPayTask.
                String url = js.optString("url", "");

                // appSource stays null when the key is absent, so the task can tell "not given"
                // apart from a value. A key that is present but not numeric becomes 0 through
                // optInt's default.
                Integer appSource = null;
                try {
                    if (js.has("appSource")) {
                        appSource = js.optInt("appSource", 0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                TripPayTask tripPayTask = new TripPayTask();
                tripPayTask.middlePay(activity, url, appSource, new IPayCallback() {
                    @Override
                    public void onCallback(String resultJson) {
                        JSONObject jsonResult = null;
                        try {
                            // When the result is not valid JSON, the exception is logged and the
                            // method returns without ever invoking the script callback.
                            jsonResult = new JSONObject(resultJson);
                        } catch (JSONException e) {
                            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_crn_result_jsonError");
                            return;
                        }
                        final JSONObject finalJsonObject = jsonResult;
                        // A result with no resultStatus reads as -1, so it falls into the "pay
                        // failed" branch. For example, {"resultStatus":-4} produces a failed map
                        // with code -4 and the message "third pay cancel".
                        int resultStatus = jsonResult.optInt("resultStatus", -1);
                        PayLogUtil.payLogDevTrace("o_pay_crn_result_Status", ""+resultStatus);
                        WritableMap resultMap = null;
                        // Statuses 1 and 0 both produce the success map, because the empty case 1
                        // block falls through into case 0. Any status not listed, such as -5,
                        // leaves resultMap null, and the callback is then never invoked.
                        switch(resultStatus) {
                            case 1: {}
                            case 0: {
                                resultMap = CRNPluginManager.buildSuccessMap(pluginName);
                                break;
                            }
                            case -3: {
                                resultMap = CRNPluginManager.buildFailedMap(resultStatus, pluginName, "pay cancel");
                                break;
                            }
                            case -6: {
                                //现金贷闪付取消
                                resultMap = CRNPluginManager.buildFailedMap(resultStatus, pluginName, "rapid pay cancel");
                                break;
                            }
                            case -4: {
                                //三方支付取消
                                resultMap = CRNPluginManager.buildFailedMap(resultStatus, pluginName, "third pay cancel");
                                break;
                            }
                            case -1:
                            case -2: {
                                resultMap = CRNPluginManager.buildFailedMap(resultStatus, pluginName, "pay failed");
                                break;
                            }
                            default:break;
                        }
                        if(resultMap == null) {
                            return;
                        }
                        final WritableMap finalMap = resultMap;
                        // The reply goes out 300 ms later through ThreadUtils.postDelayed. It
                        // carries both the status map and the full parsed result JSON, so the
                        // caller sees every field the payment returned.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CRNPayCommonUtil.INSTANCE.invokeCallback(callback, finalMap, finalJsonObject);
                            }
                        }, 300);
                    }
                });
            }
        });
    }

    /**
     * 打开页面快捷支付
     */
    @CRNPluginMethod(value = "openQuickPay")
    public void openQuickPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Opens the quick-pay flow for the url in param. Whatever the flow reports, the reply puts
        // a success map first and the flow's JSON result, converted to a map, second. Callers must
        // read the second argument to learn the real outcome.
        PayLogUtil.payLogDevTrace("o_pay_openQuickPay_rn");
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject js = ReactNativeJson.convertMapToJson(param);
                String url = js.optString("url", "");
                OpenQuickPay openQuickPay = new OpenQuickPay();
                openQuickPay.startPay(activity, url, new IPayCallbackV2() {
                    @Override
                    public void onCallback(JSONObject jsonResult) {
                        callback.invoke(CRNPluginManager.buildSuccessMap(pluginName),
                                ReactNativeJson.convertJsonToMap(jsonResult));
                    }
                });
            }
        });
    }


    /**
     * 调用第三方支付
     */
    @CRNPluginMethod(value ="nativeThirdPay")
    public void nativeThirdPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A null param returns with no reply. Otherwise a new CRNPayHelper launches the
        // third-party payment and answers through the callback.
        if(param == null) {
            return;
        }
        CRNPayHelper payHelper = new CRNPayHelper();
        payHelper.nativeThirdPay(activity, pluginName, param, callback);
    }


    /**
     * 获取第三方支付 appId 与 schemes
     */
    @CRNPluginMethod(value ="getThirdPayAppIdAndSchemes")
    public void getThirdPayAppIdAndSchemes(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Returns silently on a null param. The param itself is not passed on: only the plugin
        // name and callback reach the CRNPThirdAuthorize built around the activity.
        if (param == null) {
            return;
        }
        CRNPThirdAuthorize thirdAuthorize =new CRNPThirdAuthorize(activity);
        thirdAuthorize.getThirdPayAppIdAndSchemes(pluginName, callback);
    }

    /**
     * 获取第三方 authCode
     */
    @CRNPluginMethod(value ="getAuthCode")
    public void getAuthCode(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Returns silently on a null param. Otherwise a fresh CRNPThirdAuthorize receives the
        // param and is left to answer the callback.
        if (param == null) {
            return;
        }
        CRNPThirdAuthorize thirdAuthorize = new CRNPThirdAuthorize(activity);
        thirdAuthorize.getAuthCode(pluginName, param, callback);
    }


    /**
     * 第三方授权
     */
    @CRNPluginMethod(value ="nativeThirdAuthorize")
    public void nativeThirdAuthorize(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Same null guard and delegation pattern as getAuthCode, but this call runs the
        // authorization step itself.
        if (param == null) {
            return;
        }
        CRNPThirdAuthorize thirdAuthorize = new CRNPThirdAuthorize(activity);
        thirdAuthorize.nativeThirdAuthorize(pluginName, param, callback);
    }


    @CRNPluginMethod(value="setPasswordInfo")
    public void setPasswordInfo(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // The set-password flow receives the param as a JSON string. When conversion yields null,
        // an empty string is sent instead.
        JSONObject json = ReactNativeJson.convertMapToJson(param);
        String paramString = "";
        if(json != null) {
            paramString = json.toString();
        }
        PayBusinessUtil.Companion.callSetPassword(activity, paramString, new ICtripPayVerifyResultCallback(){
            @Override
            public void onVerifyResult(JSONObject jsonResult){
                // The reply is only the result JSON as a string. It has none of the leading
                // success map that most other methods here send first.
                if(callback != null) {
                    callback.invoke(jsonResult.toString());
                }
            }
        });
    }

    /**
     * A success map goes first whatever the verification decided, and the result follows as a JSON
     * string. verifyPasswordInfoV2 returns the same kind of result as a map instead.
     */
    @CRNPluginMethod(value="verifyPasswordInfo")
    public void verifyPasswordInfo(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayBusinessUtil.Companion.callVerify(activity, ReactNativeJson.convertMapToJson(param), new ICtripPayVerifyResultCallback(){
            @Override
            public void onVerifyResult(JSONObject jsonResult){
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), jsonResult.toString());
            }
        });
    }


    /**
     * Sends the verification result back converted to a map. When param converts to null, no
     * verification starts and no reply is sent.
     */
    @CRNPluginMethod(value="verifyPasswordInfoV2")
    public void verifyPasswordInfoV2(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);

        if (jsonObject != null) {
            PayLogUtil.payLogDevTrace("o_pay_crn_start_verifyV2", jsonObject.toString());
            PayBusinessUtil.Companion.callVerifyV2(activity, jsonObject, new ICtripPayVerifyResultCallback(){
                @Override
                public void onVerifyResult(JSONObject jsonResult){
                    callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonResult));
                }
            });
        }
    }

    /**
     * The open, delete and identify biometric methods share one shape: param as JSON goes to
     * PayBusinessUtil, and its result JSON comes back as a map behind a success map. The real
     * outcome therefore lives only in the second argument.
     */
    @CRNPluginMethod(value="openBiometric")
    public void openBiometric(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayBusinessUtil.Companion.openBiometric(activity, ReactNativeJson.convertMapToJson(param), new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject jsonResult) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonResult));
            }
        });
    }

    /**
     * Removes the stored biometric GUID through PayBusinessUtil and replies in the same
     * success-map-plus-result form as openBiometric.
     */
    @CRNPluginMethod(value="deleteBiometryGUID")
    public void deleteBiometryGUID(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayBusinessUtil.Companion.deleteBiometryGUID(activity, ReactNativeJson.convertMapToJson(param), new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject jsonResult) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonResult));
            }
        });
    }

    /**
     * Runs the biometric check through PayBusinessUtil and replies in the same
     * success-map-plus-result form as openBiometric.
     */
    @CRNPluginMethod(value="biometricIdentify")
    public void biometricIdentify(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayBusinessUtil.Companion.biometricIdentify(activity, ReactNativeJson.convertMapToJson(param), new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject jsonResult) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonResult));
            }
        });
    }

    @CRNPluginMethod(value = "encryptLocalAuthToken")
    public void encryptLocalAuthToken(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Both originToken and uid must be non-empty. Then the encoded token from
        // FingerSecurityUtil becomes the second callback argument. If either is missing or empty,
        // the only argument is a failed map with an empty message.
        String originToken = CRNPluginManager.checkValidString(param, "originToken");
        String uid = CRNPluginManager.checkValidString(param, "uid");
        if (!TextUtils.isEmpty(originToken) && !TextUtils.isEmpty(uid)) {
            String resultString = FingerSecurityUtil.getCftEncodedToken(originToken, uid);
            callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), resultString);
        } else {
            callback.invoke(CRNPluginManager.buildFailedMap(pluginName, ""));
        }
    }

    @CRNPluginMethod(value = "uidTokenCheckIn")
    public void uidTokenCheckIn(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A null param, a null converted JSON or a null activity each return silently, with no
        // reply sent.
        if (param == null) {
            return;
        }
        JSONObject jsonObject = CRNPayCommonUtil.INSTANCE.parseMapToJson(param);
        if (jsonObject == null || activity == null) {
            return;
        }
        PayLogUtil.payLogDevTrace("o_pay_crn_start_request_cookie", jsonObject.toString());
        PayCticketHelp cticketHelp = new PayCticketHelp();
        // The ticket request answers asynchronously. Its result JSON is logged, converted to a map
        // and sent behind a success map.
        cticketHelp.sendTicketRequest(activity, jsonObject, resultJson -> {
            PayLogUtil.payLogDevTrace("o_pay_crn_request_cookie_result", resultJson.toString());
            callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(resultJson));
        });
    }

    @CRNPluginMethod(value="canLeadToBiometryPay")
    public void canLeadToBiometryPay(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Work is done on the UI thread because the device fingerprint check takes the activity.
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                boolean canLead = false;
                // The skip count comes from key-value storage with a default of 0, so a user who
                // never skipped the guide counts as 0.
                int skipTime = PayKVStorageUtil.INSTANCE.getInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", 0);
                boolean isDeviceSupportFinger = FingerPassUtil.INSTANCE.isDeviceSupportFinger(activity);

                // Guidance is allowed only when the skip count is at most 1 and the device
                // supports fingerprints. For example, skipTime 1 on a supporting device gives
                // canLead true and resultCode 1, while skipTime 2 gives resultCode 2 even on a
                // supporting device.
                canLead = !(skipTime > 1) && isDeviceSupportFinger;

                Map<String, Object> map = new HashMap<>();
                // Encodes the decision as 1 for lead and 2 for don't lead, the same encoding the
                // reply uses for resultCode.
                map.put("canLead", canLead == true ? 1 : 2);
                map.put("skipTime", skipTime);
                map.put("isDeviceSupportFinger", isDeviceSupportFinger);
                PayLogUtil.logDevTrace("c_pay_should_guide_finger", map);

                JSONObject guideJson = new JSONObject();
                try {
                    guideJson.put("resultCode", canLead == true ? 1 : 2);
                }catch (JSONException exception) {
                    exception.printStackTrace();
                }
                // The decision goes back as a JSON string such as {"resultCode":1}, not as a map.
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), guideJson.toString());
            }
        });
    }

    @CRNPluginMethod(value="checkBiometricsAuthChange")
    public void checkBiometricsAuthChange(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        JSONObject json = new JSONObject();

        try {
            // If getPasswordImpl or the check throws, "change" is never added and the reply
            // carries the string "{}".
            json.put("change", CtripPayInit.INSTANCE.getPasswordImpl().isSystemFingerprintChanged());
        }catch (Exception e){
            PayLogUtil.payLogDevTrace("o_pay_crn_getsystemFingerprintChanged_error", e.getMessage());
        }

        PayLogUtil.payLogDevTrace("o_pay_crn_getsystemFingerprintChanged", json.toString());

        // The first callback argument is an empty string rather than a success map, and the state
        // follows as a JSON string.
        callback.invoke("", json.toString());
    }

    @CRNPluginMethod(value="getAllSupportedStates")
    public void getAllSupportedStates(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Nothing is computed without a callback, since the result has no other way out.
        if (callback == null) {
            return;
        }

        JSONObject json = new JSONObject();
        // The puts run in order inside one try, so an exception on any of them leaves the later
        // keys out of the reply. supportFaceId is always false here.
        try {
            json.put("supportFaceId", false);
            json.put("fpToken", PayHttpServerHelper.INSTANCE.getKeyGUID());
            json.put("supportTouchId", PayHttpServerHelper.INSTANCE.isDeviceSupportFinger());
            json.put("thirdPayInstallState", EventConstant.INSTANCE.getThirdPayInstall());
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_crn_getFingerprint_error", e.getMessage());
        }

        PayLogUtil.payLogDevTrace("o_pay_crn_getFingerprint", json.toString());

        callback.invoke("", json.toString());
    }

    @CRNPluginMethod(value="getApplicationInfo")
    public HashMap<String, String> getApplicationInfo(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        HashMap<String, String> infoMap = new HashMap<String, String>();

        // Any put that throws skips the remaining keys, and the map is returned with only what was
        // filled before the failure.
        try {
            infoMap.put("appId", CtripPayInit.INSTANCE.getAppId());
            infoMap.put("version", CtripPayInit.INSTANCE.getINNER_VERSION());
            infoMap.put("bundleId", AppInfoConfig.getPackageName());
            infoMap.put("systemCode", AppInfoConfig.getSystemCode());
            infoMap.put("clientID", ClientID.getClientID());
            infoMap.put("sourceId", AppInfoConfig.getSourceId());
            infoMap.put("deviceId", PayHttpServerHelper.INSTANCE.getOAID());
            // deviceId always holds the OAID from PayHttpServerHelper, so the type is reported as
            // the fixed string "OAID".
            infoMap.put("deviceType", "OAID");
        } catch (Exception e) {
            PayLogUtil.payLogDevTrace("o_pay_crn_getApplicationInfo_error", e.getMessage());
        }

        PayLogUtil.payLogDevTrace("o_pay_crn_getApplicationInfo", infoMap.toString());

        return infoMap;
    }

    @CRNPluginMethod(value="startThreeDSIdentify")
    public void startThreeDSIdentify(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A null activity or param returns with no reply.
        if(activity == null || param == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject threeDSInfo = CRNPayCommonUtil.INSTANCE.parseMapToJson(param);
                    if (threeDSInfo == null) {
                        PayLogUtil.payLogDevTrace("o_pay_3ds_from_crn_error", "params is null");
                        return;
                    }
                    String infoString = threeDSInfo.toString();
                    PayLogUtil.payLogDevTrace("o_pay_3ds_from_crn_start", infoString);

                    // Of the three callback methods, only onResult answers the script side.
                    // onSuccess and onFailed have empty bodies, so those outcomes send nothing
                    // from here.
                    ThreeDSVerify verify = new ThreeDSVerify(activity, infoString, false, new ThreeDSVerify.ThreeDSCallback() {

                        @Override
                        public void onSuccess(boolean includeCardUI) {

                        }

                        /**
                         * 组件返回的结果信息回传给 CRN
                         */
                        @Override
                        public void onResult(String challengeRet) {
                            try {
                                // The challenge result string is parsed and sent as a map. If it
                                // is not valid JSON, an empty map is sent instead, so the caller
                                // always gets a reply on this path.
                                JSONObject result = new JSONObject(challengeRet);
                                callback.invoke(ReactNativeJson.convertJsonToMap(result));
                            }catch (Exception e){
                                PayLogUtil.payLogDevTrace("o_pay_3ds_from_crn_error", e.toString());
                                callback.invoke(new WritableNativeMap());
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg, Integer customErrorCode, Integer sdkErrorCode, String sdkErrorMsg, String transID) {

                        }

                    });

                    // Verification starts only after the callback object is wired. An exception
                    // while building or starting it is logged under the same trace key as a
                    // missing param.
                    verify.verify(() -> null);
                }catch (Exception e){
                    PayLogUtil.payLogDevTrace("o_pay_3ds_from_crn_error", e.toString());
                }
            }
        });
    }

    @CRNPluginMethod(value="SHA256withRSA")
    public void SHA256withRSA(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {

        // A param that converts to null returns with no reply.
        JSONObject js = CRNPayCommonUtil.INSTANCE.parseMapToJson(param);
        if (js == null) {
            return;
        }
        String header = js.optString("header");
        String payload = js.optString("payload");
        String privateKey = js.optString("privateKey");

        // All three fields must be non-empty, or no reply is sent at all.
        if (!TextUtils.isEmpty(header) && !TextUtils.isEmpty(payload) && !TextUtils.isEmpty(privateKey)) {
            // The signing input is header and payload joined by a dot, encoded as UTF-8. For
            // example, header "h" and payload "p" sign the three bytes of "h.p".
            String content = header + "." + payload;
            byte[] data = content.getBytes(Charset.forName("UTF-8"));
            // The raw signature bytes, made with SHA256withRSASigner and the privateKey from
            // param, are Base64-encoded by Base64Codec. That string is the only argument passed
            // back.
            byte[] signature = new SHA256withRSASigner().sign(data, privateKey);
            Base64Codec b64 = new Base64Codec();
            String resultString = b64.encode(signature);

            callback.invoke(resultString);
        }
    }

    @CRNPluginMethod(value="getPhonePayState")
    public void getPhonePayState(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Each branch needs both a manufacturer check from FingerPassUtil and the matching
        // PayThirdAPI support check for that pay type. If none holds, the answer stays false.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isSupportPhonePay = false;
                if (FingerPassUtil.INSTANCE.isHuaWeiDevice() && PayThirdAPI.INSTANCE.isSupportPay("HuaweiPay", FoundationContextHolder.getContext())) {
                    isSupportPhonePay = true;
                } else if (FingerPassUtil.INSTANCE.isXiaoMiDevice() && PayThirdAPI.INSTANCE.isSupportPay("MiPay", FoundationContextHolder.getContext())) {
                    isSupportPhonePay = true;
                } else if (FingerPassUtil.INSTANCE.isSamSungDevice() && PayThirdAPI.INSTANCE.isSupportPay("SamsungPay", FoundationContextHolder.getContext())) {
                    isSupportPhonePay = true;
                }

                WritableMap resultMap = new WritableNativeMap();
                resultMap.putBoolean("isSupportPhonePay", isSupportPhonePay);
                // The reply is a bare map with the single key isSupportPhonePay, with no success
                // map in front of it.
                callback.invoke(resultMap);
            }
        });
    }

    @CRNPluginMethod(value="oneShare")
    public void oneShare(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sharing uses the IPayOpenShare registered in CtripPayInit. Nothing happens when
                // none is registered or linkUrl is null, and no reply is ever sent.
                IPayOpenShare share = CtripPayInit.INSTANCE.getOpenShare();
                String linkUrl = param.getString("linkUrl");
                if (share != null && linkUrl != null) {
                    share.oneShare(activity, linkUrl);
                }
            }
        });
    }

    @CRNPluginMethod(value = "registerCaptureNotification")
    public void registerCaptureNotification(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // FLAG_SECURE is the Android window flag that keeps the window's content out
                    // of screenshots and screen recordings. Failures, such as a null activity, are
                    // swallowed, and no reply is sent.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                }
            }
        });
    }

    @CRNPluginMethod(value = "unregisterCaptureNotification")
    public void unregisterCaptureNotification(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears the flag that registerCaptureNotification sets, so the two calls work
                    // as a pair. Failures are swallowed in the same way, and no reply is sent.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Exception e) {
                }
            }
        });
    }

    @CRNPluginMethod(value = "getRnVersion")
    public void getRnVersion(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        WritableMap successMap = CRNPluginManager.buildSuccessMap(pluginName);
        // The version goes inside the success map under rnversion, not as a separate callback
        // argument.
        successMap.putString("rnversion", PayCommonUtil.INSTANCE.getRNVersion());
        CRNPayCommonUtil.INSTANCE.invokeCallback(callback, successMap, null);
    }

    @CRNPluginMethod(value = "downLoadCFCACer")
    public void downLoadCFCACer(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A null param, or a param that converts to null, gets a failed map with an input-error
        // message. This is one of the few methods here that reports bad input back to the caller.
        if(param == null) {
            callback.invoke(CRNPluginManager.buildFailedMap(pluginName, "入参错误"));
            return;
        }

        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);
        if (jsonObject == null) {
            callback.invoke(CRNPluginManager.buildFailedMap(pluginName, "入参错误"));
            return;
        }

        // Once the download finishes, its result JSON is converted to a map and sent behind a
        // success map.
        HKEApiBusinessUtil.INSTANCE.downloadCertificate(jsonObject, new IPayCallbackV2() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonObject));
            }
        });
    }

    @CRNPluginMethod(value = "signMessage")
    public void signMessage(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Uses the same two input guards as downLoadCFCACer before anything is signed.
        if(param == null) {
            callback.invoke(CRNPluginManager.buildFailedMap(pluginName, "入参错误"));
            return;
        }

        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);
        if (jsonObject == null) {
            callback.invoke(CRNPluginManager.buildFailedMap(pluginName, "入参错误"));
            return;
        }

        // The signing result comes back from HKEApiBusinessUtil and is sent as a map behind a
        // success map.
        HKEApiBusinessUtil.INSTANCE.signMessage(jsonObject, jsonResult -> callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonResult)));
    }

    @CRNPluginMethod(value = "getCFCACertInfo")
    public void getCFCACertInfo(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // Takes no input. Unlike the download and sign calls, the certificate info goes back as a
        // JSON string, not a map.
        HKEApiBusinessUtil.INSTANCE.getCertificatesInfo(new IPayCallbackV2() {
            @Override
            public void onCallback(JSONObject jsonObject) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), jsonObject.toString());
            }
        });
    }

    @CRNPluginMethod(value = "saveSecurityItems")
    public void saveSecurityItems(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        String keyGuid = CRNPluginManager.checkValidString(param, "keyGuid");
        final String deviceGuid = CRNPluginManager.checkValidString(param, "deviceGuid");
        final String publicKey = CRNPluginManager.checkValidString(param, "publicKey");
        // keyGuid and deviceGuid must both be non-empty to save anything. publicKey is passed on
        // as read, even if it is empty.
        if (!TextUtils.isEmpty(keyGuid) && !TextUtils.isEmpty(deviceGuid)) {
            try {
                // A missing isTemp key counts as false. When it is true, the items go only to the
                // temporary store, whose entries notifyCFTResult later clears. When it is false,
                // they are written to persistent storage and the fingerprint IDs are refreshed.
                if (param.hasKey("isTemp") && param.getBoolean("isTemp")) {
                    FingerSecurityUtil.saveTempBiometryInfo(publicKey, keyGuid, deviceGuid);
                } else {
                    FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(publicKey, keyGuid, deviceGuid);
                    FingerprintFacade.INSTANCE.updateFingerprintIds();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(CRNPluginManager.buildFailedMap(pluginName, "save failed"));
                return;
            }
            // Success is reported only when saving above did not throw.
            WritableMap resultMap = new WritableNativeMap();
            resultMap.putInt("success", 1);
            callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), resultMap);
        } else {
            // With a GUID missing, nothing is saved, yet the reply is still a success map. Its
            // second argument is the bare number 1, a different shape from the {success:1} map
            // sent after a real save.
            callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), 1);
        }
    }

    @CRNPluginMethod(value = "notifyCFTResult")
    public void notifyCFTResult(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A missing success key counts as false. In that case only the temporary info is cleared,
        // and nothing is saved.
        boolean isSuccess = param.hasKey("success") && param.getBoolean("success");
        // 保存失败时不清理临时信息
        try {
            if (isSuccess) {
                // The clear step follows the save inside the same try, which is why a save that
                // throws skips the clear.
                FingerSecurityUtil.saveBiometryInfo();
            }
            FingerSecurityUtil.cleanTempBiometryInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WritableMap resultMap = new WritableNativeMap();
        resultMap.putInt("success", 1);
        // The reply is always a success map with {success:1}, even when saving or clearing threw,
        // so the caller cannot tell those cases apart.
        callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), resultMap);
    }

    /**
     * 支付页适配 CRN 兜底关闭策略
     */
    @CRNPluginMethod(value = "delayCheckCRNPageClose")
    public void delayCheckCRNPageClose(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        try{
            // A param that converts to null makes optString throw a NullPointerException. That
            // exception is caught below and logged as a warning, and no reply is sent on any path.
            JSONObject requestJson = ReactNativeJson.convertMapToJson(param);
            String pageName = requestJson.optString("pageName");
            // duration defaults to 500 when absent. It goes to DelayCheckPageClose together with
            // the page name, the fixed type "CRN" and two empty strings.
            long delayTime = requestJson.optLong("duration", 500);
            new DelayCheckPageClose().invoke("CRN", pageName, delayTime, "", "");
        }catch(Exception e){
            PayLogUtil.logExceptionDevWarn("o_pay_delay_catch_error", "延迟检测CRN页面是否正常关闭异常", "P2", e);
        }
    }

    @CRNPluginMethod(value = "getBiometryInfo")
    public void getBiometryInfo(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_crn_getBiometryInfo");
        boolean isNeedFingerPass = false;
        // isCFTUser is read only when present, so a missing key counts as false.
        if (param.hasKey("isCFTUser")) {
            isNeedFingerPass = param.getBoolean("isCFTUser");
        }

        // Device infos arrive asynchronously. The JSON starts with platform 2, and
        // checkFingerIdentifyStatus then fills the rest and replies.
        DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener() {
            @Override
            public void onGetDeviceInfos(CtripPaymentDeviceInfosModel deviceInfosModel, boolean isTimeOut) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("platform", 2);
                    checkFingerIdentifyStatus(activity, deviceInfosModel, pluginName, callback, jsonObject);
                } catch (Exception e) {
                    PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo_error", e.getMessage());
                    // If filling fails with an exception, the reply still goes out as a success
                    // map, holding only whatever was put before the failure, at least platform.
                    callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonObject));
                }
            }
        });
    }

    @CRNPluginMethod(value = "reopenSystemFingerprint")
    public void reopenSystemFingerprint(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_crn_reopenSystemFingerprint");
        // The null check lets this run on setups without a password implementation. No reply is
        // sent either way.
        if (CtripPayInit.INSTANCE.getPasswordImpl() != null) {
            CtripPayInit.INSTANCE.getPasswordImpl().reopenSystemFingerprint();
        }
    }

    @CRNPluginMethod(value = "encryptPwd")
    public void encryptPwd(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        PayLogUtil.payLogDevTrace("o_pay_crn_encryptPwd");
        // The whole param JSON is sent over the Bus route "paymentVerify/encryptPwd". The string
        // it returns goes back unchanged behind a success map.
        Bus.callData(activity, "paymentVerify/encryptPwd", ReactNativeJson.convertMapToJson(param), new IPayCallback() {
            @Override
            public void onCallback(String resultString) {
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), resultString);
            }});
    }

    /**
     * Exposed to scripts as md5Encrypt even though the Java method is named encryptMd5.
     */
    @CRNPluginMethod(value = "md5Encrypt")
    public void encryptMd5(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        JSONObject json = ReactNativeJson.convertMapToJson(param);
        PayLogUtil.payLogDevTrace("o_pay_crn_encryptMd5", json.toString());
        String encryptData = json.optString("encryptData", "");
        // Only the encryptData value travels over the Bus. When it is missing or empty, the reply
        // is a success map with an empty string, and the Bus is not called.
        if (!TextUtils.isEmpty(encryptData)) {
            Bus.callData(activity, "paymentVerify/md5Encrypt", encryptData, new IPayCallback() {
                @Override
                public void onCallback(String resultString) {
                    callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), resultString);
                }
            });
        } else {
            callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), "");
        }
    }

    @CRNPluginMethod(value = "registerThirdPaySDK")
    public void registerThirdPaySDK(final Activity activity, final String pluginName, final ReadableMap param, final Callback callback) {
        // A null or finishing activity, or a null param, returns silently. The work then runs on
        // the activity's own UI thread.
        if(activity == null || activity.isFinishing() || param == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String thirdPayType = "";
                if(param.hasKey("thirdPayType")) {
                    thirdPayType = param.getString("thirdPayType");
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("payWayBrandId", thirdPayType);

                PayFullLinkLogKt.payFullLinkLog("o_pay_crn_registerThirdPaySDK", "调用三方SDK初始化接口", map, 2);
                // Only "aliPay" registers an SDK, and a missing appid is registered as the empty
                // string. Every other type, including the empty default used when thirdPayType is
                // absent, is only logged as unknown. The payWayBrandId entry in both logs carries
                // the requested type.
                switch(thirdPayType) {
                    case "aliPay":
                        String appid = "";
                        if(param.hasKey("appid")) {
                            appid = param.getString("appid");
                        }
                        AlipayApi.registerApp(activity, appid);
                        break;
                    default: {
                        PayFullLinkLogKt.payFullLinkLog("o_pay_crn_registerThirdPaySDK_unKnown", "不支持的第三方支付类型", map, 2);
                        break;
                    }
                }
            }
        });
    }

    private void checkFingerIdentifyStatus(Activity activity, final CtripPaymentDeviceInfosModel deviceInfosModel, final String pluginName, final Callback callback, final JSONObject jsonObject) {
        // A null activity returns before the check, so getBiometryInfo then sends no reply.
        if (activity == null) {
            return;
        }

        // The reply waits until initDeviceSupportFinger calls back, so supportTouchId reflects the
        // support state after that initialization.
        FingerPassUtil.INSTANCE.initDeviceSupportFinger(activity, new CtripDialogHandleEvent() {
            @Override
            public void callBack() {

                try {
                    // hasPermission is always true and supportFaceId always false. Both GUIDs come
                    // from the payment device information inside the fetched model.
                    jsonObject.put("supportTouchId", DeviceInfos.Companion.getInstance().isNativeSupportFinger());
                    jsonObject.put("hasPermission", true);
                    jsonObject.put("supportFaceId", false);
                    jsonObject.put("secretKeyGUID", deviceInfosModel.getMPayDeviceInformationModel().keyGUID);
                    jsonObject.put("deviceGUID", deviceInfosModel.getMPayDeviceInformationModel().deviceGUID);
                    PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo", jsonObject.toString());
                } catch (JSONException e) {
                    PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo_error", e.getMessage());
                }
                // The reply is sent even after a JSONException, in which case it holds only the
                // keys put before the failure.
                callback.invoke(CRNPluginManager.buildSuccessMap(pluginName), ReactNativeJson.convertJsonToMap(jsonObject));
            }
        });
    }


    /**
     * Identifies this plugin to the CRNPlugin framework by the fixed name "Pay".
     */
    @Override
    public String getPluginName() {
        return "Pay";
    }
}
