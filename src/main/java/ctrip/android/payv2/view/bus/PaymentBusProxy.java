/*
 * Static handlers, each tagged with a BusMethod uri, that BusUtil scans and calls with the
 * caller's Context and the bus argument array. Most handlers check the argument count and runtime
 * types, cast the arguments, and pass them to a payment component (ordinary pay task, SOTP
 * clients, refund, parameter parser, init, third-party pay interpolators) or re-route them to
 * another bus name through Bus.callData. When arguments don't match, many handlers return null, an
 * empty value or an error string instead of throwing. Several require the Context to be a
 * CtripBaseActivity or an Application.
 */
package ctrip.android.payv2.view.bus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelpay.PayResp;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.db.DatabaseHandler;
import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.pagedata.H5PipeCachebean;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.bus.Bus;
import ctrip.android.pay.business.db.PaymentDatabaseHandler;
import ctrip.android.pay.business.initpay.FastPayEntryModel;
import ctrip.android.pay.business.initpay.FastPayInit;
import ctrip.android.pay.business.initpay.ICtripPay;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.openapi.IPayCallback;
import ctrip.android.pay.business.server.PayBusinessSOTPClient;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.annotation.BusMethod;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.init.CtripPayConfig;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.server.BusinessPayment;
import ctrip.android.pay.foundation.server.BusinessPaymentWallet;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.paybase.utils.uri.IPayUriConfig;
import ctrip.android.pay.paybase.utils.uri.PayUriManager;
import ctrip.android.payv2.R;
import ctrip.android.payv2.openapi.CtripPayTask;
import ctrip.android.payv2.refund.RefundManager;
import ctrip.android.payv2.sender.sotp.PaymentSOTPClient;
import ctrip.android.payv2.thirdpay.ThirdPayHelper;
import ctrip.android.payv2.view.PayFastCRNUtil;
import ctrip.android.payv2.view.PayUtil;
import ctrip.android.payv2.view.component.PayParamParser;
import ctrip.android.payv2.view.interpolator.AliPayInterpolator;
import ctrip.android.payv2.view.interpolator.ThirdPayInterpolator;
import ctrip.android.payv2.view.interpolator.ThirdPayInterpolator2;
import ctrip.android.payv2.view.sdk.CtripOrdinaryPay;
import ctrip.android.payv2.view.sdk.ordinarypay.CtripPayConfigImpl;
import ctrip.android.payv2.view.sdk.ordinarypay.H5OrdinaryPayUrl;
import ctrip.android.payv2.view.test.SettingCtripPayTestActivity;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.comm.SOTPClient;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.business.payv2.IOnReundCallback;
import ctrip.business.payv2.bus.initpay.ICtripPayCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBusProxy {
    /**
     * Expects args[0] to be the order JSON string and args[1] an IPayCallback; with fewer than two
     * args nothing starts. The callback is wrapped so the result can be enriched before the caller
     * sees it, and the call always returns null.
     */
    @BusMethod(uri = "paymentv2/newService")
    public static Object newService(final Context context, Object... args) {
        if (args != null && args.length >= 2) {
            final String payOrder = (String) args[0];
            final IPayCallback callback = (IPayCallback) args[1];
            PayLogUtil.payLogDevTrace("o_pay_start_paymentv2");
            IPayCallback paymetV2CallBack = new IPayCallback() {
                @Override
                public void onCallback(String callBackResult) {
                    if (null != callback) {
                        try {
                            // optInt falls back to 0, so an order without a caller field is never
                            // treated as hybrid; for {"caller":2}, the result goes through
                            // handleHybirdResult.
                            if (2 == new JSONObject(payOrder).optInt("caller", 0)){
                                callBackResult = handleHybirdResult(callBackResult);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Still called when the order JSON fails to parse, in which case the raw
                        // result is passed through.
                        callback.onCallback(callBackResult);
                    }
                }
            };

            CtripPayTask ordinaryPay;

            // Throws ClassCastException when context is not a CtripBaseActivity.
            ordinaryPay = new CtripPayTask((CtripBaseActivity) context);
            ordinaryPay.ordinaryPay(payOrder, paymetV2CallBack);
        }
        return null;
    }

    /**
     * Parses the result as a JSON object, starting from an empty one when it is null or empty, and
     * adds sback, eback, fromUrl, rback and finish from H5OrdinaryPayUrl. If the input is not
     * JSON, for example "ok", the constructor throws and "ok" is returned unchanged.
     */
    public static String handleHybirdResult(String callBackResult) {
        try {
            JSONObject json;
            if(!TextUtils.isEmpty(callBackResult)){
                json = new JSONObject(callBackResult);
            }else {
                json = new JSONObject();
            }
            json.put("sback",H5OrdinaryPayUrl.INSTANCE.getSback());
            json.put("eback",H5OrdinaryPayUrl.INSTANCE.getEback());
            json.put("fromUrl",H5OrdinaryPayUrl.INSTANCE.getFrom());
            json.put("rback",H5OrdinaryPayUrl.INSTANCE.getRback());
            json.put("finish",H5OrdinaryPayUrl.INSTANCE.getFinish());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return callBackResult;
        }
    }

    /**
     * Takes the first arg as a BusinessRequestEntity, or null when there are none, and returns
     * BusinessPayment's result.
     */
    @BusMethod(uri = "payment/ExecCommand")
    public static Object execCommand(Context context, Object... args) {
        BusinessRequestEntity obj = null;
        if (args != null && args.length > 0) {
            obj = (BusinessRequestEntity) args[0];
        }
        return BusinessPayment.INSTANCE.execCommand(obj);
    }

    /**
     * Same argument handling as execCommand, but sent to the wallet service.
     */
    @BusMethod(uri = "payment/walletExecCommand")
    public static Object walletExecCommand(Context context, Object... args) {
        BusinessRequestEntity obj = null;
        if (args != null && args.length > 0) {
            obj = (BusinessRequestEntity) args[0];
        }
        return BusinessPaymentWallet.INSTANCE.execCommand(obj);
    }

    /**
     * Forwards to payCommon without passing on the incoming args.
     */
    @BusMethod(uri = "paymentv2/hybridBusinessJob")
    public static Object hybridBusinessJob(Context context, Object... args) {
        return Bus.callData(context, "payCommon/hybridBusinessJob");
    }

    @BusMethod(uri = "payment/H5PayPlugin")
    public static Object h5PayPlugin(Context context, Object... args) {
        return Bus.callData(context, "payCommon/H5PayPlugin", args);
    }

    @BusMethod(uri = "payment/H5PayPluginV2")
    public static Object h5PayPluginV2(Context context, Object... args) {
        return Bus.callData(context, "payCommon/H5PayPluginV2", args);
    }

    @BusMethod(uri = "payment/CustomCameraPluginV2")
    public static Object customCameraPluginV2(Context context, Object... args) {
        return Bus.callData(context, "payCommon/CustomCameraPluginV2", args);
    }

    @BusMethod(uri = "payment/CustomCameraPlugin")
    public static Object customCameraPlugin(Context context, Object... args) {
        return Bus.callData(context, "payCommon/CustomCameraPlugin", args);
    }

    /**
     * Ignores args, starts a bank data search with a null argument and returns null.
     */
    @BusMethod(uri = "payment/updatingDepositCard")
    public static Object updatingDepositCard(Context context, Object... args) {
        PayBusinessSOTPClient.INSTANCE.sendGetBankDataSearch(null);
        return null;
    }

    @BusMethod(uri = "payment/startTestActivity")
    public static Object startTestActivity(Context context, Object... args) {
        // Outside the test and Baolei environments this does nothing.
        if (Env.isTestEnv() || Env.isBaolei()) {
            Intent intent = new Intent();
            intent.setClass(context, SettingCtripPayTestActivity.class);
            context.startActivity(intent);
        }
        return null;
    }

    @BusMethod(uri = "payment/getWPGServiceList")
    public static String[] getWPGServiceList(Context context, Object... args) {
        return context.getResources().getStringArray(R.array.pay_wpg_services);
    }

    @BusMethod(uri = "payment/initCtripPay")
    public static ICtripPay initCtripPay(Context context, Object... args) {
        // Needs exactly two non-null args, a Bundle and an ICtripPayCallBack; any other shape
        // returns null.
        if (args.length == 2 && args[0] != null && args[1] != null) {
            if (args[0] instanceof Bundle && args[1] instanceof ICtripPayCallBack) {
                return CtripOrdinaryPay.initPay((Bundle) args[0], (ICtripPayCallBack) args[1]);
            }
        }
        return null;
    }

    @BusMethod(uri = "payment/initCtripPay2")
    public static void initCtripPay2(Context context, Object... args) {
        // Same checks as initCtripPay, but the created pay object is discarded.
        if (args.length == 2 && args[0] != null && args[1] != null) {
            if (args[0] instanceof Bundle && args[1] instanceof ICtripPayCallBack) {
                CtripOrdinaryPay.initPay((Bundle) args[0], (ICtripPayCallBack) args[1]);
            }
        }
    }

    /**
     * Builds an entry model from args and asks payFast/initFastPayWithEntry, with a null context,
     * for the pay object. Results that are not ICtripPay become null, and any Throwable shows its
     * message as a toast and also returns null.
     */
    @BusMethod(uri = "payment/initFastPay")
    public static ICtripPay initFastPay(Context context, Object... args) {
        FastPayEntryModel entryModel = FastPayInit.INSTANCE.getFastPayEntryModel(args);
        if (entryModel != null) {
            try {
                Object result = Bus.callData(null, "payFast/initFastPayWithEntry", entryModel);
                if (result != null && result instanceof ICtripPay) {
                    return (ICtripPay) result;
                }else {
                    return null;
                }
            } catch (Throwable throwable) {
                CommonUtil.showToast(throwable.getMessage());
            }
        }
        return null;
    }

    @BusMethod(uri = "paymentv2/buildThirdPay")
    public static void buildThirdPay(Context context, Object... args) {
        // args[0] must be the String pay data; a non-matching args[1] leaves the callback null
        // instead of skipping the payment. context is cast to CtripBaseActivity.
        if (args != null && args.length >= 2) {
            Object args0 = args[0];
            Object args1 = args[1];

            if (args0 instanceof String) {
                final String payData = (String) args0;
                ThirdPayResultCallback callback = null;
                if (args1 instanceof ThirdPayResultCallback) {
                    callback = ((ThirdPayResultCallback) args1);
                }
                ThirdPayHelper.doPayment((CtripBaseActivity) context, payData, callback);
            }
        }
    }

    @BusMethod(uri = "payment/showRefund")
    public static void showRefund(Context context, Object... args) {
        // The order id in args[0] is required; the refund callback in args[1] is optional and null
        // otherwise.
        if (args != null && args.length > 0 && args[0] instanceof String) {
            String orderID = ((String) args[0]);
            IOnReundCallback callback = null;
            if (args.length > 1 && args[1] instanceof IOnReundCallback) {
                callback = (IOnReundCallback) args[1];
            }
            RefundManager.INSTANCE.goRefundPage(context, orderID, callback);

        }
    }

    @BusMethod(uri = "payment/db/getDatabaseHandler")
    public static DatabaseHandler getDatabaseHandler(Context context, Object... args) {
        PayLogUtil.payLogDevTrace("o_pay_call_getDatabaseHandler", "getDatabaseHandler");
        return PaymentDatabaseHandler.getInstance();
    }

    /**
     * Only records a trace; no other work happens here.
     */
    @BusMethod(uri = "payment/db/doAfterDBReady")
    public static void doAfterDBReady(Context context, Object... args) {
        PayLogUtil.payLogDevTrace("o_pay_call_doAfterDBReady", "doAfterDBReady");
    }

    @BusMethod(uri = "payment/sendSOTPPipeRequest")
    public static SenderResultModel sendSOTPPipeRequest(Context context, Object... args) {

        // Runs only with exactly six args in this order and with these types; the Integer is
        // unboxed into payCostModel. Any mismatch returns null without sending.
        if (args != null && args.length == 6 && args[0] instanceof H5PipeCachebean && args[1] instanceof String && args[2] instanceof Integer && args[3] instanceof String && args[4] instanceof String && args[5] instanceof SOTPClient.SOTPCallback) {
            H5PipeCachebean cachebean = (H5PipeCachebean) args[0];
            String actionKey = (String) args[1];
            int payCostModel = (Integer) args[2];
            String paymentCacheKey = (String) args[3];
            String orderJson = (String) args[4];
            SOTPClient.SOTPCallback callback = (SOTPClient.SOTPCallback) args[5];
            return PaymentSOTPClient.INSTANCE.sendGetH5PayServiceMap(cachebean, actionKey, payCostModel, paymentCacheKey, orderJson, callback);
        }
        return null;
    }

    @BusMethod(uri = "payment/verifyPayParam")
    public static String verifyPayParam(Context context, Object... args) {
        if (args != null && args.length >= 3 && args[0] instanceof JSONObject && args[1] instanceof JSONObject && args[2] instanceof String) {
            String verifyString = "";
            verifyString = PayParamParser.verifyPayParam((JSONObject) args[0], (JSONObject) args[1], (String) args[2]);
            // A null result from the parser becomes "", so callers always get a non-null string,
            // and "Pay Param Error" when the args don't match.
            return verifyString == null ? "" : verifyString;
        }
        return "Pay Param Error";
    }

    @BusMethod(uri = "payment/buildPayBundle")
    public static Bundle buildPayBundle(Context context, Object... args) {
        // Needs at least three args; each slot that is not a JSONObject is passed as null instead
        // of failing. With fewer args the result is null.
        if (args != null && args.length >= 3) {

            return PayParamParser.buildPayBundle(
                    (args[0] != null && args[0] instanceof JSONObject) ? (JSONObject) args[0] : null,
                    (args[1] != null && args[1] instanceof JSONObject) ? (JSONObject) args[1] : null,
                    (args[2] != null && args[2] instanceof JSONObject) ? (JSONObject) args[2] : null);
        }
        return null;
    }

    @BusMethod(uri = "payment/isDeviceSupportFinger")
    public static boolean isDeviceSupportFinger(Context context, Object... args) {
        // Non-activity contexts get a toast tagged Pay-2000 and false.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2000)");
            return false;
        }
        return FingerPassUtil.INSTANCE.isDeviceSupportFinger(context);
    }

    @BusMethod(uri = "payment/verifyFastPayParam")
    public static String verifyFastPayParam(Context context, Object... args) {
        if (args != null && args.length > 0 && args[0] instanceof JSONObject) {

            String verifyString = PayFastCRNUtil.verifyFastPayParam((JSONObject) args[0]);
            return verifyString == null ? "" : verifyString;
        }
        return "Pay FastParam Error";
    }

    @BusMethod(uri = "payment/payAgreementSigned")
    public static void payAgreementSigned(Context context, Object... args) {
        // Non-activity contexts get a toast tagged Pay-2001 and no forwarding.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2001)");
            return;
        }
        Bus.callData(context, "payLight/agreementSign", args);
    }

    @BusMethod(uri = "payment/goFinishPayActivity")
    public static void goFinishPayActivity(Context context, Object... args) {
        // Same guard and Pay-2000 tag as isDeviceSupportFinger; after it, args[0] must be a
        // String.
        if (!(context instanceof CtripBaseActivity)) {
            CommonUtil.showToast("系统繁忙,请稍后重试(Pay-2000)");
            return;
        }
        if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
            PayUtil.goFinishPayActivity(((CtripBaseActivity) context), ((String) args[0]));
        }
    }

    @BusMethod(uri = "payment/init")
    public static void init(Context context, Object... args) {
        // Runs only when context is an Application and args[0] is a String; args[1], if present,
        // is the channel code, defaulting to "".
        if (context != null && context instanceof Application && args != null && args[0] instanceof String) {
            String channelCode = "";
            if (args.length >= 2) {
                channelCode = (String) args[1];
            }

            String extraCode = "";
            if (args.length >= 1) {
                // This exact args[0] value fixes extraCode to "ctripalipay" and ignores args[2];
                // for ("A", "ch", "x") the result is channel "ch" and extra "x".
                if (((String) args[0]).equals("99999999")) {
                    extraCode = "ctripalipay";
                } else if (args.length >= 3) {
                    extraCode = (String) args[2];
                }
            }
            CtripPayInit.INSTANCE.init((Application) context, (String) args[0], channelCode, extraCode);
        }
    }

    @BusMethod(uri = "payment/alipay")
    public static void alipay(Context context, Object... args) {
        // Needs a listener, a request view model and a FragmentActivity in that order; the
        // interpolator is built with false and started for the simple counter.
        if (args != null && args.length >= 3 && args[0] instanceof ThirdPayResponseListener && args[1] instanceof ThirdPayRequestViewModel && args[2] instanceof FragmentActivity) {
            AliPayInterpolator aliPayInterpolator = new AliPayInterpolator((ThirdPayResponseListener) args[0], (ThirdPayRequestViewModel) args[1], (FragmentActivity) args[2], false);
            aliPayInterpolator.goAliPayForSimpleCounter();
        }
    }

    @BusMethod(uri = "payment/getCtripPayConfigImpl")
    public static CtripPayConfig getCtripPayConfigImpl(Context context, Object... args) {
        // Stays null when no uri manager exists; the config is still created, wrapping null, and
        // the trace records which case happened.
        IPayUriConfig uriImpl = null;
        PayUriManager uriManager = CtripPayInit.INSTANCE.getUriManager();
        if (uriManager != null) {
            uriImpl = uriManager.getImpl();
        }
        PayLogUtil.payLogDevTrace("o_pay_get_uriImpl", "isEmpty:" + (uriImpl == null));
        return new CtripPayConfigImpl(uriImpl);
    }

    @BusMethod(uri = "payment/getCtripPayVersion")
    public static String getCtripPayVersion(Context context, Object... args) {
        return CtripPayInit.INSTANCE.getINNER_VERSION();
    }

    @BusMethod(uri = "paymentv2/overlayPage")
    public static void regularPay(Context context, Object... args) {
        // More than two args are required before the call is forwarded to the CRN pay UI plugin.
        if (null != args && args.length > 2) {
            Bus.callData(context, "payCommon/CRNPayUIPlugin", args);
        }
    }

    @BusMethod(uri = "paymentv2/wechatResult")
    public static String getWechatResult(Context context, Object... args) {
        if (args.length == 1 && args[0] instanceof PayResp) {
            PayResp payResp = (PayResp) args[0];
            // 5: WeChat pay response type
            if (payResp.getType() == 5) {
                // extData carries the class name of the interpolator that started the payment; the
                // controller registered under that name receives the response. Any exception, such
                // as a missing controller, is only printed, and the method always returns null.
                String className = payResp.extData;
                try {
                    if (ThirdPayInterpolator.class.getName().equals(className)) {
                        ThirdPayInterpolator wxPayInterpolator = (ThirdPayInterpolator) GlobalDataController.getPayController(className);
                        wxPayInterpolator.handleResponse(payResp);
                    } else if (ThirdPayInterpolator2.class.getName().equals(className)) {
                        ThirdPayInterpolator2 wxPayInterpolator = (ThirdPayInterpolator2) GlobalDataController.getPayController(className);
                        wxPayInterpolator.handleResponse(payResp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Empty body: the uri still resolves, so the call returns null instead of going down the
     * not-found path.
     */
    @BusMethod(uri = "payment/logout_handle_records")
    public static void clearWebLogout(Context context, Object... args) {

    }
}
