/*
 * Static entry points for a third-party payment flow, with no state of their own. doPayment parses
 * the payment JSON into a ThirdPaymentVO and hands it, with the result callback, to
 * ThirdPayController. The request, submit and query methods forward that same VO to singleton HTTP
 * services, with results coming back through the PayHttpCallback. The start methods put the
 * controller into GlobalDataController first and then launch an activity that is passed only the
 * controller's class name. go2RiskControlPage resets the risk-control data held inside the VO and
 * shows RiskControlFragment over the given activity.
 */
package ctrip.android.payv2.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.activity.CRNPayActivity;
import ctrip.android.pay.business.listener.ICRNThirdPayInterpolator;
import ctrip.android.pay.business.risk.IExcuteBlockProcess;
import ctrip.android.pay.business.risk.RiskControlFragment;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.controller.IPayController;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.PayDataStore;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.payv2.http.model.PaymentListSearchResponse;
import ctrip.android.payv2.http.model.QueryPayResultResponse;
import ctrip.android.payv2.http.model.SubmitPaymentResponse;
import ctrip.android.payv2.http.service.PayThirdListSearchHttp;
import ctrip.android.payv2.http.service.PayThirdPaySubmitHttp;
import ctrip.android.payv2.http.service.PaymentQueryHttp;
import ctrip.android.payv2.thirdpay.viewmodel.ThirdPaymentVO;
import ctrip.android.payv2.view.sdk.thirdpay.CRNPayActivityProxy;
import ctrip.android.payv2.view.sdk.thirdpay.ThirdPayActivity;
import ctrip.android.payv2.view.sdk.thirdpay.ThirdPayActivity2;
import ctrip.android.payv2.view.sdk.thirdpay.UnionPayActivity;
import ctrip.android.payv2.view.viewmodel.ThirdRiskControlModel;
import ctrip.business.pay.ThirdPayResultCallback;

public final class ThirdPayHelper {
    public static void doPayment(CtripBaseActivity ctripBaseActivity, String paymentJson, ThirdPayResultCallback thirdPayResultCallback) {
        // If the JSON cannot be parsed, asModel returns null and the controller is created with a
        // null model.
        ThirdPayController.newInstance(ctripBaseActivity, asModel(paymentJson), thirdPayResultCallback);
    }

    public static void toastSysError(String errorCode) {
        // The error code goes into the parentheses after a literal P, so code "42" is shown as
        // "(P42)" at the end of the message.
        CommonUtil.showToast(String.format("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5(P%s)", errorCode));
    }

    public static void go2RiskControlPage(FragmentActivity fragmentActivity, IExcuteBlockProcess iExcuteBlockProcess, ThirdPaymentVO thirdPaymentVO) {
        // Does nothing when there is no VO or no riskControl. Otherwise it expects riskControl to
        // carry non-null subtypeInfo and requestInfo.
        if (thirdPaymentVO != null && thirdPaymentVO.riskControl != null) {
            ThirdRiskControlModel thirdRiskControlModel = thirdPaymentVO.riskControl;
            RiskSubtypeInfo riskSubtypeInfo = thirdRiskControlModel.subtypeInfo;
            // The subtype object is changed in place, so these resets are kept in the VO. Each new
            // attempt starts as unpassed, with empty verify code and reference ID and no
            // bound-card data.
            riskSubtypeInfo.risk_PayType = BasicPayTypeEnum.Third;
            riskSubtypeInfo.riskCtrlPassed = false;
            riskSubtypeInfo.verifyCodeFromInput = "";
            riskSubtypeInfo.referenceID = "";
            riskSubtypeInfo.bindCardInformationModel = null;
            // The risk request is sent with the payment's current token, which is copied in each
            // time the page is opened.
            thirdRiskControlModel.requestInfo.payToken = thirdPaymentVO.payToken;
            RiskControlFragment riskControlFragment = new RiskControlFragment();
            riskControlFragment.setmExcuteBlockProcess(iExcuteBlockProcess);
            riskControlFragment.setRiskSubmitRequestInfo(thirdRiskControlModel.requestInfo);
            riskControlFragment.setSubType(riskSubtypeInfo);
            // The fragment is added under its class name as the tag.
            CtripFragmentExchangeController.addFragment(fragmentActivity.getSupportFragmentManager(), riskControlFragment, RiskControlFragment.class.getName());
        }
    }

    public static void requestPayInfo(Context context, ThirdPaymentVO thirdPaymentVO, PayHttpCallback<PaymentListSearchResponse> payHttpCallback) {
        PayThirdListSearchHttp.INSTANCE.sendRequest(context, thirdPaymentVO, payHttpCallback);
    }

    public static void requestPayment(FragmentActivity fragmentActivity, ThirdPaymentVO thirdPaymentVO, PayHttpCallback<SubmitPaymentResponse> payHttpCallback) {
        PayThirdPaySubmitHttp.INSTANCE.sendSubmit(fragmentActivity, thirdPaymentVO, payHttpCallback);
    }

    public static void queryPayResult(ThirdPaymentVO thirdPaymentVO, PayHttpCallback<QueryPayResultResponse> payHttpCallback) {
        PaymentQueryHttp.INSTANCE.queryPayResult(thirdPaymentVO, payHttpCallback);
    }

    public static void startThirdPayActivity(Activity activity, IPayController iPayController) {
        // A null activity or controller is silently ignored and nothing is launched.
        if (!(activity == null || iPayController == null)) {
            // The controller is registered before startActivity, so it is already in place when
            // the launched activity starts. Only its class name travels in the intent.
            GlobalDataController.putPayController(iPayController);
            Intent intent = new Intent(activity, ThirdPayActivity.class);
            intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
            activity.startActivity(intent);
        }
    }

    public static void startThirdPayActivity2(Activity activity, IPayController iPayController) {
        if (!(activity == null || iPayController == null)) {
            GlobalDataController.putPayController(iPayController);
            Intent intent = new Intent(activity, ThirdPayActivity2.class);
            intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
            activity.startActivity(intent);
        }
    }

    /**
     * Variant for the CRN interpolator. It launches CRNPayActivity and also stores a new
     * CRNPayActivityProxy in PayDataStore, keyed by the proxy's class name. That key is passed as
     * ACTIVITY_CLASS_NAME next to the interpolator's CLASS_NAME.
     */
    public static void startThirdPayActivity(Activity activity, ICRNThirdPayInterpolator iCRNThirdPayInterpolator) {
        if (activity != null && iCRNThirdPayInterpolator != null) {
            GlobalDataController.putPayController(iCRNThirdPayInterpolator);
            Intent intent = new Intent(activity, CRNPayActivity.class);
            CRNPayActivityProxy activityProxy = new CRNPayActivityProxy();
            PayDataStore.putValue(activityProxy.getClass().getName(), activityProxy);
            intent.putExtra("ACTIVITY_CLASS_NAME", activityProxy.getClass().getName());
            intent.putExtra("CLASS_NAME", iCRNThirdPayInterpolator.getClass().getName());
            activity.startActivity(intent);
        }
    }

    public static void startUnionPayActivity(Activity activity, IPayController iPayController) {
        if (!(activity == null || iPayController == null)) {
            GlobalDataController.putPayController(iPayController);
            Intent intent = new Intent(activity, UnionPayActivity.class);
            intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
            activity.startActivity(intent);
        }
    }

    private static ThirdPaymentVO asModel(String paymentJson) {
        try {
            // Any Throwable from fastjson is caught, including one caused by malformed or null
            // input. The stack trace is printed and null is returned instead of propagating.
            return JSON.parseObject(paymentJson, ThirdPaymentVO.class);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
