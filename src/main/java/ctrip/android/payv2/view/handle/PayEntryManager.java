/*
 * Sends the payment-list request that opens a 2.0 checkout and reports the outcome as a numeric
 * result mark. sendService first loads device info into the shared PaymentCacheBean, then
 * initializes PayThirdAPI, and only then sends PayListSearchHttp with mainCallback. That callback
 * logs a trace and closes the host activity on every path. It then passes a mark, and for some
 * failures a code and message, to the PayEntryRequestResultHandler given at construction.
 */
package ctrip.android.payv2.view.handle;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.utils.BaseInfoInitUtil;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.payv2.R;
import ctrip.android.payv2.http.model.PaymentListSearchResponse;
import ctrip.android.payv2.http.service.PayListSearchHttp;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.FoundationContextHolder;

/**
 * 2.0收单请求包装类
 */
public class PayEntryManager {

    private CtripBaseActivity activity;
    private PaymentCacheBean paymentCacheBean;
    private PayEntryRequestResultHandler mPayEntryRequestResultHandler = null;

    /**
     * Receives the outcome: mark 4 for success, 1 for a general failure, and 2, 5 or 6 for
     * specific service codes. The other two values carry the service code and message where a path
     * supplies them; otherwise they are 0 and an empty string.
     */
    public interface PayEntryRequestResultHandler {
        void onPayEntryRequestResultHandler(int mRequestResultMark, int mKeyBoardResult, String mKeyBoardMsg);
    }

    /**
     * All three arguments must be non-null. If any is null, every field stays null and the handler
     * is never set, so no outcome is ever delivered.
     */
    public PayEntryManager(CtripBaseActivity activity, PaymentCacheBean paymentCacheBean, PayEntryRequestResultHandler payEntryRequestResultHandler) {
        this.activity = null;
        this.paymentCacheBean = null;

        if (activity == null || paymentCacheBean == null || payEntryRequestResultHandler == null) {
            return;
        }
        this.activity = activity;
        this.paymentCacheBean = paymentCacheBean;
        this.mPayEntryRequestResultHandler = payEntryRequestResultHandler;
    }


    /**
     * The request is sent only from inside the device-info callback, which keeps the order: device
     * info, then PayThirdAPI setup, then the request.
     */
    public void sendService() {
        init(new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                startSendService();
            }
        });
    }

    /**
     * Wraps the caller's callback so that PayThirdAPI is initialized with the application context
     * after device info is stored and before the caller continues.
     */
    private void init(final CtripDialogHandleEvent callback) {
        BaseInfoInitUtil.initDeviceInfo(paymentCacheBean, new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                PayThirdAPI.INSTANCE.init(FoundationContextHolder.context);
                callback.callBack();
            }
        });
    }

    private void startSendService() {

        PayListSearchHttp.INSTANCE.sendRequest(paymentCacheBean, activity, mainCallback);
    }

    /**
     * A head code of 100000 counts as success; any other code, and any transport failure, goes
     * through serviceFail. Both branches first log the order id, request id and business type.
     */
    private PayHttpCallback<PaymentListSearchResponse> mainCallback =
            new PayHttpCallback<PaymentListSearchResponse>() {
        @Override
        public void onSucceed(PaymentListSearchResponse response) {
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_get_payOrderInfo_main_zero_response",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId() + "",
                    paymentCacheBean.busType + "", response.head.code + "", "", "");

            if (response.head.code == 100000) {
                serviceSuccess();
            } else {
                serviceFail(response.head.message, response.head.code);
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_get_payOrderInfo_main_nozero_response",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId() + "",
                    paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId() + "",
                    paymentCacheBean.busType + "", null == e ? "null" : e.exception.getMessage(), "", "");
            // Transport failures are mapped to code -200 with the network-error string. Since -200
            // matches no case in serviceFail, the message is shown as a toast and mark 1 is
            // reported.
            serviceFail(PayResourcesUtil.INSTANCE.getString(R.string.pay_request_network_error), -200);
        }
    };

    /**
     * The activity is finished before the handler runs, so the handler always sees the screen
     * already closing.
     */
    private void serviceSuccess() {
        activity.finishCurrentActivity();
        onPayEntryRequestResultHandler(4);
    }

     /**
     * 处理网络异常或支付方式不存在的情况
     */
    private void serviceFail(String message, int code) {
        activity.finishCurrentActivity();
        // Codes 2, 3 and -100 report their own mark and return without a toast. Code 4 skips the
        // toast but still reports mark 1. Every other code toasts the message and then reports
        // mark 1. For example, code 3 reports mark 2 with 0 and an empty string.
        switch (code) {
            case 2: // 支付方式不可用
                onPayEntryRequestResultHandler(5, code, message);
                return;
            case 3: // 无价格组件
                onPayEntryRequestResultHandler(2);
                return;
            case -100: // 异步支付
                onPayEntryRequestResultHandler(6);
                return;
            case 4: // 不弹提示
                break;
            default:
                CommonUtil.showToast(message);
                break;
        }
        onPayEntryRequestResultHandler(1, code, message);
    }

    /**
     * Form for marks that carry no code or message; it passes 0 and an empty string.
     */
    private void onPayEntryRequestResultHandler(int mRequestResultMark) {

        onPayEntryRequestResultHandler(mRequestResultMark, 0, "");
    }

    private void onPayEntryRequestResultHandler(int mRequestResultMark, int mKeyBoardResult, String mKeyBoardMsg) {

        if (mPayEntryRequestResultHandler != null) {
            mPayEntryRequestResultHandler.onPayEntryRequestResultHandler(mRequestResultMark, mKeyBoardResult, mKeyBoardMsg);
        }
    }

}
