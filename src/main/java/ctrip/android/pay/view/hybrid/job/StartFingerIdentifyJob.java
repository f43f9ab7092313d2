/*
 * Handles fingerprint requests from an H5 page. doJob reads an integer businessType from the
 * request JSON and dispatches to one of several branches: a device status check, a native
 * fingerprint prompt, saving security items, encoding a token, fetching a device GUID, or an
 * SD-card permission answer. Every branch fills one shared outObj, which already holds platform 2
 * and the echoed businessType, and returns it through the UriManager's callBackToH5 with the
 * caller's listener. The device-info and fingerprint branches answer from asynchronous callbacks.
 * The save and token branches run on the IO thread and call back from a finally block, so the page
 * gets an answer even when the work throws.
 */
package ctrip.android.pay.view.hybrid.job;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.R;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.business.utils.PayDeviceUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerPass;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener;
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartFingerIdentifyJob extends AbstractJob {

    /**
     * FAIL is the resultCode sent when identifyFinger returns false; the save and token branches
     * write the literals 0 for success and 1 for failure.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    public static final String VENDER_ID = "vendorid";
    public static final String WIFI_MAC_KEY = "wifi_mac";
    public static final String IMEI_KEY = "imei";
    public static final String DEVICE_INFO_KEY = "deviceInfo";
    private final String FALLBACK_TITLE_KEY = "fallbacktitle";
    private final String REASON_KEY = "reason";
    /**
     * resultCode values for a started fingerprint prompt: 0 success, 1 fail, 2 cancel. Choosing
     * password from the fingerprint dialog is also reported as 2.
     */
    public static final int FINGER_IDENTIFY_SUCCESS = 0;
    public static final int FINGER_IDENTIFY_FAIL = 1;
    public static final int FINGER_IDENTIFY_CANCEL = 2;
    /**
     * resultCode values for the status check: 0 usable, 2 not usable, and FINGER_NOT_REGISTERED
     * (1) when the pass is enabled but native support is reported false.
     */
    public static final int FINGER_IDENTIFY_ENABLE = 0;
    public static final int FINGER_IDENTIFY_DISABLE = 2;
    public static final int VERIFY_TYPE_FINGER = 1;
    public static final int FINGER_NOT_REGISTERED = 1;

    /**
     * Values of the request's businessType field that select a branch in doJob. Any other value,
     * including 0 when the field is absent, gets only the base outObj back.
     */
    public static final int BUSINESS_TYPE_START_FINGER_IDENTIFY = 1001;// 启动指纹识别
    public static final int BUSINESS_TYPE_CHECK_FINGER_IDENTIFY_STATUS = 1000;// 检测手机是否支持该功能
    public static final int BUSINESS_TYPE_SAVE_SECURITY_ITEMS = 1002;
    public static final int BUSINESS_TYPE_GET_ENCODED_TOKEN = 1003;
    public static final int BUSINESS_TYPE_GET_GUID = 1004;
    public static final int BUSINESS_TYPE_CHECK_SDCARD_PERMISSION = 1005; //检测申请sdcard权限，目前不弹出吧

    //保存指纹所需的安全信息
    public static final String SECRETKEY_GUID_KEY = "secretKeyGUID";
    public static final String DEVICE_GUID_KEY = "deviceGUID";
    public static final String PRIVATE_KEY_KEY = "privateKey";

    public static final String TOKEN_KEY = "token";
    public static final String RSA_TOKEN_KEY = "RSAToken";

    /**
     * resultCode values for the SD-card permission request; only SDCARD_PERMISSION_ENABLE is ever
     * sent back.
     */
    public static final int SDCARD_PERMISSION_ENABLE = 0; // 申请sdcard权限
    public static final int SDCARD_PERMISSION_DISENABLE = 1; // 不申请

    public StartFingerIdentifyJob(Fragment fragment) {
        super(fragment);
    }

    public StartFingerIdentifyJob(Activity activity) {
        super(activity);
    }

    @Override
    public void doJob(final JSONObject inJsonObj, final PayBusinessResultListener listener) {
        PayLogUtil.payLogDevTrace("o_pay_hybrid_finger_doJob", "currenttime " + System.currentTimeMillis());
        JSONObject outObj = new JSONObject();
        int businessType = 0;
        String reason = null, fallbackTitle = null;
        try {
            // The three reads share one try, so a missing or non-numeric businessType skips the
            // rest: businessType stays 0 and the request falls to the default branch. A missing
            // fallbacktitle throws after reason was read (optString never throws), which leaves
            // fallbackTitle null.
            businessType = inJsonObj.getInt("businessType");
            reason = inJsonObj.optString(REASON_KEY, null);
            fallbackTitle = inJsonObj.getString(FALLBACK_TITLE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only whether fallbacktitle was read is kept; its text is not used further.
        boolean isFallbackTitleEmpty = fallbackTitle == null;
        // An empty or absent reason is replaced by the finger_verify_hint string when an H5
        // container is attached. This reason is what callFingerIdentify receives as its
        // fallbackTitle argument.
        if (StringUtil.emptyOrNull(reason) && h5Container != null)
            reason = h5Container.getString(R.string.finger_verify_hint);
        try {
            // platform and businessType are put first so that every reply, including error and
            // default replies, carries them.
            outObj.put("platform", 2); // 把platform带上
            outObj.put("businessType", businessType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayLogUtil.payLogDevTrace("o_pay_hybrid_finger_call", "businessType " + businessType + " currenttime " + System.currentTimeMillis());
        switch (businessType) {
            case BUSINESS_TYPE_CHECK_FINGER_IDENTIFY_STATUS:
                // 获取ctripPaymentDeviceInfos
                DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener() {
                    @Override
                    public void onGetDeviceInfos(final CtripPaymentDeviceInfosModel ctripPaymentDeviceInfos, boolean isFromWindvane) {
                        try {
                            checkFingerIdentifyStatus(outObj, ctripPaymentDeviceInfos, listener);
                        } catch (Exception e) {
                            CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_check_finger_status");
                        }
                    }
                });
                break;
            case BUSINESS_TYPE_START_FINGER_IDENTIFY:
                callFingerIdentify(outObj, isFallbackTitleEmpty, reason, listener);
                break;
            // 存储信息
            case BUSINESS_TYPE_SAVE_SECURITY_ITEMS:
                // Writing the security items touches storage, so it runs on the IO thread. The
                // finally block sends exactly one callback whether or not saveSecurityItems threw.
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveSecurityItems(outObj, inJsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_hybrid_save_security");
                        } finally {
                            PayLogUtil.payLogDevTrace("o_pay_hybrid_save_security_callback_pre", "security_callback_pre");
                            CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                            PayLogUtil.payLogDevTrace("o_pay_hybrid_save_security_callback", "security_callback");
                        }
                    }
                });

                break;
            // 获取token
            case BUSINESS_TYPE_GET_ENCODED_TOKEN:
                // Same IO-thread pattern as the save branch. If getEncodedToken throws before
                // setting resultCode, the page receives outObj without it.
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getEncodedToken(outObj, inJsonObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_hybrid_get_token");
                        } finally {
                            PayLogUtil.payLogDevTrace("o_pay_hybrid_get_token_callback_pre", "currenttime " + System.currentTimeMillis());
                            CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                            PayLogUtil.payLogDevTrace("o_pay_hybrid_get_token_callback", "currenttime " + System.currentTimeMillis());
                        }
                    }
                });
                break;
            case BUSINESS_TYPE_GET_GUID:
                DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener() {
                    @Override
                    public void onGetDeviceInfos(final CtripPaymentDeviceInfosModel ctripPaymentDeviceInfos, boolean isFromWindvane) {
                        PayLogUtil.payLogDevTrace("o_pay_hybrid_finger_getGUID", "currenttime " + System.currentTimeMillis());
                        // getGuid fills outObj from the device infos, and the result is sent
                        // straight back without a resultCode of its own.
                        PayDeviceUtil.INSTANCE.getGuid(outObj, ctripPaymentDeviceInfos, isFromWindvane);
                        CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                    }
                });
                break;
            case BUSINESS_TYPE_CHECK_SDCARD_PERMISSION:
                handleSaveFingerPermission(h5Fragment, outObj, listener);
                break;
            default:
                CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                break;
        }

    }

    /**
     * 处理申请sdcard权限
     *
     * @param hybridFragment
     * @param outObj
     * @param listener
     */
    private void handleSaveFingerPermission(final Fragment hybridFragment, final JSONObject outObj, final PayBusinessResultListener listener) {
        // Answers SDCARD_PERMISSION_ENABLE at once; hybridFragment is not used and no permission
        // prompt is shown.
        sdcardPermissionCallBack(outObj, SDCARD_PERMISSION_ENABLE, listener);
    }

    /**
     * 回调sdcard权限结果给H5
     */
    private void sdcardPermissionCallBack(JSONObject outObj, int resultCode, PayBusinessResultListener listener) {
        try {
            outObj.put("resultCode", resultCode);
            CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查指纹状态并回调H5
     *
     * @param outObj
     */
    private void checkFingerIdentifyStatus(final JSONObject outObj, final CtripPaymentDeviceInfosModel ctripPaymentDeviceInfosModel, final PayBusinessResultListener listener) {
        // Without a current activity no check can run, and the page gets the base outObj with no
        // resultCode.
        final Activity activity = FoundationContextHolder.getCurrentActivity();
        if (activity != null) {
            // The decision below runs inside initDeviceSupportFinger's callback and reads the
            // DeviceInfos singleton's state at that moment.
            FingerPassUtil.INSTANCE.initDeviceSupportFinger(activity, new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    // Example decisions: if isFingerPassEnabled is null or false the code is 2; if
                    // it is true with native support the code is 0 and device fields are added; if
                    // it is true without native support the code is 1.
                    int resultCode = FINGER_IDENTIFY_DISABLE;//1:指纹未注册、未站位，2：不可用，0：可用
                    String venderId = null;
                    String wiFiMac = null;
                    String deviceInfo = null;
                    String imei = null;
                    // isFingerPassEnabled can return null, and it is checked before being unboxed
                    // into a boolean, which would throw a NullPointerException.
                    if (DeviceInfos.Companion.getInstance().isFingerPassEnabled() == null) {
                        resultCode = FINGER_IDENTIFY_DISABLE;
                    } else {
                        boolean supportFinger = DeviceInfos.Companion.getInstance().isFingerPassEnabled();
                        if (!supportFinger) {
                            resultCode = FINGER_IDENTIFY_DISABLE;
                        } else {
                            boolean isNativeSupportFinger = DeviceInfos.Companion.getInstance().isNativeSupportFinger();
                            if (isNativeSupportFinger) {
                                resultCode = FINGER_IDENTIFY_ENABLE;
                                // Device fields are copied only in the usable case and only when
                                // the model is non-null. deviceModel moves into deviceInfo and
                                // vendorid is cleared, so vendorid is never written to outObj.
                                if (ctripPaymentDeviceInfosModel != null) {
                                    venderId = ctripPaymentDeviceInfosModel.getMPayDeviceInformationModel().deviceModel;
                                    wiFiMac = ctripPaymentDeviceInfosModel.getMPayDeviceInformationModel().wiFiMac; //wifi mac地址
                                    imei = ctripPaymentDeviceInfosModel.getMPayDeviceInformationModel().iMEI;
                                }
                                deviceInfo = venderId;
                                venderId = ""; // m端先没有确定该字段，先赋值为空
                            } else {
                                //指纹未注册
                                resultCode = FINGER_NOT_REGISTERED;
                            }
                        }
                    }
                    try {
                        HashMap hashMap = new HashMap();
                        outObj.put("resultCode", resultCode);
                        if(resultCode < 0) {
                            hashMap.put("resultCode", resultCode);
                        }
                        // Each field is added only when non-empty, so an absent key means the
                        // value was unavailable rather than empty.
                        if (!StringUtil.emptyOrNull(venderId)) {
                            outObj.put(VENDER_ID, venderId);
                        }
                        if (!StringUtil.emptyOrNull(deviceInfo)) {
                            outObj.put(DEVICE_INFO_KEY, deviceInfo);
                        }
                        if (!StringUtil.emptyOrNull(wiFiMac)) {
                            outObj.put(WIFI_MAC_KEY, wiFiMac);
                        }
                        if (!StringUtil.emptyOrNull(imei)) {
                            outObj.put(IMEI_KEY, imei);
                        }
                        fingerStatusErrorReport(hashMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PayLogUtil.payLogDevTrace("o_pay_check_finger_json_fail");
                    } finally {
                        // The finally block sends the reply even if a put throws, so the page
                        // always hears back once this callback runs.
                        CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                    }
                }
            });
        } else {
            CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
        }
    }

    /**
     * Logs a P1 warning with the collected parameters only when at least one was recorded; an
     * empty map produces no log.
     */
    private void fingerStatusErrorReport(HashMap map) {
        if(!map.isEmpty()) {
            PayLogUtil.logDevTraceWithWarn("o_pay_native_call_h5_params_error", "native回调H5参数异常", "P1", map);
        }
    }

    /**
     * 直接用native启动指纹识别
     *
     * @param outObj
     */
    private void callFingerIdentify(final JSONObject outObj, boolean isFallbackTitleEmpty, String fallbackTitle, final PayBusinessResultListener listener) {
        // The current activity is read without a null check and handed to FingerPass. verifyType 1
        // is set before the prompt so that every reply from this path carries it.
        final Activity activity = FoundationContextHolder.getCurrentActivity();
        FingerPass fingerPass = FingerPass.Companion.getInstance(activity);
        try {
            outObj.put("verifyType", VERIFY_TYPE_FINGER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The boolean return says whether the prompt started. The listener later reports the
        // outcome, and each of its paths writes a resultCode and calls back.
        boolean result = fingerPass.identifyFinger(false, activity, isFallbackTitleEmpty, fallbackTitle, new FingerPass.FingerIdentifyListener() {
            @Override
            public void onIdentifySuccess(int result) {
                try {
                    outObj.put("resultCode", FINGER_IDENTIFY_SUCCESS);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIdentifyFail(int result) {
                try {
                    outObj.put("resultCode", FINGER_IDENTIFY_FAIL);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIdentifyCancel(int result) {
                try {
                    outObj.put("resultCode", FINGER_IDENTIFY_CANCEL);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCallPasswordFromFingerDialog() {
                try {
                    outObj.put("resultCode", FINGER_IDENTIFY_CANCEL);
                    CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // When identifyFinger returns false, the reply with FAIL (1) is sent from here.
        if (!result) {
            try {
                outObj.put("resultCode", FAIL);
                CtripPayInit.INSTANCE.getUriManager().callBackToH5(outObj, listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存指纹所需的安全信息：包括公钥/私钥
     *
     * @param outObj
     * @param inJsonObj
     */
    private void saveSecurityItems(final JSONObject outObj, final JSONObject inJsonObj) {
        // isEmpty starts true and is cleared only once all three keys have been read. Any later
        // check can set it back, so a single failure blocks the write.
        boolean isEmpty = true;
        String secretKeyGUID = "";
        String deviceGUID = "";
        String privateKey = "";
        try {
            secretKeyGUID = inJsonObj.getString(SECRETKEY_GUID_KEY);
            deviceGUID = inJsonObj.getString(DEVICE_GUID_KEY);
            privateKey = inJsonObj.getString(PRIVATE_KEY_KEY);
            isEmpty = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Present but empty values also count as missing. For example, secretKeyGUID "a",
        // deviceGUID "" and privateKey "k" all read without error, but the result is isEmpty true
        // and resultCode 1.
        if (StringUtil.emptyOrNull(secretKeyGUID) || StringUtil.emptyOrNull(deviceGUID) || StringUtil.emptyOrNull(privateKey)) {
            isEmpty = true;
        }
        //校验公钥合法性
        try {
            // The privateKey string is checked with RSAUtil.isPublicKeyValid; a false result or
            // any exception rejects the input.
            if (!RSAUtil.isPublicKeyValid(privateKey)) {
                isEmpty = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isEmpty = true;
        }
        boolean hasSaveResult = true;
        if (!isEmpty) {
            try {
                // Key data is written first, then fingerprint ids are updated. An IOException
                // marks the save as failed; other exceptions reach the catch in doJob's runnable,
                // whose finally still calls back without a resultCode.
                FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(privateKey, secretKeyGUID, deviceGUID);
                FingerprintFacade.INSTANCE.updateFingerprintIds();
            } catch (IOException e) {
                hasSaveResult = false;
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_save_security_fail");
            }
        } else {
            hasSaveResult = false;
        }
        try {
            // 0 when the data was written; 1 for missing, empty or invalid input or for a failed
            // write.
            outObj.put("resultCode", hasSaveResult ? 0 : 1);
            PayLogUtil.payLogDevTrace("o_pay_save_security_callback_has_result");
        } catch (JSONException e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_save_security_result_putfailed");
        }
    }

    /**
     * 获取加密过的token
     *
     * @param outObj
     * @param inJsonObj
     */
    private void getEncodedToken(JSONObject outObj, JSONObject inJsonObj) {
        // Success needs a present, non-empty token and a non-empty encoded result. Any failing
        // step leaves isSuccess false, and then RSAToken is left out of the reply.
        boolean isSuccess = true;
        String token = "";
        String encodedToken = "";
        try {
            token = inJsonObj.getString(TOKEN_KEY);
        } catch (JSONException e) {
            isSuccess = false;
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encodetoken_jsonerror");
        }
        if (StringUtil.emptyOrNull(token)) {
            PayLogUtil.payLogDevTrace("o_pay_encodetoken_tokenNull");
            isSuccess = false;
        }
        if (isSuccess) {
            // FingerSecurityUtil does the encoding; an empty or null return counts as failure and
            // is logged.
            encodedToken = FingerSecurityUtil.getEncodedToken(token);
            if (StringUtil.emptyOrNull(encodedToken)) {
                PayLogUtil.payLogDevTrace("o_pay_encodetoken_rsaTokenNull");
                isSuccess = false;
            }
        }
        try {
            if (isSuccess) {
                outObj.put(RSA_TOKEN_KEY, encodedToken);
            }
            // resultCode is 0 only when RSAToken was put as well.
            outObj.put("resultCode", isSuccess ? 0 : 1);
        } catch (JSONException e) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_encodetoken_result_jsonerror");
        }
    }
}
