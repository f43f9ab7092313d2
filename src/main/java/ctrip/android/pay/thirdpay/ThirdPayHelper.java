/*
 * Static entry points for the third-party payment flow. Three launch methods store the
 * IPayController in a global holder, start their activity and pass the controller's class name
 * under "CLASS_NAME". The request methods forward a ThirdPaymentVO unchanged to the list-search,
 * submit and result-query HTTP singletons. go2RiskControlPage resets the risk sub-type held by the
 * payment and shows the risk-control fragment wired to the given callback.
 */
package ctrip.android.pay.thirdpay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.risk.IExcuteBlockProcess;
import ctrip.android.pay.business.risk.RiskControlFragment;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum;
import ctrip.android.pay.http.model.PaymentListSearchResponse;
import ctrip.android.pay.http.model.QueryPayResultResponse;
import ctrip.android.pay.http.model.SubmitPaymentResponse;
import ctrip.android.pay.http.service.PayThirdListSearchHttp;
import ctrip.android.pay.http.service.PayThirdPaySubmitHttp;
import ctrip.android.pay.http.service.PaymentQueryHttp;
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO;
import ctrip.android.pay.view.viewmodel.ThirdRiskControlModel;

import ctrip.android.pay.foundation.controller.IPayController;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.data.RNGlobalDataController;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity;
import ctrip.android.pay.view.sdk.thirdpay.ThirdPayActivity2;
import ctrip.android.pay.view.sdk.thirdpay.UnionPayActivity;

/**
 * 第三方支付工具类
 */
public final class ThirdPayHelper {
    /**
     * System error toast with the given code after the "P" in the parentheses.
     */
    public static void toastSysError(String code) {
        // String.format renders a null code as the text "null".
        CommonUtil.showToast(String.format("\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5(P%s)", code));
    }

    /**
     * Opens the risk-control (SMS) page for the payment's risk model, reset to not yet passed; does
     * nothing without one.
     */
    public static void go2RiskControlPage(FragmentActivity activity, IExcuteBlockProcess process, ThirdPaymentVO paymentVO) {
        // Returns quietly when any input is missing, and the process callback is then never
        // invoked.
        if (activity == null || paymentVO == null || paymentVO.riskControl == null) {
            return;
        }
        ThirdRiskControlModel riskControl = paymentVO.riskControl;
        // subtypeInfo is the object held by paymentVO, not a copy, so the resets below change the
        // payment's own state. It and requestInfo must be non-null, because only riskControl is
        // checked above.
        RiskSubtypeInfo subtypeInfo = riskControl.subtypeInfo;
        subtypeInfo.risk_PayType = BasicPayTypeEnum.Third;
        // Clears the outcome and inputs of any earlier verification, so the fragment starts
        // unverified with no code, reference id or bound card.
        subtypeInfo.riskCtrlPassed = false;
        subtypeInfo.verifyCodeFromInput = "";
        subtypeInfo.referenceID = "";
        subtypeInfo.bindCardInformationModel = null;
        // Copies the payment's current payToken into the request the fragment will submit.
        riskControl.requestInfo.payToken = paymentVO.payToken;
        RiskControlFragment fragment = new RiskControlFragment();
        // The callback, request and sub-type are all set before the fragment is added, so they are
        // in place when it is shown.
        fragment.setmExcuteBlockProcess(process);
        fragment.setRiskSubmitRequestInfo(riskControl.requestInfo);
        fragment.setSubType(subtypeInfo);
        // The class name doubles as the fragment tag.
        CtripFragmentExchangeController.addFragment(activity.getSupportFragmentManager(), fragment, RiskControlFragment.class.getName());
    }

    /** Pay way list search of the payment; fills its result code and third pay info. */
    public static void requestPayInfo(Activity activity, ThirdPaymentVO paymentVO, PayHttpCallback<PaymentListSearchResponse> callback) {
        PayThirdListSearchHttp.INSTANCE.sendRequest(activity, paymentVO, callback);
    }

    public static void requestPayment(FragmentActivity activity, ThirdPaymentVO paymentVO, PayHttpCallback<SubmitPaymentResponse> callback) {
        PayThirdPaySubmitHttp.INSTANCE.sendSubmit(activity, paymentVO, callback);
    }

    public static void queryPayResult(ThirdPaymentVO paymentVO, PayHttpCallback<QueryPayResultResponse> callback) {
        PaymentQueryHttp.INSTANCE.queryPayResult(paymentVO, callback);
    }

    /**
     * 第三方支付接口V1
     */
    public static void startThirdPayActivity(Activity context, IPayController iPayController) {
        if (context == null || iPayController == null) return;
        // The controller goes into the holder before startActivity, so it is stored before the
        // activity starts.
        GlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, ThirdPayActivity.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }

    //RN
    public static void startThirdPayActivity2(Activity context, IPayController iPayController) {
        if (context == null || iPayController == null) return;
        // Uses RNGlobalDataController instead of the GlobalDataController that the other two
        // launchers share.
        RNGlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, ThirdPayActivity2.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }

    //银联云闪付
    public static void startUnionPayActivity(Activity context, IPayController iPayController) {
        if (context == null || iPayController == null) return;

        GlobalDataController.putPayController(iPayController);
        Intent intent = new Intent(context, UnionPayActivity.class);
        intent.putExtra("CLASS_NAME", iPayController.getClass().getName());
        context.startActivity(intent);
    }
}
