/*
 * Runs one third-party app payment for a host activity and reports a single status to a
 * ThirdPayResultCallback. newInstance picks error checks by whether payToken is set and hands the
 * controller to ThirdPayHelper.startThirdPayActivity. execute then runs those checks, fetches
 * payment info, parses the order into the shared ThirdPaymentVO, checks that the brand's app is
 * installed and submits the payment. A successful submit launches the app through an Invoker that
 * answers back to onResult, and risk-control codes route through risk pages whose
 * IExcuteBlockProcess resubmits or cancels. onResult clears the PayThirdUtil flags, sends the
 * order id and status as JSON, and closes the activity.
 */
package ctrip.android.pay.thirdpay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.android.pay.business.initpay.model.PayOrderInfo;
import ctrip.android.pay.business.listener.ThirdPayResponseListener;
import ctrip.android.pay.business.risk.IExcuteBlockProcess;
import ctrip.android.pay.business.utils.LogTraceUtil;
import ctrip.android.pay.business.utils.PayCheckUtil;
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo;
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.server.enumModel.BasicOperateTypeEnum;
import ctrip.android.pay.foundation.server.enumModel.BasicUseTypeEnum;
import ctrip.android.pay.foundation.server.model.MyAccountInformationModel;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PackageUtils;
import ctrip.android.pay.foundation.util.PayAmountUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.ThirdPayUtils;
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel;
import ctrip.android.pay.http.model.OrderInfo;
import ctrip.android.pay.http.model.PaymentListSearchResponse;
import ctrip.android.pay.http.model.QueryPayResultResponse;
import ctrip.android.pay.http.model.SubmitPaymentResponse;
import ctrip.android.pay.third.PayThirdUtil;
import ctrip.android.pay.thirdpay.check.AppInstallErrorCheck;
import ctrip.android.pay.thirdpay.check.ErrorHandled;
import ctrip.android.pay.thirdpay.check.IErrorCheck;
import ctrip.android.pay.thirdpay.check.ParamsErrorCheck;
import ctrip.android.pay.thirdpay.check.UnifiedErrorCheck;
import ctrip.android.pay.thirdpay.invoker.Invoker;
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO;
import ctrip.android.pay.view.PayUtil;
import ctrip.android.pay.view.utils.PayHalfScreenUtilKt;
import ctrip.common.view.dialog.CtripBaseDialogFragmentV2;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.pay.ThirdPayResultCallback;
import ctrip.foundation.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方支付执行控制器
 */
public final class ThirdPayController implements IThirdPayBaseController, ThirdPayResponseListener {
    /**
     * Fragment tag for the risk-control error dialog opened by showRiskPrompt.
     */
    public static final String TAG_PROMPT_RISK = "tag.prompt.risk";
    /**
     * Tag for every "提交中..." progress dialog this controller opens, from execute, queryPayResult
     * and requestPaymentWithLoading.
     */
    public static final String TAG_THIRD_PAY = "tag.third.pay";
    /**
     * Set to true only after a successful submit has passed the request to the Invoker; read
     * through isInvokedApp.
     */
    public boolean invokedApp;
    /**
     * Turned on by buildConstructType for the brand IDs "OGP_Alipay" and "EB_MobileAlipay", or by
     * setAliPay; read by getAliPay.
     */
    public boolean isAliPay = false;
    /**
     * The progress dialog currently in use; each showProcess call replaces it, and
     * dismissProgressBar closes whichever one is current.
     */
    private CtripBaseDialogFragmentV2 dialog;
    /**
     * Held weakly so the controller does not keep a finished activity alive; it stays null until
     * execute runs, which is why finishActivity checks it for null.
     */
    private WeakReference<CtripBaseActivity> activityRef;
    /**
     * Receives the final status; when it is null, onResult only closes the activity.
     */
    private ThirdPayResultCallback callback;
    /**
     * Shared state of the payment: the parsers below write order fields into it, and both HTTP
     * callbacks branch on its resultCode instead of on the response body.
     */
    private ThirdPaymentVO paymentInfo;
    /**
     * Filled by the constructor and run in insertion order by execute; the first check that fails
     * stops the payment.
     */
    private List<IErrorCheck> errorChecks = new ArrayList<>();
    /**
     * Passed to every risk page this controller opens: passing verification resubmits the payment,
     * and backing out reports status 2 as a cancel.
     */
    private IExcuteBlockProcess process = new IExcuteBlockProcess() {
        @Override
        public void excuteBlockProcess(RiskSubtypeInfo info) {
            requestPaymentWithLoading();
        }

        @Override
        public void backFromRiskCtrl() {
            onResult(2, "");
        }
    };
    /**
     * Handles the payment-info fetch started in execute. Every branch except the one that reaches
     * requestPaymentWithLoading ends in cancelCallBackAndFinish. The progress dialog opened by
     * execute stays up on that path and is reused by the submit.
     */
    private PayHttpCallback<PaymentListSearchResponse> fetchPayInfoCallback = new PayHttpCallback<PaymentListSearchResponse>() {
        @Override
        public void onSucceed(PaymentListSearchResponse response) {

            // 100000 continues the flow, -1 gets a fixed toast, and any other code shows the
            // server's head message.
            switch (paymentInfo.resultCode) {
                case 100000:
                    // A payment-way token is required before any order parsing; without one the
                    // payment cancels with system error 6101.
                    if (paymentInfo.thirdInfo == null
                            || StringUtil.emptyOrNull(paymentInfo.thirdInfo.paymentWayToken)) {
                        ThirdPayHelper.toastSysError("6101");
                        cancelCallBackAndFinish();
                        break;
                    }
                    //解析orderInfo
                    if (parseOrderInfo(response.orderInfo)) {
                        // parseOrderInfo returns true on failure, so this branch is the error
                        // path.
                        CommonUtil.showToast("服务器未响应，请稍后再试");
                        cancelCallBackAndFinish();
                        break;
                    }
                    //判断App是否已安装
                    if (isInstall()) {
                        requestPaymentWithLoading();
                    } else {
                        // isInstall returns false for any brand ID other than the four it knows,
                        // so an unknown brand also ends here with error 6102.
                        ErrorHandled.INSTANCE.toastParamsError("6102");
                        cancelCallBackAndFinish();
                    }
                    break;
                case -1:
                    CommonUtil.showToast("服务器未响应，请稍后再试");
                    cancelCallBackAndFinish();
                    break;
                default:
                    // Falls back to an empty toast when the response or its head is missing.
                    CommonUtil.showToast(response != null && response.head != null ? response.head.message : "");
                    cancelCallBackAndFinish();
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
            // Shows a toast only when there is an exception message; the payment is cancelled
            // either way.
            if (e != null && e.exception != null) {
                CommonUtil.showToast(e.exception.getMessage());
            }
            cancelCallBackAndFinish();
        }
    };

    /**
     * Private: callers go through newInstance, which keeps no reference to the new controller.
     */
    private ThirdPayController(CtripBaseActivity activity, ThirdPaymentVO vo, ThirdPayResultCallback callback) {
        this.paymentInfo = vo;
        this.callback = callback;
        // With no payment data this reports a cancel at once; activityRef is still null here, so
        // no activity is finished and startThirdPayActivity is never reached.
        if (vo == null) {
            ThirdPayHelper.toastSysError("1");
            cancelCallBackAndFinish();
            return;
        }
        // An empty payToken selects the non-unified flow: orderId is taken from oid, the parameter
        // and app-install checks apply, and onResult reports the id under "orderId". A payToken
        // selects the unified flow with a single check and the key "oid".
        if (StringUtil.emptyOrNull(vo.payToken)) {
            vo.isUnified = false;
            vo.orderId = vo.oid;
            //初始化错误校验
            initErrorChecks();
        } else {
            vo.isUnified = true;
            initUnifiedErrorChecks();
        }

        ThirdPayHelper.startThirdPayActivity(activity, this);
    }

    private void initErrorChecks() {
        errorChecks.add(new ParamsErrorCheck(paymentInfo));
        // The install check is told only whether payType equals 1.
        errorChecks.add(new AppInstallErrorCheck(paymentInfo.payType == 1));
    }

    private void initUnifiedErrorChecks() {
        errorChecks.add(new UnifiedErrorCheck(paymentInfo));
    }

    /**
     * 入口方法： 创建一个ThirdPayController
     *
     * @param activity
     * @param vo
     * @param callback
     */
    public static void newInstance(CtripBaseActivity activity, ThirdPaymentVO vo, ThirdPayResultCallback callback) {
        new ThirdPayController(activity, vo, callback);
    }

    @Override
    public void execute(CtripBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        if (paymentInfo == null) {
            cancelCallBackAndFinish();
            return;
        }
        // Checks run in the order the constructor added them. The first failure shows its own
        // error and ends the payment with status 2, so later checks never run.
        for (IErrorCheck errorCheck : errorChecks) {
            if (errorCheck.checkIsError()) {
                errorCheck.handleError();
                cancelCallBackAndFinish();
                return;
            }
        }
        // Opened before the fetch so it covers the whole fetch-and-submit sequence; the submit
        // callback or cancelCallBackAndFinish closes it.
        dialog = PayUtil.showProcess(activityRef.get(), TAG_THIRD_PAY, false, "提交中...");
        ThirdPayHelper.requestPayInfo(activity, paymentInfo, fetchPayInfoCallback);
    }

    /** Nothing more to start: execute runs the whole payment (Java does not take the interface's defaults). */
    @Override
    public void goPay() {
        goThirdPay();
    }

    @Override
    public void goThirdPay() {
    }

    //dismissProgressBar
    private void dismissProgressBar() {
        // Null if no progress dialog has been shown yet, for example when the constructor cancels
        // or an error check fails.
        if (dialog != null) {
            dialog.dismissSelf();
        }
    }

    /**
     * 展示风控提示
     *
     * @param message
     */
    private void showRiskPrompt(String message) {
        // Confirming the dialog opens the risk control page with process, so the flow then
        // continues through excuteBlockProcess or backFromRiskCtrl.
        AlertUtils.showErrorInfo(activityRef.get(), message, "确定",
                TAG_PROMPT_RISK, new CtripDialogHandleEvent() {
                    @Override
                    public void callBack() {
                        ThirdPayHelper.go2RiskControlPage((FragmentActivity) activityRef.get(), process, paymentInfo);
                    }
                });
    }

    /**
     * 拉起支付方收银台的结果
     *
     * @param status  结果码，3 会按 2 回传
     * @param message 提示信息
     */
    @Override
    public void onResult(Integer status, String message) {

        // Both third-pay flags are cleared first, including on the path with no callback.
        PayThirdUtil.setIS_FROM_THIRD_PAY(false);
        PayThirdUtil.setHAS_THIRD_PAY_RESP(false);

        if (callback == null) {
            finishActivity();
            return;
        }
        // Example: onResult(3, msg) delivers status 2, the same code cancelCallBackAndFinish uses.
        if (status == 3) {
            status = 2;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Example: the unified flow with orderId 1234 and status 0 sends
            // {"oid":1234,"resultCode":0}. The non-unified flow uses the key "orderId". Without
            // paymentInfo only resultCode is sent.
            if (paymentInfo != null) {
                if (paymentInfo.isUnified) {
                    jsonObject.put("oid", paymentInfo.orderId);
                } else {
                    jsonObject.put("orderId", paymentInfo.orderId);
                }
            }
            jsonObject.put("resultCode", status);
        } catch (JSONException e) {
            // A JSON failure is logged, and the callback still gets whatever was put before it.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_third_pay_build_callback_json_error");
            e.printStackTrace();
        }
        callback.onResult(status, jsonObject.toString());
        // Runs after the callback; finishActivity skips an activity that is already finishing.
        finishActivity();
    }

    @Override
    public void queryPayResult() {
        // Unlike execute, this reads activityRef without setting it, so execute must have run
        // first.
        dialog = PayUtil.showProcess(activityRef.get(), TAG_THIRD_PAY, false, "提交中...");
        // A successful query reports 0 without reading the response; a failed one reports 2.
        ThirdPayHelper.queryPayResult(paymentInfo, new QueryPayResultCallback());
    }

    /**
     * 请求支付
     */
    private void requestPaymentWithLoading() {
        // The request is sent before the dialog check, and a dialog still on screen, such as the
        // one from execute, is kept instead of a second being opened.
        ThirdPayHelper.requestPayment(activityRef.get(), paymentInfo, new SubmitPaymentCallback());
        if (dialog == null || !dialog.isAdded()) {
            dialog = PayUtil.showProcess(activityRef.get(), TAG_THIRD_PAY, false, "提交中...");
        }
    }

    /**
     * 微信未安装检测 支付宝未安装检测
     */
    private boolean isInstall() {
        // Matching ignores case, and a null brandId matches nothing, so it returns false.
        if ("OGP_WechatScanCode".equalsIgnoreCase(paymentInfo.thirdInfo.brandId) || "WechatScanCode".equalsIgnoreCase(paymentInfo.thirdInfo.brandId)) {
            return ThirdPayUtils.INSTANCE.isWXpayInstalled();
        } else if ("EB_MobileAlipay".equalsIgnoreCase(paymentInfo.thirdInfo.brandId) || "OGP_Alipay".equalsIgnoreCase(paymentInfo.thirdInfo.brandId)) {
            return PackageUtils.isAlipayLocalInstalled();
        }
        return false;
    }

    /**
     * 解析orderInfo，将订单信息写入paymentInfo；解析失败返回true
     */
    private boolean parseOrderInfo(OrderInfo orderInfo) {
        // Returns true on failure: a null orderInfo or an unusable payOrderInfo string stops here.
        if (orderInfo == null) {
            // 解析失败
            return true;
        }
        //获取orderInfo数据
        String payOrderInfo = orderInfo.payOrderInfo;
        // Order matters: payOrderInfoParser writes its fields first, then the lines below
        // overwrite useEType, orderAmount, currency and orderDesc. When parsing succeeds, those
        // four always come from the top-level orderInfo.
        if (payOrderInfoParser(payOrderInfo)) {
            return true;
        }
        paymentInfo.useEType = orderInfo.payType;
        // Converted with formatY2F, the same way the parser converts the nested amount.
        paymentInfo.orderAmount = PayAmountUtils.INSTANCE.formatY2F(orderInfo.orderAmount);
        paymentInfo.currency = orderInfo.orderCurrency;
        paymentInfo.orderDesc = orderInfo.orderTitle;
        return false;
    }

    private boolean payOrderInfoParser(String payOrderInfo) {
        // A null or empty string is logged as payInfoNull with blank ids and reported as a
        // failure.
        if (TextUtils.isEmpty(payOrderInfo)) {
            PayCheckUtil.logTracePayOrdinary("payInfoNull", "",
                    "", "");
            return true;
        }
        // Built only to carry ids into the log calls below; nothing in it is copied back into
        // paymentInfo.
        PayOrderCommModel payOrderCommModel = new PayOrderCommModel();
        payOrderCommModel.setOrderId(paymentInfo.orderId);
        payOrderCommModel.setRequestId(paymentInfo.requestId);
        payOrderCommModel.setPayToken(paymentInfo.payToken);
        payOrderCommModel.setMerchantId(paymentInfo.merchantId);
        try {
            PayOrderInfo payOrderInfoModel = JSON.parseObject(payOrderInfo, PayOrderInfo.class);
            // A JSON with no order section is a failure. Past this check, anything that throws is
            // caught below and the method still returns false.
            if (payOrderInfoModel == null || payOrderInfoModel.order == null) {
                PayCheckUtil.logTracePayOrdinary("payOrderInfoNull",
                        payOrderCommModel.getRequestId(),
                        payOrderCommModel.getOrderId() + "",
                        payOrderCommModel.getMerchantId());
                return true;
            }
            try {
                // A non-numeric order id is logged, and the orderId already in paymentInfo is
                // kept.
                paymentInfo.orderId = Long.parseLong(payOrderInfoModel.order.orderId);
            } catch (NumberFormatException e) {
                PayCheckUtil.logTracePayOrdinary("orderIDParseError",
                        payOrderCommModel.getRequestId(),
                        payOrderCommModel.getOrderId() + "",
                        payOrderCommModel.getMerchantId());
                e.printStackTrace();
            }
            paymentInfo.orderDesc = payOrderInfoModel.order.orderTitle;
            paymentInfo.orderAmount = PayAmountUtils.INSTANCE.formatY2F(payOrderInfoModel.order.orderAmount);
            paymentInfo.currency = payOrderInfoModel.order.orderCurrency;

            if (payOrderInfoModel.merchant != null) {
                try {
                    // As with orderId, a bad busType is logged and the earlier value stays;
                    // without a merchant section busType is untouched.
                    paymentInfo.busType = Integer.parseInt(payOrderInfoModel.merchant.busType);
                } catch (NumberFormatException e) {
                    PayCheckUtil.logTracePayOrdinary("BuzTypeParseError",
                            payOrderCommModel.getRequestId(),
                            payOrderCommModel.getOrderId() + "",
                            payOrderCommModel.getMerchantId());
                    e.printStackTrace();
                }
            }
            paymentInfo.payee = payOrderInfoModel.paymentType.payee;
            // payType is a bit set. Example: 6 (bits 4 and 2) ORs 1 into subUseEType, stores 6 as
            // payDealType and sets useEType to Guarantee. A payType of 1 leaves subUseEType alone
            // and sets Pay.
            if ((payOrderInfoModel.paymentType.payType & 4) == 4) {
                paymentInfo.subUseEType |= 1;
            }
            paymentInfo.payDealType = payOrderInfoModel.paymentType.payType;
            if ((payOrderInfoModel.paymentType.payType & 2) == 2) {
                paymentInfo.useEType = BasicUseTypeEnum.Guarantee.getValue();
            } else {
                paymentInfo.useEType = BasicUseTypeEnum.Pay.getValue();
            }
            // paySourceType 2 gives Update; 1 and any other value give Add.
            switch (payOrderInfoModel.paymentType.paySourceType) {
                case 1:
                    paymentInfo.operateType = BasicOperateTypeEnum.Add;
                    break;
                case 2:
                    paymentInfo.operateType = BasicOperateTypeEnum.Update;
                    break;
                default:
                    paymentInfo.operateType = BasicOperateTypeEnum.Add;
            }
            if (payOrderInfoModel.payExtend != null) {
                paymentInfo.myAccountinfo = getMyAccountinfo(payOrderInfoModel.payExtend.myAccountinfo);
                try {
                    // A missing or non-numeric preAuthCategory makes parseInt throw
                    // NumberFormatException, which is ignored, leaving category unchanged.
                    paymentInfo.category = Integer.parseInt(payOrderInfoModel.payExtend.preAuthCategory);
                } catch (NumberFormatException ignored) {
                }
                paymentInfo.extendJson = payOrderInfoModel.payExtend.thirdPayExtendJson;
            }
        } catch (Throwable e) {
            // Any other throwable raised while reading the parsed model is logged with the order
            // ids. The method still returns false, so the flow goes on with whatever fields were
            // set.
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_ordinary_payOrderInfoParseError", payOrderCommModel.getOrderId(),
                    payOrderCommModel.getRequestId(), payOrderCommModel.getMerchantId());
        }
        return false;
    }

    private MyAccountInformationModel getMyAccountinfo(AccountInfo accountinfo) {
        // With a payExtend but no account info, this null overwrites any earlier myAccountinfo.
        if (accountinfo == null) {
            return null;
        }
        MyAccountInformationModel myAccount = new MyAccountInformationModel();
        // Only the name and the id card number and type are copied.
        myAccount.name = accountinfo.name;
        myAccount.idNum = accountinfo.idCardNumber;
        myAccount.idType = accountinfo.idCardType;
        return myAccount;

    }

    /**
     * 以取消结果回调并关闭进度框
     */
    private void cancelCallBackAndFinish() {
        // Status 2 is the cancel code; the dialog is closed only after the callback has run and
        // finishActivity has been called.
        onResult(2, "");
        dismissProgressBar();
    }


    @Override
    public boolean getAliPay() {
        return isAliPay;
    }

    @Override
    public boolean isInvokedApp() {
        return invokedApp;
    }

    @Override
    public void setAliPay(boolean isAliPay) {
        this.isAliPay = isAliPay;
    }

    private void invokeApp(ThirdPayRequestViewModel thirdPayRequestViewModel, String brandId) {
        // The controller registers itself as the response listener, so the Invoker's responses
        // come back through onResult.
        Invoker.Companion.createBuilder().setConstructType(buildConstructType(brandId))
                .setContext(activityRef.get()).setIsShowToast(true)
                .setrequestModel(thirdPayRequestViewModel).setResponseListener(this)
                .build().invoke();

    }

    /**
     * 按品牌选择调起方式
     */
    private int buildConstructType(String brandId) {
        // The starting value 3 is kept only by the two Alipay brand IDs, which also set isAliPay.
        // The two scan-code brands give 4, and any other brand gives 0. Example: "EB_MobileAlipay"
        // returns 3 with isAliPay true. A null brandId makes the String switch throw
        // NullPointerException.
        int constructType = 3;
        switch (brandId) {
            case "OGP_WechatScanCode":
            case "WechatScanCode":
                constructType = 4;
                break;
            case "OGP_Alipay":
            case "EB_MobileAlipay":
                isAliPay = true;
                break;
            default:
                constructType = 0;
                break;
        }
        return constructType;
    }

    /**
     * 关闭
     */
    private void finishActivity() {
        // Skipped when execute has not run, the activity has been collected, or it is already
        // finishing.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            activityRef.get().finishCurrentActivity();
        }
    }

    @Override
    public boolean isAliPayAuthorization() {
        // This controller always answers false.
        return false;
    }

    /**
     * Handles the request made in queryPayResult; it never inspects the response.
     */
    class QueryPayResultCallback implements PayHttpCallback<QueryPayResultResponse> {

        @Override
        public void onSucceed(QueryPayResultResponse response) {
            dismissProgressBar();
            onResult(0, "");
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
            cancelCallBackAndFinish();
        }
    }

    /**
     * Handles the submit sent by requestPaymentWithLoading, again branching on
     * paymentInfo.resultCode.
     */
    class SubmitPaymentCallback implements PayHttpCallback<SubmitPaymentResponse> {

        @Override
        public void onSucceed(SubmitPaymentResponse response) {
            // Dismissed before every branch, so the risk page or the invoked app appears without
            // the progress dialog.
            dismissProgressBar();
            switch (paymentInfo.resultCode) {
                case 100000:
                    // The pay URL and sub-channel go into the request model, and invokedApp is set
                    // only after invoke() returns.
                    String payUrl = paymentInfo.thirdInfo.payUrl;
                    LogTraceViewModel logTraceViewModel = new LogTraceViewModel(paymentInfo.orderId, paymentInfo.requestId, paymentInfo.busType, paymentInfo.merchantId, paymentInfo.payToken);
                    ThirdPayRequestViewModel thirdPayRequestViewModel = new ThirdPayRequestViewModel(logTraceViewModel);
                    thirdPayRequestViewModel.setJumpUrl(payUrl);
                    thirdPayRequestViewModel.setUrlType(paymentInfo.thirdInfo.aliPaySubChannel);
                    ThirdPayController.this.invokeApp(thirdPayRequestViewModel, paymentInfo.thirdInfo.brandId);
                    ThirdPayController.this.invokedApp = true;
                    break;
                // 66 opens the risk page with process, and the flow later resubmits or cancels
                // from there; no result is sent here.
                case 66:
                    // 跳转风控页面
                    PayOrderCommModel orderModel = new PayOrderCommModel();
                    orderModel.setOrderId(paymentInfo.orderId);
                    orderModel.setPayToken(paymentInfo.payToken);
                    orderModel.setMerchantId(paymentInfo.merchantId);
                    orderModel.setRequestId(paymentInfo.requestId);
                    PayHalfScreenUtilKt.go2RiskPage((FragmentActivity) activityRef.get(), process, paymentInfo.riskVerifyViewModel, "", "", LogTraceUtil.getLogTraceViewModel(paymentInfo.orderId, paymentInfo.requestId, paymentInfo.busType, paymentInfo.merchantId, paymentInfo.payToken), orderModel, 0);
                    if (response != null && response.head != null) {
                        CommonUtil.showToast(response.head.message);
                    }
                    break;
                // 4 is reported as success (0) without launching any app.
                case 4:
                    onResult(0, "");
                    break;
                default:
                    if (response != null && response.head != null) {
                        CommonUtil.showToast(response.head.message);
                    }
                    cancelCallBackAndFinish();
                    break;
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
            dismissProgressBar();
            // 17 with an exception message shows the risk prompt, whose confirm button leads to
            // the risk page, and 16 goes to the risk control page at once; neither sends a result
            // here. Any other code shows a toast and cancels.
            if (paymentInfo.resultCode == 17 && e != null) {
                if (e.exception != null) {
                    showRiskPrompt(e.exception.getMessage());
                }
            } else if (paymentInfo.resultCode == 16) {
                ThirdPayHelper.go2RiskControlPage((FragmentActivity) activityRef.get(), process, paymentInfo);
            } else {
                if (e != null && e.exception != null) {
                    CommonUtil.showToast(e.exception.getMessage());
                }
                cancelCallBackAndFinish();
            }
        }
    }
}
