/*
 * Holds the static entry points that BusUtil finds by their BusMethod uri and calls with the
 * context and the caller's params array. Arguments are read by position and mostly checked with
 * instanceof. When they do not match, a fallback such as null, false or an error string is
 * returned. Several uris are retired and only write an o_pay_deprecated_method log. The others
 * either forward to a payCommon or paymentVerify bus name or call pay components such as
 * CtripPayInit, CtripPayTask, PayParamParser, RefundManager and ThirdPayController.
 */
package ctrip.android.pay.view.bus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.annotation.BusMethod;
import ctrip.android.pay.foundation.init.CtripPayConfig;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.openapi.CtripPayTask;
import ctrip.android.pay.paybase.utils.uri.IPayUriConfig;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.android.pay.refund.RefundManager;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.interpolator.AliPayInterpolator;
import ctrip.android.pay.thirdpay.ThirdPayController;
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO;
import ctrip.android.pay.view.component.PayParamParser;
import ctrip.android.pay.view.sdk.ordinarypay.CtripPayConfigImpl;
import ctrip.business.pay.ThirdPayResultCallback;

import org.json.JSONObject;

public class PaymentBusProxy {

    /**
     * Returns null whatever the params are.
     */
    @BusMethod(uri = "payment/ExecCommand")
    public static Object execCommand(Context context, Object... params) {

        if(params != null && params.length > 0) {
        }

        return null;
    }

    /**
     * Like execCommand, returns null for any input.
     */
    @BusMethod(uri = "payment/walletExecCommand")
    public static Object walletExecCommand(Context context, Object... params) {

        if(params != null && params.length > 0) {
        }

        return null;
    }

    @BusMethod(uri = "payment/hybridBusinessJob")
    public static Object hybridBusinessJob(Context context, Object... params) {
        // Returns whatever the payCommon/hybridBusinessJob bus handler gives for this context.
        return Bus.callData(context, "payCommon/hybridBusinessJob");
    }

    @BusMethod(uri = "payment/H5PayPlugin")
    public static Object h5PayPlugin(Context context, Object... params) {
        // Each H5 and camera plugin uri here passes the context and params unchanged to the
        // payCommon name with the same suffix and returns that handler's result.
        return Bus.callData(context, "payCommon/H5PayPlugin", params);
    }

    @BusMethod(uri = "payment/H5PayPluginV2")
    public static Object h5PayPluginV2(Context context, Object... params) {
        return Bus.callData(context, "payCommon/H5PayPluginV2", params);
    }

    @BusMethod(uri = "payment/CustomCameraPluginV2")
    public static Object customCameraPluginV2(Context context, Object... params) {
        return Bus.callData(context, "payCommon/CustomCameraPluginV2", params);
    }

    @BusMethod(uri = "payment/CustomCameraPlugin")
    public static Object customCameraPlugin(Context context, Object... params) {
        return Bus.callData(context, "payCommon/CustomCameraPlugin", params);
    }

    @BusMethod(uri = "payment/updatingDepositCard")
    public static Object updatingDepositCard(Context context, Object... params) {
        // This uri is retired: it logs its own uri and returns null.
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/updatingDepositCard", null, 2);
        return null;
    }

    @BusMethod(uri = "payment/startTestActivity")
    public static Object startTestActivity(Context context, Object... params) {
        // Opens the developer settings screen only when Env.isTestEnv or Env.isBaolei is true and
        // the context is an Activity. The screen's class is named by string. Any failure, such as
        // that class not being in the package, is logged, and null is returned in every case.
        if(Env.isTestEnv() || Env.isBaolei()) {
            // open test activity for developer, only open in test env
            try {
                Intent intent = new Intent();
                if(context instanceof Activity) {
                    intent.setClassName(context.getPackageName(),
                            "ctrip.android.pay.view.test.SettingCtripPayTestActivity");
                    context.startActivity(intent);
                }
            } catch (Throwable t) {
                PayLogUtil.logExceptionWithDevTrace(t, "o_pay_start_payTestActivity_fail");
            }
        }
        return null;
    }


    @BusMethod(uri = "payment/initCtripPay")
    public static ICtripPay initCtripPay(Context context, Object... params) {
        // Only a two-element params with a Bundle first and a non-null second gets the failure
        // toast and deprecation log. Every path returns null.
        if(params.length == 2 && params[0] != null && params[1] != null) {
            if((params[0] instanceof Bundle)) {
                Bundle bundle = (Bundle) params[0];

                CommonUtil.showToast("提交支付失败，请联系客服（P15）");
                PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/initCtripPay", null, 2);

            }
        }
        return null;
    }

    @BusMethod(uri = "payment/initCtripPay2")
    public static void initCtripPay2(Context context, Object... params) {
        // Same check, toast and log as initCtripPay, but with no result.
        if(params.length == 2 && params[0] != null && params[1] != null) {
            if((params[0] instanceof Bundle)) {
                Bundle bundle = (Bundle) params[0];

                CommonUtil.showToast("提交支付失败，请联系客服（P15）");
                PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/initCtripPay2", null, 2);

            }
        }
    }


    /**
     * 极简支付
     */
    @BusMethod(uri = "payment/initFastPay")
    public static ICtripPay initFastPay(Context context, Object... params) {
        try {
            // Only logs the retired uri and returns null. If logging throws, its message is shown
            // as a toast.
            PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/initFastPay", null, 2);
        } catch (Throwable e) {
            CommonUtil.showToast(e.getMessage());
        }
        return null;
    }

    @BusMethod(uri = "payment/buildThirdPay")
    public static void buildThirdPay(Context context, Object... args) {
        // args: the third-pay JSON (ThirdPaymentVO) and an optional ThirdPayResultCallback;
        // context must be a CtripBaseActivity.
        if (args != null && args.length >= 2 && args[0] instanceof String) {
            ThirdPaymentVO vo = null;
            try {
                // If the JSON cannot be parsed, vo stays null and the controller below is still
                // created with it.
                vo = com.alibaba.fastjson.JSON.parseObject((String) args[0], ThirdPaymentVO.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A second arg of any other type means the third-party pay runs with no result
            // callback.
            ThirdPayResultCallback callback = args[1] instanceof ThirdPayResultCallback ? (ThirdPayResultCallback) args[1] : null;
            ThirdPayController.newInstance((CtripBaseActivity) context, vo, callback);
        }
    }

    /**
     * Opens a pay page over the activity (CtripServerManager.goNext, which BaseLibInit routes
     * here): args are the page class, its cache bean, the exchange model (its extra data goes
     * along), the source fragment and the activity.
     */
    @BusMethod(uri = "payment/goNext")
    public static void goNext(Context context, Object... args) {
        // Needs at least five args, with a Class first and a FragmentActivity fifth; otherwise
        // nothing happens. The page is named by its class name and is shown through the activity's
        // support fragment manager without animation. A cache bean or exchange model of the wrong
        // type is passed on as null, and so is the extra bundle when there is no model.
        if (args != null && args.length >= 5 && args[0] instanceof Class && args[4] instanceof FragmentActivity) {
            CtripBussinessExchangeModel model = args[2] instanceof CtripBussinessExchangeModel ? (CtripBussinessExchangeModel) args[2] : null;
            PayHandle.goNextFragmentWithoutAnimation(((FragmentActivity) args[4]).getSupportFragmentManager(),
                    ((Class<?>) args[0]).getName(), args[1] instanceof CacheBean ? (CacheBean) args[1] : null,
                    model == null ? null : model.getExtraBundle());
        }
    }

    @BusMethod(uri = "payment/verifyPayParam")
    public static String verifyPayParam(Context context, Object... args) {
        // "" when the H5/CRN pay params are valid, else the error to show.
        if (args != null && args.length >= 3 && args[0] instanceof JSONObject && args[1] instanceof JSONObject && args[2] instanceof String) {
            String verifyString = PayParamParser.verifyPayParam((JSONObject) args[0], (JSONObject) args[1], (String) args[2]);
            // A null from the parser means the params are valid and becomes "", so callers can
            // compare against an empty string instead of checking for null.
            return verifyString == null ? "" : verifyString;
        }
        // Any missing or mistyped argument gives this fixed message without calling the parser.
        return "Pay Param Error";
    }

    @BusMethod(uri = "payment/buildPayBundle")
    public static Bundle buildPayBundle(Context context, Object... args) {
        if (args != null && args.length >= 3) {
            // Each of the three slots that is not a JSONObject is passed as null. Fewer than three
            // args returns null without calling the parser.
            return PayParamParser.buildPayBundle(
                    args[0] instanceof JSONObject ? (JSONObject) args[0] : null,
                    args[1] instanceof JSONObject ? (JSONObject) args[1] : null,
                    args[2] instanceof JSONObject ? (JSONObject) args[2] : null);
        }
        return null;
    }

    @BusMethod(uri = "payment/showRefund")
    public static void showRefund(Context context, Object... params) {
        //显示退款列表
        if(params != null && params.length > 0 && params[0] instanceof String) {
            // Opens the refund list for the string in the first param; any other input does
            // nothing.
            RefundManager.INSTANCE.goRefundPage(context, (String) params[0]);
        }
    }

    @BusMethod(uri = "payment/db/getDatabaseHandler")
    public static Object getDatabaseHandler(Context context, Object... params) {
        // Retired: it logs the uri and returns null instead of a handler.
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/db/getDatabaseHandler", null, 2);
        return null;
    }

    @BusMethod(uri = "payment/db/doAfterDBReady")
    public static void doAfterDBReady(Context context, Object... params) {
        // Only logs that it was called.
        PayLogUtil.payLogDevTrace("o_pay_call_doAfterDBReady" , "doAfterDBReady");
    }

    @BusMethod(uri = "payment/showPasswordControl")
    public static void showPasswordControl(Context context, Object... params) {
        // Forwards to paymentVerify/showPasswordControl and drops that handler's result.
        Bus.callData(context, "paymentVerify/showPasswordControl", params);
    }

    @BusMethod(uri = "payment/isDeviceSupportFinger")
    public static boolean isDeviceSupportFinger(Context context, Object... params) {
        // The fingerprint check needs a CtripBaseActivity. Any other context shows the Pay-2000
        // toast and reports no support.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2000)");
            return false;
        }
        return FingerPassUtil.INSTANCE.isDeviceSupportFinger(context);
    }


    @BusMethod(uri = "payment/verifyFastPayParam")
    public static String verifyFastPayParam(Context context, Object... params) {
        //1 验证极简支付入参
        if (params != null && params.length > 0 && params[0] instanceof JSONObject) {
            // Any JSONObject passes, without its contents being read. The call logs the retired
            // uri and returns the empty success string.
            PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/verifyFastPayParam", null, 2);
            return "";
        }
        return "Pay FastParam Error";
    }


    @BusMethod(uri = "payment/payAgreementSigned")
    public static void payAgreementSigned(Context context, Object... params) {
        // Only shows a toast for a wrong context or writes a deprecation log; nothing else happens
        // for either case.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2001)");
        } else {
            PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "payment/payAgreementSigned", null, 2);
        }

    }


    @BusMethod(uri = "payment/goFinishPayActivity")
    public static void goFinishPayActivity(Context context, Object... params) {
        // A wrong context shows the toast. A correct context with no String first param does
        // nothing.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2000)");
        } else if((params != null && params.length > 0) && params[0] != null && params[0] instanceof String) {
            PayUtil.goFinishPayActivity((CtripBaseActivity) context, (String) params[0]);
        }

    }

    @BusMethod(uri = "payment/init")
    public static void init(Context mContext, Object... params) {
        // Runs only for an Application context with non-null params. params[0] is read without a
        // length check, so the app id must be present. A non-String app id skips init.
        if(mContext != null && (mContext instanceof Application) && params != null) {
            Object appId = params[0];
            if(appId instanceof String) {
                // Slots 1 to 4, when present, must be Strings or the cast throws. They are, in
                // order, the WeChat app id, the Alipay scheme, the wallet scheme and the Douyin app
                // id; a missing wallet scheme takes the head of the Alipay scheme.
                String weChatAppid = params.length >= 2 ? (String) params[1] : "";
                String aliScheme = params.length >= 3 ? (String) params[2] : "";

                // This value takes a separate init path that passes a fixed block code, country id
                // and secret in place of the schemes and the Douyin app id.
                if (((String) params[0]).equals("99999999")) {
                    String countryId = "ctrip";
                    String YHSSecret = "YOUR_SECRET_KEY";   //YHS 密钥
                    String blockCode = "ctripalipay";        //型号

                    CtripPayInit.INSTANCE.init((Application)mContext, (String) params[0], weChatAppid, blockCode, countryId, YHSSecret);

                } else {
                    String uniWalletScheme = params.length >= 4 ? (String) params[3] : aliScheme.split("://")[0];
                    String dyAppid = params.length >= 5 ? (String) params[4] : "";
                    CtripPayInit.INSTANCE.init((Application)mContext, (String)params[0], weChatAppid, aliScheme, uniWalletScheme, dyAppid);

                }

            }
        }
    }
    @BusMethod(uri = "payment/alipay")
    public static void alipay(Context context, Object... params) {
        // Needs a response listener, a request view model and a FragmentActivity, in that order.
        // Otherwise it returns without starting the Alipay flow.
        if(params == null || params.length < 3 || !(params[0] instanceof ThirdPayResponseListener) || !(params[1] instanceof ThirdPayRequestViewModel) || !(params[2] instanceof FragmentActivity) ) {
            return;
        }
        //简单服务兼容
        new AliPayInterpolator((ThirdPayResponseListener) params[0], (ThirdPayRequestViewModel) params[1], (FragmentActivity) params[2], false).goAliPayForSimpleCounter();
    }

    @BusMethod(uri = "payment/getCtripPayConfigImpl")
    public static CtripPayConfig getCtripPayConfigImpl(Context context, Object... params) {
        IPayUriConfig uriImpl = null;
        // When CtripPayInit has no URI manager, the config is built with a null uri
        // implementation, and the trace records whether that happened.
        PayUriManager pm = CtripPayInit.INSTANCE.getUriManager();
        if (pm != null) {
            uriImpl = pm.getImpl();
        }
        PayLogUtil.payLogDevTrace("o_pay_get_uriImpl", "isEmpty:"+ (uriImpl==null));
        // A new config object is created on every call.
        CtripPayConfigImpl configImpl = new CtripPayConfigImpl(uriImpl);

        return configImpl;
    }

    @BusMethod(uri = "payment/getCtripPayVersion")
    public static String getCtripPayVersion(Context context, Object... params) {
        return CtripPayInit.INSTANCE.getINNER_VERSION();
    }

    @BusMethod(uri = "payment/callOrdinaryPay")
    public static boolean  callOrdinaryPay(Context context, Object... params) {
        // Needs an Activity context and at least two params: a String, then an IPayCallback.
        // Otherwise it logs a failure trace and returns false without creating a pay task.
        if(context == null || !(context instanceof Activity) || params == null || params.length <= 1 || !(params[0] instanceof String) || !(params[1] instanceof IPayCallback)){
            String tag = "o_pay_callOrdinaryPay_faild";
            PayLogUtil.payLogDevTrace(tag);
            return false;
        }
        CtripPayTask task = new CtripPayTask((Activity)context);

        // Returns ordinaryPay's own boolean for the String and callback.
        return task.ordinaryPay((String)params[0], (IPayCallback)params[1]);

    }

    @BusMethod(uri = "payment/callFastPay")
    public static Object callFastPay(Context context, Object... params) {
        if(context == null || !(context instanceof Activity) || params == null || params.length <= 1 || !(params[0] instanceof String) || !(params[1] instanceof IPayCallback)){
            String tag = "o_pay_callFastPay_faild";
            PayLogUtil.payLogDevTrace(tag);
            // Same checks as callOrdinaryPay. This false is boxed because the return type is
            // Object, and a valid call returns whatever fastPay returns.
            return false;
        }
        CtripPayTask task = new CtripPayTask((Activity)context);

        return task.fastPay((String)params[0], (IPayCallback)params[1]);
    }

    @BusMethod(uri = "payment/sendSOTPPipeRequest")
    public static SenderResultModel sendSOTPPipeRequest(Context context, Object... params) {
        // Always returns null, whatever the params.
        return null;
    }

}
