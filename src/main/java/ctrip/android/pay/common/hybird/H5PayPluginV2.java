/*
 * Exposes payment, password-verification, biometric, certificate and device-security operations to
 * an H5 page through @JavascriptInterface methods. Each method takes a URL-style command string,
 * which H5URLCommand splits into an arguments dictionary and a callback tag. Most handlers read
 * their arguments and hand them to a payment or security helper. The helper's asynchronous result
 * then goes back through callBackToH5 under that callback tag. The pay entry points post their
 * work to the inherited mHandler and reject empty input with a toast plus a monitoring error
 * report before choosing an adapter. startFingerIdentify routes a numeric businessType to
 * fingerprint checks, security-item storage, token signing or GUID lookup, filling one shared
 * output object.
 */
package ctrip.android.pay.common.hybird;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.R;
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel;
import ctrip.android.pay.business.common.util.DeviceInfos;
import ctrip.android.pay.business.constant.DeviceInfoConstant;
import ctrip.android.pay.business.core.middlepay.OpenQuickPay;
import ctrip.android.pay.business.initpay.H5PayEntryParser;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.openapi.IPayCallbackV2;
import ctrip.android.pay.business.openapi.TripPayTask;
import ctrip.android.pay.business.utils.PayBusinessUtil;
import ctrip.android.pay.business.utils.PayDeviceUtil;
import ctrip.android.pay.business.verify.ICtripPayVerifyResultCallback;
import ctrip.android.pay.business.verify.fingeridentify.FingerPass;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade;
import ctrip.android.pay.business.viewmodel.PayErrorMonitorUtil;
import ctrip.android.pay.common.cft.HKEApiBusinessUtil;
import ctrip.android.pay.common.cft.cticket.PayCticketHelp;
import ctrip.android.pay.common.hybird.h5v2.H5FastPayAdapterV2;
import ctrip.android.pay.common.hybird.h5v2.H5OrdinaryPayAdapterV2;
import ctrip.android.pay.common.hybird.h5v2.H5PayAdapterV2;
import ctrip.android.pay.common.hybird.h5v2.H5PayBaseAdapterV2;
import ctrip.android.pay.common.plugin.CRNPayHelper;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient;
import ctrip.android.pay.foundation.server.model.PayMonitorError;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.RSAUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给H5支付Plugin，给H5的注册的类
 * 此类提供H5支付过程中所需要的所有接口
 */
public class H5PayPluginV2 extends H5Plugin {

    /**
     * Only declared and initialised here; no method shown in this class reads it.
     */
    public String TAG = "Pay_a";

    //检测指纹识别状态的业务类型id
    public static final int BUSINESS_TYPE_CHECK_FINGER_IDENTIFY_STATUS = 1000;
    //唤起指纹识别确认框的业务类型id
    public static final int BUSINESS_TYPE_START_FINGER_IDENTIFY = 1001;
    //保存设备安全信息
    public static final int BUSINESS_TYPE_SAVE_SECURITY_ITEMS = 1002;
    //获取带签名的报文
    public static final int BUSINESS_TYPE_GET_ENCODED_TOKEN = 1003;
    //获取设备GUID
    public static final int BUSINESS_TYPE_GET_GUID = 1004;

    //指纹识别成功
    public static final int FINGER_IDENTIFY_SUCCESS = 0;
    //指纹识别失败，可重试
    public static final int FINGER_IDENTIFY_FAIL = 1;
    //指纹识别取消，视同指纹不可用
    public static final int FINGER_IDENTIFY_CANCEL = 2;
    //设备不支持，或未设置指纹识别power
    public static final int FINGER_IDENTIFY_DISABLE = 2;
    //用户未设置手机指纹，或未开启power
    public static final int FINGER_NOT_REGISTERED = 1;
    //设备支持指纹的情况下，提示用户
    public static final int FINGER_IDENTIFY_ENABLE = 0;
    //失败
    public static final int FAIL = 1;
    /**
     * FAIL and SUCCESS are the resultCode values written by saveSecurityItems and getEncodedToken.
     * They share their numbers with several finger constants above, so H5 can only tell them apart
     * by businessType.
     */
    public static final int SUCCESS = 0;

    /**
     * JSON keys used when reading startFingerIdentify arguments and writing its reply object.
     * Renaming any of them changes the wire contract with the H5 page.
     */
    private final String BUSINESS_TYPE_KEY = "businessType";
    private final String DEVICE_INFO_KEY = "deviceInfo";
    private final String WIFI_MAC_KEY = "wifi_mac";
    private final String IMEI_KEY = "imei";
    private final String VENDER_ID = "vendorid";
    private final String PLATFORM_KEY = "platform";
    private final String PRIVATE_KEY_KEY = "privateKey";
    private final String TOKEN_KEY = "token";
    private final String RSA_TOKEN_KEY = "RSAToken";
    /**
     * Written under PLATFORM_KEY in every startFingerIdentify reply.
     * checkFingerIdentifyStatus(Activity, ...) writes the same literal 2 separately.
     */
    private final int PLATFORM_VALUE = 2;

    /**
     * 因为是h5获取支付App名称作为判断标重，所以这里此处直接用原生的公共标识符
     */
    @Deprecated
    private final String APP_NAME_ALI_WALLET = "aliWalet";
    /**
     * Although deprecated, both ali keys are still written by checkPayAppInstallStatus, so
     * removing them changes that reply.
     */
    @Deprecated
    private final String APP_NAME_ALI_QUICKPAY = "aliQuickPay";
    /**
     * Key under which checkPayAppInstallStatus reports whether the WX pay app is installed.
     */
    private final String APP_NAME_WEIXIN = "weixinPay";

    /**
     * Every reply in this class passes through here. JSONObject payloads are logged in debug
     * before the base plugin delivers them; String payloads go straight through.
     */
    @Override
    public void callBackToH5(String serviceId, Object param) {
        if(param instanceof JSONObject){
            LogUtil.d("H5PayPlugin return Json String:\n" + param.toString());
        }
        super.callBackToH5(serviceId, param);
    }

    /**
     * Second validation stage for callPay/callPay2. The raw string was already checked by
     * ordinaryPay; here the extracted "param" argument is checked, using the "_param_null" trace
     * keys instead of "_inparam_null".
     */
    private void payNative(String url, boolean isNewJavaOrdinaryPay) {
        String param = getParam(url);
        if (checkPayInnerParam(param, isNewJavaOrdinaryPay, "o_pay_callPay2_param_null", "o_pay_callPay_param_null", R.string.payV2_callPay_param_nul_str))
            return;
        // Whether H5 asked for its result through a JS callback. When true, the new adapter gets a
        // callback that answers H5; otherwise the adapter receives null.
        boolean isUseH5Callback = H5PayEntryParser.INSTANCE.parseH5CallbackParam(param);
        H5PayBaseAdapterV2 adapter;
        IPayCallback iPayCallback = getIPayCallback(isUseH5Callback,url,isNewJavaOrdinaryPay);
        // The legacy H5PayAdapterV2 is built without any IPayCallback, so on the old path
        // isUseH5Callback only affects what getIPayCallback returns, which is then unused.
        if (isNewJavaOrdinaryPay) {//新版
            adapter = new H5OrdinaryPayAdapterV2(h5Fragment, iPayCallback);
        } else//老版
            adapter = new H5PayAdapterV2(h5Fragment);
        // Only true on the new path. It tells the adapter whether to deliver its result through
        // the H5 callback built above.
        if(adapter instanceof H5OrdinaryPayAdapterV2){
            ((H5OrdinaryPayAdapterV2) adapter).setIsUseH5Callback(isUseH5Callback);
        }
        adapter.excute(param);
    }

    /**
     * Returns null when H5 did not request a callback. Otherwise it delegates to
     * createPayCallback, which itself returns null for the legacy pay path.
     */
    private IPayCallback getIPayCallback(boolean isUseH5Callback, String url, boolean isNewJavaOrdinaryPay){
        if(!isUseH5Callback){
            return null;
        }
        return createPayCallback(url,isNewJavaOrdinaryPay);
    }

    private IPayCallback createPayCallback(String url, boolean isNewJavaOrdinaryPay){
        IPayCallback callback = null;
        if(isNewJavaOrdinaryPay){
            // Built once, so the callback tag is captured when the pay starts and reused when the
            // asynchronous result arrives.
            final H5URLCommand cmd = new H5URLCommand(url);
            callback = new IPayCallback() {
                @Override
                public void onCallback(String result) {
                    JSONObject object;
                    try {
                        // The adapter's result must be JSON. If parsing fails, only a trace is
                        // logged and H5 never receives a reply for this pay.
                        object = new JSONObject(result);
                    }catch (JSONException e){
                        PayLogUtil.paylogTrace("o_pay_hybrid_to_pay_error", "url:" + e.getMessage());
                        return;
                    }
                    // Records resultStatus for tracing, using -1 when the key is absent. The
                    // unparsed result string, not the JSONObject, is what goes back to H5.
                    PayLogUtil.payLogDevTrace("o_pay_hybrid_to_pay_result_"+"Status", ""+object.optInt("resultStatus", -1));
                    H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                }
            };
        }
        return callback;
    }

    /**
     * Returns true, meaning the caller must stop, only when param is null or empty. In that case
     * it logs the trace key for the new or old flow and toasts toastResId. It also reports a
     * PAY_JSON_EMPTY monitor error carrying the same trace key. For example, callPay2 with an
     * empty string records "o_pay_callPay2_inparam_null".
     */
    private boolean checkPayInnerParam(String param, boolean isNewJavaOrdinaryPay, String newPayTraceKey, String oldPayTraceKey, int toastResId) {
        if (TextUtils.isEmpty(param)) {
            String traceKey;
            if (isNewJavaOrdinaryPay) {
                PayLogUtil.payLogDevTrace(newPayTraceKey);
                traceKey = newPayTraceKey;
            } else {
                PayLogUtil.payLogDevTrace(oldPayTraceKey);
                traceKey = oldPayTraceKey;
            }
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(toastResId));
            PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0,
                    "", "",
                    "",PayMonitorError.PAY_JSON_EMPTY, traceKey, "",ClientID.getClientID(),"",2));
            return true;
        }
        return false;
    }

    /**
     * Logs the raw command and returns the "param" argument. optString yields "" when the key is
     * missing, which checkPayInnerParam then treats as empty.
     */
    private String getParam(String url) {
        writeLog(url);
        H5URLCommand cmd = new H5URLCommand(url);
        return cmd.getArgumentsDict().optString("param");
    }

    /**
     * H5端，如果要调用支付处理，需要调用这个接口
     *
     * @param paramString 调用的支付内容
     */
    @JavascriptInterface
    public void callPay(final String paramString) {
        PayLogUtil.payLogDevTrace("o_pay_callPay");
        // The handler's thread runs the pay. A JavascriptInterface method is called on a WebView
        // thread, so UI and adapter work is moved off it here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // false selects the legacy H5PayAdapterV2 path.
                ordinaryPay(paramString, false);
            }
        });
    }

    /**
     * H5端，如果要调用支付处理，需要调用这个接口
     *
     * @param paramString 调用的支付内容
     */
    @JavascriptInterface
    public void callPay2(final String paramString) {
        PayLogUtil.payLogDevTrace("o_pay_callPay2");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // true selects H5OrdinaryPayAdapterV2, which can answer H5 through the callback
                // built by createPayCallback.
                ordinaryPay(paramString, true);
            }
        });
    }

    /**
     * H5调用快捷支付
     *
     * @param paramString
     */
    @JavascriptInterface
    public void callFastPay(final String paramString) {
        PayLogUtil.payLogDevTrace("o_pay_callFastPay");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // First stage rejects a null or empty command string. The second stage below
                // rejects a command whose "param" argument is empty; its monitor report carries an
                // empty trace key, unlike checkPayInnerParam.
                if(checkFastPayParam(paramString)) return;

                final H5URLCommand cmd = new H5URLCommand(paramString);
                String param = cmd.getArgumentsDict().optString("param");
                if (TextUtils.isEmpty(param)) {
                    PayLogUtil.payLogDevTrace("o_pay_callFastPay_param_null");
                    CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.payV2_callPay_param_nul_str));
                    PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0,
                            "", "",
                            "",PayMonitorError.PAY_JSON_EMPTY, "", "",ClientID.getClientID(),"",2));
                    return;
                }
                //处理请求
                H5FastPayAdapterV2 adapter = new H5FastPayAdapterV2(h5Fragment, new IPayCallback(){
                    @Override
                    public void onCallback(String result) {
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                    }
                });
                adapter.excute(param);
            }
        });
    }
    
    @JavascriptInterface
   	public void callMiddlePay(final String paramString) {
        PayLogUtil.payLogDevTrace("o_pay_callMiddlePay", paramString);

   		mHandler.post(new Runnable() {
   			@Override
   			public void run() {
                // Shares the middle-pay empty check, so empty input is traced as
                // "o_pay_callMiddlePay_inparam_null".
                if(checkMiddlePayParam(paramString)) return;

   				// Used only for the callback tag. The pay arguments come from parsing paramString
   				// itself as a JSON object below, not from the arguments dictionary.
   				final H5URLCommand cmd = new H5URLCommand(paramString);
                String url = "";
                // Null means appSource was absent; middlePay then receives null rather than 0. A
                // present but non-numeric appSource becomes 0 through optInt.
                Integer appSource = null;
                try {
                    // Any parse failure is swallowed, leaving url "" and appSource null, and
                    // middlePay still runs with those values.
                    JSONObject param = new JSONObject(paramString);
                    url =  param.optString("url","");
                    if(param.has("appSource")){
                    	appSource = param.optInt("appSource",0);
                    }
                } catch (Exception e) {
                }
                new TripPayTask().middlePay(parentActivity, url, appSource, new IPayCallback() {

                    @Override
                    public void onCallback(String result) {
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                    }
                });
   			}
   		});
   	}

    @JavascriptInterface
    public void openQuickPay(final String paramString) {
        PayLogUtil.payLogDevTrace("o_pay_openQuickPay", paramString);

   		mHandler.post(new Runnable() {
   			@Override
   			public void run() {
                // Reuses checkMiddlePayParam, so empty input here is traced and toasted exactly as
                // for callMiddlePay.
                if(checkMiddlePayParam(paramString)) return;

   				final H5URLCommand cmd = new H5URLCommand(paramString);
                // Unlike callMiddlePay, the url comes from the command's arguments dictionary,
                // defaulting to "".
                JSONObject inParam = cmd.getArgumentsDict();
                String url = inParam.optString("url","");

                OpenQuickPay openQuickPay = new OpenQuickPay();
                // Uses the V2 callback, so the reply is a JSONObject and gets logged by
                // callBackToH5 before delivery.
                openQuickPay.startPay(parentActivity, url, new IPayCallbackV2() {
                    @Override
                    public void onCallback(JSONObject result) {
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                    }
                });
   			}
   		});
   	}

    @JavascriptInterface
    public void nativeThirdPay(final String url){
        PayLogUtil.payLogDevTrace("o_pay_nativeThirdPay");
        writeLog(url);
        final H5URLCommand cmd = new H5URLCommand(url);
        WritableNativeMap thirdPayParams = new WritableNativeMap();
        String thirdPayType = cmd.getArgumentsDict().optString("thirdPayType");
        // Only these two exact strings are forwarded. Any other value, including a missing key, is
        // sent as "" for CRNPayHelper to handle.
        if("wechatPay".equals(thirdPayType) || "aliPay".equals(thirdPayType)){
            thirdPayParams.putString("thirdPayType", thirdPayType);
        } else {
            thirdPayParams.putString("thirdPayType", "");
        }
        thirdPayParams.putString("signature", cmd.getArgumentsDict().optString("signature"));
        // The helper reports through a React Native Callback with positional arguments. Index 0 is
        // taken as "dictionary" and index 1 as "result", and each is kept only if it is a
        // WritableNativeMap. A single-argument call therefore replies with only "dictionary", and
        // a zero-argument call replies with "{}".
        new CRNPayHelper().nativeThirdPay(parentActivity, "nativeThirdPay", thirdPayParams, new Callback() {
            @Override
            public void invoke(Object... ags) {
                try {
                    HashMap<String, Object> callbackDic = new HashMap<>();
                    if (ags != null && ags.length > 0) {
                        Object dictionary = ags[0];
                        if (dictionary instanceof WritableNativeMap) {
                            callbackDic.put("dictionary", ((WritableNativeMap) dictionary).toHashMap());
                        }
                    }
                    if(ags != null && ags.length > 1){
                        Object result = ags[1];
                        if (result instanceof WritableNativeMap) {
                            callbackDic.put("result", ((WritableNativeMap) result).toHashMap());
                        }
                    }
                    H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), JsonUtils.toJson(callbackDic));
                } catch (Exception e) {
                    PayLogUtil.logExceptionWithDevTrace(e, "o_pay_nativeThirdPay_error");
                }
            }
        });
    }
    
	
	/**
	 * Returns true to abort callFastPay when the raw command is null or empty, after tracing,
	 * toasting and sending a PAY_JSON_EMPTY monitor report with an empty trace key.
	 */
	private boolean checkFastPayParam(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            PayLogUtil.payLogDevTrace("o_pay_callFastPay_inparam_null");
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.payV2_callPay_inparam_null_str));
            PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0,
                    "", "",
                    "",PayMonitorError.PAY_JSON_EMPTY, "", "",ClientID.getClientID(),"",2));

            return true;
        }
        return false;
    }
    
	/**
	 * Same contract as checkFastPayParam with the middle-pay trace key. Both callMiddlePay and
	 * openQuickPay use it.
	 */
	private boolean checkMiddlePayParam(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            PayLogUtil.payLogDevTrace("o_pay_callMiddlePay_inparam_null");
            CommonUtil.showToast(PayResourcesUtil.INSTANCE.getString(R.string.payV2_callPay_inparam_null_str));
            PayFoundationSOTPClient.INSTANCE.sendMonitorErrorLogService(PayErrorMonitorUtil.INSTANCE.buildPayMonitorErrorModel(0,
                    "", "",
                    "",PayMonitorError.PAY_JSON_EMPTY, "", "",ClientID.getClientID(),"",2));

            return true;
        }
        return false;
    }

    /**
     * 获取版本号的接口
     *
     * @param url
     */
    @JavascriptInterface
    public void getVersion(final String url) {
        try {
            H5URLCommand cmd = new H5URLCommand(url);
            JSONObject params = new JSONObject();
            // Replies with the pay SDK's inner version under "payVersion". A JSONException is only
            // printed, so H5 gets no reply then.
            params.put("payVersion", CtripPayInit.INSTANCE.getINNER_VERSION());
            callBackToH5(cmd.getCallbackTagName(), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on mHandler's thread. It first rejects an empty raw command, then payNative rejects an
     * empty "param" argument, so one empty check happens at each level.
     */
    private void ordinaryPay(String paramString, boolean isNewJavaOrdinaryPay) {
        PayLogUtil.payLogDevTrace("o_pay_callPay", "isNewOrdinaryPay:"+isNewJavaOrdinaryPay);
        writeLog(paramString);

        if (checkPayParam(paramString, isNewJavaOrdinaryPay)) return;

        payNative(paramString, isNewJavaOrdinaryPay);
    }

    /**
     * Wraps checkPayInnerParam with the "_inparam_null" trace keys and the inparam toast text,
     * which distinguishes an empty whole command from an empty "param" field.
     */
    private boolean checkPayParam(String paramString, boolean isNewJavaOrdinaryPay) {
        if (checkPayInnerParam(paramString, isNewJavaOrdinaryPay, "o_pay_callPay2_inparam_null", "o_pay_callPay_inparam_null", R.string.payV2_callPay_inparam_null_str))
            return true;
        return false;
    }

    /**
     * 检查中间页支付的支付应用是否安装
     *
     * @param url
     */
    @JavascriptInterface
    public void checkPayAppInstallStatus(String url) {
        writeLog(url);

        // Probes three installed-app states up front. It always replies, even if a put fails part
        // way, in which case the reply holds only the keys written before the failure.
        H5URLCommand cmd = new H5URLCommand(url);
        JSONObject data = new JSONObject();
        boolean isAliwalletInstalled = PayUtil.isAlipayWalletInstalled();
        boolean isAlipayPluginInstalled = PackageUtils.isAlipayPluginInstalled();
        boolean isWeixinInstalled = ThirdPayUtils.INSTANCE.isWXpayInstalled();
        try {
            data.put(APP_NAME_ALI_WALLET, isAliwalletInstalled);
            data.put(APP_NAME_WEIXIN, isWeixinInstalled);
            data.put(APP_NAME_ALI_QUICKPAY, isAlipayPluginInstalled);
            data.put(PLATFORM_KEY, "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(cmd.getCallbackTagName(), data);
    }

    @JavascriptInterface
    public void openPayAppByURL(final String url) {
        // Only records a deprecated-method log entry; no pay app is opened and H5 receives no
        // reply.
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method","openPayAppByURL", null, 2);
    }

    @JavascriptInterface
    public void setPasswordInfo(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        // Unlike the other verify calls, the whole command string is passed instead of the parsed
        // arguments. A null result is answered as "" rather than a JSON object.
        PayBusinessUtil.Companion.callSetPassword(h5Fragment.getActivity(), url, new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject result) {
                H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result != null ? result.toString() : "");
            }
        });
    }

    @JavascriptInterface
    public void verifyPasswordInfo(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        // Passes the parsed arguments and forwards the verify result JSON unchanged to the
        // callback tag.
        PayBusinessUtil.Companion.callVerify(h5Fragment.getActivity(), cmd.getArgumentsDict(), new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject result) {
                H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
            }
        });
    }

    @JavascriptInterface
    public void verifyPasswordInfoV2(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);

        JSONObject inParam = cmd.getArgumentsDict();
        // When there are no arguments, nothing is logged or started and H5 gets no reply.
        if (inParam != null) {
            PayLogUtil.payLogDevTrace("o_pay_h5_start_verifyV2", inParam.toString());

            PayBusinessUtil.Companion.callVerifyV2(h5Fragment.getActivity(), inParam, new ICtripPayVerifyResultCallback() {
                @Override
                public void onVerifyResult(JSONObject result) {
                    H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                }
            });

        }
    }

    /**
     * @functional requestTicket
     * @description 请求TGT和Cookie接口
     * @param url
     */
    @JavascriptInterface
    public void uidTokenCheckIn(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();
        if (inParam != null) {
            PayLogUtil.payLogDevTrace("o_pay_h5_start_request_cookie", inParam.toString());
            PayCticketHelp cticketHelp = new PayCticketHelp();
            // The ticket helper's result is traced, then returned to H5 as is. This handler also
            // sends no reply when the arguments are null.
            cticketHelp.sendTicketRequest(h5Fragment.getActivity(), inParam, (result) -> {
                PayLogUtil.payLogDevTrace("o_pay_h5_request_cookie_result", result.toString());
                callBackToH5(cmd.getCallbackTagName(), result);
            });
        }
    }

    /**
     * @functional openBiometric
     * @description 开启生物识别
     * @param url
     */
    @JavascriptInterface
    public void openBiometric(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();
        PayLogUtil.payLogDevTrace("o_pay_h5_openBiometric", url);

        // The request is traced before the null check, so a trace entry exists even when no
        // arguments are present and nothing is started.
        if (inParam != null) {
        PayBusinessUtil.Companion.openBiometric(h5Fragment.getActivity(), inParam, new ICtripPayVerifyResultCallback() {
            @Override
            public void onVerifyResult(JSONObject result) {
                H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
            }
        });
        }
    }

    /**
     * @functional getBiometryInfo
     * @description 获取手机生物识别状态
     * @param url
     */
    @JavascriptInterface
    public void getBiometryInfo(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        PayLogUtil.payLogDevTrace("o_pay_h5_getBiometryInfo", url);

        // Device infos are fetched asynchronously. Any exception thrown while building the
        // biometric status is answered with an empty JSON object so H5 still gets a reply.
        DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener(){
            @Override
            public void onGetDeviceInfos(CtripPaymentDeviceInfosModel model, boolean isCtripPaymentException) {
                try {
                    checkFingerIdentifyStatus(h5Fragment.getActivity(), model ,cmd.getCallbackTagName());
                } catch (Exception e) {
                    PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo_error", e.getMessage());
                    JSONObject result = new JSONObject();
                    callBackToH5(cmd.getCallbackTagName(), result);
                }
            }
        });
    }

    /**
     * 检查用户是否开启生物识别认证
     * @param activity
     * @param deviceInfos
     * @param callbackName
     */
    private void checkFingerIdentifyStatus(Activity activity, CtripPaymentDeviceInfosModel deviceInfos, String callbackName) {
        if(activity == null){
            return;
        }
        FingerPassUtil.INSTANCE.initDeviceSupportFinger(activity, new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                        JSONObject msg = new JSONObject();
                        try {
                            // hasPermission and supportFaceId are fixed values here and do not
                            // depend on the device. Only supportTouchId and the two GUIDs vary.
                            msg.put("platform", 2); // 2
                            msg.put("supportTouchId", DeviceInfos.Companion.getInstance().isNativeSupportFinger());
                            msg.put("hasPermission", true); // 可以为固定值，true
                            msg.put("supportFaceId", false); //可以为固定值，false
                            msg.put("secretKeyGUID", deviceInfos.getMPayDeviceInformationModel().keyGUID);
                            msg.put("deviceGUID", deviceInfos.getMPayDeviceInformationModel().deviceGUID);
                            PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo", msg.toString());
                        } catch (JSONException e) {
                            PayLogUtil.payLogDevTrace("o_pay_getBiometryInfo_error", e.getMessage());
                        }
                        // Sent even if a put failed, in which case the reply holds only the fields
                        // written before the failure.
                        callBackToH5(callbackName, msg);
            }
        });

    }

    /**
     * @functional deleteBiometryGUID
     * @description 删除设备生物识别信息
     * @param url
     */
    @JavascriptInterface
    public void deleteBiometryGUID(String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();
        // Skipped entirely when there are no arguments, with no reply to H5.
        if (inParam != null) {
            PayBusinessUtil.Companion.deleteBiometryGUID(h5Fragment.getActivity(), inParam, new ICtripPayVerifyResultCallback() {
                @Override
                public void onVerifyResult(JSONObject result) {
                    H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                }
            });
        }
    }

    /**
     * @functional downLoadCFCACer
     * @description 下载CFCA证书
     * @param url
     */
    @JavascriptInterface
    public void downLoadCFCACer(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();
        PayLogUtil.payLogDevTrace("o_pay_h5_downLoadCFCACer", url);
        // The certificate download runs only with arguments and replies through its V2 JSON
        // callback.
        if (inParam != null) {
            HKEApiBusinessUtil.INSTANCE.downloadCertificate(inParam, new IPayCallbackV2() {
                @Override
                public void onCallback(JSONObject result) {
                    H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
                }
            });
        }
    }

    /**
     * @functional signMessage
     * @param url
     */
    @JavascriptInterface
    public void signMessage(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();
        PayLogUtil.payLogDevTrace("o_pay_h5_signMessage", url);
        if (inParam != null) {
            // The lambda stands in for the helper's callback; its result is returned unchanged
            // under the command's tag.
            HKEApiBusinessUtil.INSTANCE.signMessage(inParam, (result) -> {
                H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
            });
        }
    }

    /**
     * @functional getCFCACertInfo
     * @description 获取CFCA证书信息
     * @param url
     */
    @JavascriptInterface
    public void getCFCACertInfo(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        // Needs no arguments; the command is parsed only for its callback tag.
        HKEApiBusinessUtil.INSTANCE.getCertificatesInfo(new IPayCallbackV2() {
            @Override
            public void onCallback(JSONObject result) {
                H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), result);
            }
        });
    }

    /**
     * @functional notifyCFTResult
     * @description 调用方第三方安全支付结果通知
     * @param url
     */
    @JavascriptInterface
    public void notifyCFTResult(final String url) {
        final H5URLCommand cmd = new H5URLCommand(url);
        JSONObject inParam = cmd.getArgumentsDict();

        PayLogUtil.payLogDevTrace("o_pay_h5_notifyCFTResult", url);

        // With arguments present, stored biometry info is saved only when "success" is true. The
        // temporary copy is cleaned in both cases, so a failed or missing result discards it.
        if (inParam != null) {
            if(inParam.optBoolean("success", false)){
                FingerSecurityUtil.saveBiometryInfo();
            }
            FingerSecurityUtil.cleanTempBiometryInfo();
        }
        JSONObject outObj = new JSONObject();
        try {
            // The acknowledgement is always success 1, whatever the input said; it only confirms
            // that the notification was handled.
            outObj.put("success", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackToH5(cmd.getCallbackTagName(), outObj);
    }

    /**
     * @functional 检查指纹识别的状态
     * @description 检测设备是否支持
     * @remark 代替mPayDeviceInformation的获取
     */
    private void checkFingerIdentifyStatus(JSONObject outObj) {
        int checkResult = FINGER_IDENTIFY_DISABLE;
        String deviceInfo = null;
        String wiFiMac = null;
        String imei = null;
        String vendorId = null;
        FingerPass fingerPass = FingerPass.Companion.getInstance(parentActivity);
        if (fingerPass.isFingerPassEnabled(parentActivity)) {
            if (fingerPass.isFingerRegistered(parentActivity)) {
                checkResult = FINGER_IDENTIFY_ENABLE;
                // Prefers the cached device information model. When it or its inner model is null,
                // it falls back to reading the values directly through FingerSecurityUtil.
                if(DeviceInfos.Companion.getInstance().getDeviceInfos() != null && DeviceInfos.Companion.getInstance().getDeviceInfos().getMPayDeviceInformationModel() != null){
                    deviceInfo = DeviceInfos.Companion.getInstance().getDeviceInfos().getMPayDeviceInformationModel().deviceModel;
                    wiFiMac = DeviceInfos.Companion.getInstance().getDeviceInfos().getMPayDeviceInformationModel().wiFiMac;
                    imei = DeviceInfos.Companion.getInstance().getDeviceInfos().getMPayDeviceInformationModel().iMEI;
                }else{
                    deviceInfo = FingerSecurityUtil.getDeviceInfo();
                    wiFiMac = FingerSecurityUtil.getWifiMac(parentActivity);
                    imei = FingerSecurityUtil.getImei(parentActivity);
                }
                // Set to "", so the emptiness check below never writes vendorid.
                vendorId = "";
            } else {
                checkResult = FINGER_NOT_REGISTERED;
            }
        }

        try {
            outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), checkResult);
            // Each optional field is added only when non-empty, so H5 must treat a missing key as
            // unavailable.
            if (!StringUtil.emptyOrNull(vendorId)){
                outObj.put(VENDER_ID, vendorId);
            }
            if (!StringUtil.emptyOrNull(deviceInfo)){
                outObj.put(DEVICE_INFO_KEY, deviceInfo);
            }
            if (!StringUtil.emptyOrNull(wiFiMac)){
                outObj.put(WIFI_MAC_KEY, wiFiMac);
            }
            if (!StringUtil.emptyOrNull(imei)){
                outObj.put(IMEI_KEY, imei);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers asynchronously in most cases. If fingerprint is disabled, or identifyFinger returns
     * false because it could not start, the reply is sent at once with result code 1. Otherwise
     * the listener replies 0 on success, 1 on failure and 2 on cancel.
     */
    private void callFingerIdentify(final JSONObject outObj, final H5URLCommand cmd) {
        FingerPass  fingerPass = FingerPass.Companion.getInstance(parentActivity);
        if (!fingerPass.isFingerPassEnabled(parentActivity)) {
            try {
                outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), 1);
                callBackToH5(cmd.getCallbackTagName(), outObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            if(!fingerPass.identifyFinger(parentActivity, false, new FingerPass.FingerIdentifyListener() {
                @Override
                public void onIdentifySuccess(int requestCode) {
                    try {
                        outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), FINGER_IDENTIFY_SUCCESS);
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), outObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onIdentifyFail(int requestCode) {
                    try {
                        outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), FINGER_IDENTIFY_FAIL);
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), outObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onIdentifyCancel(int requestCode) {
                    try {
                        outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), FINGER_IDENTIFY_CANCEL);
                        H5PayPluginV2.this.callBackToH5(cmd.getCallbackTagName(), outObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This listener path never writes to outObj or replies to H5.
                @Override
                public void onCallPasswordFromFingerDialog() {

                }
            })){
                try {
                    outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), 1);
                    callBackToH5(cmd.getCallbackTagName(), outObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads secretKeyGuid, deviceGuid and privateKey with getString, which throws when a key is
     * missing. Any missing or empty value leaves canRun false and the code at FAIL. The caller
     * sends outObj in its finally block.
     */
    private void saveSecurityItems(final JSONObject outObj, final H5URLCommand cmd) {
        int resultCode = FAIL;
        boolean canRun = false;
        String secretKeyGuid = "";
        String privateKey = "";
        String deviceGuid = "";
        try {
            secretKeyGuid = cmd.getArgumentsDict().getString(DeviceInfoConstant.Companion.getSECRETKEY_GUID_KEY());
            deviceGuid = cmd.getArgumentsDict().getString(DeviceInfoConstant.Companion.getDEVICE_GUID_KEY());
            privateKey = cmd.getArgumentsDict().getString(PRIVATE_KEY_KEY);
            canRun = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canRun = canRun && !StringUtil.emptyOrNull(secretKeyGuid) && !StringUtil.emptyOrNull(deviceGuid)
                && !StringUtil.emptyOrNull(privateKey);

        try {
            // The privateKey argument must also pass RSAUtil.isPublicKeyValid. A false result or
            // an exception keeps FAIL even when all three values are present.
            canRun = RSAUtil.isPublicKeyValid(privateKey) && canRun;
        } catch (Exception e) {
            e.printStackTrace();
            canRun = false;
        }

        if (canRun) {
            try {
                // The IDs are refreshed only after the write succeeds. An IOException from the
                // write skips the refresh and leaves resultCode at FAIL.
                FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(privateKey, secretKeyGuid, deviceGuid);
                FingerprintFacade.INSTANCE.updateFingerprintIds();
                resultCode = SUCCESS;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the "token" argument. A missing or empty token, or an empty encoded result, gives
     * FAIL. For example, {"token":"abc"} with a non-empty encoding gives RSAToken plus result code
     * SUCCESS (0).
     */
    private void getEncodedToken(final JSONObject outObj, final H5URLCommand cmd) {
        int resultCode = FAIL;
        boolean canRun = false;
        String token = "";
        String encodedToken = "";
        try {
            token = cmd.getArgumentsDict().getString(TOKEN_KEY);
            canRun = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        canRun = canRun && !StringUtil.emptyOrNull(token);

        if (canRun) {
            encodedToken = FingerSecurityUtil.getEncodedToken(token);
            resultCode = StringUtil.emptyOrNull(encodedToken) ? FAIL : SUCCESS;
        }

        try {
            // RSAToken is written only on success, so H5 must check the result code before reading
            // it.
            if (resultCode == SUCCESS) {
                outObj.put(RSA_TOKEN_KEY, encodedToken);
            }
            outObj.put(DeviceInfoConstant.Companion.getRESULT_CODE_KEY(), resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void startFingerIdentify(String callbackParam) {
        writeLog(callbackParam);
        final H5URLCommand cmd = new H5URLCommand(callbackParam);
        final JSONObject outObj = new JSONObject();

        // Stays 0 when businessType is missing or not an int. 0 matches no case below, so no reply
        // is ever sent for such a command.
        int businessType = 0;
        try {
            businessType = cmd.getArgumentsDict().getInt(BUSINESS_TYPE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Written before dispatch, so every branch's reply carries platform 2 and the echoed
            // businessType alongside its own result fields.
            outObj.put(PLATFORM_KEY, PLATFORM_VALUE);
            outObj.put(BUSINESS_TYPE_KEY, businessType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (businessType) {
            // Runs synchronously. The finally block guarantees a reply even if the status check
            // throws, possibly with only platform and businessType set.
            case BUSINESS_TYPE_CHECK_FINGER_IDENTIFY_STATUS:
                try {
                    checkFingerIdentifyStatus(outObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callBackToH5(cmd.getCallbackTagName(), outObj);
                }
                break;
            case BUSINESS_TYPE_START_FINGER_IDENTIFY:
                // callFingerIdentify sends its own reply, at once or from the finger listener, so
                // nothing is sent here.
                this.callFingerIdentify(outObj, cmd);
                break;
            case BUSINESS_TYPE_SAVE_SECURITY_ITEMS:
                // File writes run on the IO thread, so this reply is delivered from that thread
                // via finally, after saveSecurityItems has set the result code.
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveSecurityItems(outObj, cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            callBackToH5(cmd.getCallbackTagName(), outObj);
                        }
                    }
                });
                break;
            case BUSINESS_TYPE_GET_ENCODED_TOKEN:
                // Token signing also runs on the IO thread and replies in finally, so a thrown
                // exception still returns platform, businessType and whatever was written before
                // it.
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getEncodedToken(outObj, cmd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            callBackToH5(cmd.getCallbackTagName(), outObj);
                        }
                    }
                });
                break;
            case BUSINESS_TYPE_GET_GUID:
                // The GUID is filled in only after device infos arrive asynchronously.
                // PayDeviceUtil.getGuid receives the model and the exception flag and writes its
                // fields into the shared outObj before the reply.
                DeviceInfos.Companion.getInstance().handlerGetDeviceInfos(new DeviceInfos.GetDeviceInfosListener(){
                    @Override
                    public void onGetDeviceInfos(CtripPaymentDeviceInfosModel model, boolean isCtripPaymentException) {
                        PayDeviceUtil.INSTANCE.getGuid(outObj, model, isCtripPaymentException);
                        callBackToH5(cmd.getCallbackTagName(), outObj);
                    }
                });
                break;
        }

    }
}
