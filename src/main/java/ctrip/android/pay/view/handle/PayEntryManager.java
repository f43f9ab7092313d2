/*
 * Prepares the payment session and fetches the payment list before the payment UI opens.
 * sendService calls init, which shows a progress dialog and initializes device info. In that
 * callback it sets the key GUID, fingerprint support, UBT logger and third-party SDKs, then either
 * skips the login-ticket exchange or performs it. Only after that step calls back does
 * startSendService send the list search. mainCallback dismisses the progress dialog, classifies
 * the response code, finishes the activity and reports a result type to the handler.
 */
package ctrip.android.pay.view.handle;

import android.text.TextUtils;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.BaseInfoInitUtil;
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.http.PayHttpServerHelper;
import ctrip.android.pay.foundation.http.PayNetworkClient;
import ctrip.android.pay.foundation.init.CtripPayInit;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.PayUbtLogUtil;
import ctrip.android.pay.foundation.util.PayUiUtil;
import ctrip.android.pay.http.model.ConvertToTicketResponse;
import ctrip.android.pay.http.model.PaymentListSearchResponse;
import ctrip.android.pay.http.service.PayListSearchHttp;
import ctrip.android.pay.http.service.PayTicketHttp;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.third.PayThirdAPI;
import ctrip.android.pay.third.PayUbtLog;
import ctrip.android.pay.view.utils.PayUBTLogImpl;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.business.util.CtripCookieManager;
import ctrip.foundation.FoundationContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * desc: pay初始化的管理器
 */
public class PayEntryManager {

    private PayEntryRequestResultHandler mPayEntryRequestResultHandler = null;
    private CtripBaseActivity activity = null;
    private PaymentCacheBean paymentCacheBean = null;

    /**
     * All three fields are set together or none are; if any argument is null, all stay null and
     * results are later dropped by onPayEntryRequestResultHandler.
     */
    public PayEntryManager(CtripBaseActivity cacheActivity, PaymentCacheBean cacheBean, PayEntryRequestResultHandler payEntryRequestResultHandler) {
        if (cacheActivity != null && cacheBean != null && payEntryRequestResultHandler != null) {
            activity = cacheActivity;
            paymentCacheBean = cacheBean;
            mPayEntryRequestResultHandler = payEntryRequestResultHandler;
        }
    }

    public void sendService() {
        init(new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                startSendService();
            }
        });
    }

    private void init(final CtripDialogHandleEvent callback) {
        // The progress dialog shown here is dismissed only in mainCallback, after the list search
        // returns.
        PayUiUtil.INSTANCE.showProgress(activity.getSupportFragmentManager());
        BaseInfoInitUtil.initDeviceInfo(paymentCacheBean, new CtripDialogHandleEvent() {
            @Override
            public void callBack() {
                // Without a GUID the key is reset to "", so a value left from an earlier session
                // is not reused.
                if (paymentCacheBean.ctripPaymentDeviceInfosModel != null && !TextUtils.isEmpty(paymentCacheBean.ctripPaymentDeviceInfosModel.getMKeyGUID())) {
                    PayHttpServerHelper.INSTANCE.setKeyGUID(paymentCacheBean.ctripPaymentDeviceInfosModel.getMKeyGUID());
                } else {
                    PayHttpServerHelper.INSTANCE.setKeyGUID("");
                }
                PayHttpServerHelper.INSTANCE.setDeviceSupportFinger(FingerPassUtil.INSTANCE.isDeviceSupportFinger(FoundationContextHolder.getCurrentActivity()));
                PayUbtLog.INSTANCE.setUbtLog(new PayUBTLogImpl());
                //初始化第三方支付工具
                PayThirdAPI.INSTANCE.init(FoundationContextHolder.context);
                // Three paths: the ticket is intercepted, or there is no uidToken on a scheme
                // launch, and the ticket step is skipped. Otherwise the ticket is requested,
                // including when uidToken is empty but the launch is not from a scheme.
                if (CtripPayInit.INSTANCE.interceptTicket()) {
                    PayLogUtil.payLogDevTrace("o_pay_intercept_ConvertToTicket");
                    callback.callBack();
                } else {
                    if (TextUtils.isEmpty(paymentCacheBean.uidToken) && paymentCacheBean.schemeModel) {
                        PayLogUtil.payLogDevTrace("o_pay_not_ConvertToTicket");
                        callback.callBack();
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_ConvertToTicket");
                        sendTicket(paymentCacheBean.uidToken, callback);
                    }
                }
            }
        });
    }

    private void sendTicket(final String uidToken, final CtripDialogHandleEvent callback) {

        PayTicketHttp.INSTANCE.sendRequest(uidToken, paymentCacheBean.orderInfoModel.payOrderCommModel.getPayToken(), new PayHttpCallback<ConvertToTicketResponse>() {
            @Override
            public void onSucceed(ConvertToTicketResponse responseModel) {
                // A ticket counts only when the head code is 100000 and a ticket is present; it is
                // then stored as the "payticket" cookie. A failure is warned at P1 when a uidToken
                // was sent and at P5 when none was.
                if (responseModel != null && 100000 == responseModel.head.code.intValue() &&
                        responseModel.ticket != null) {
                    PayNetworkClient.INSTANCE.setHaveTicket(true);
                    CtripCookieManager.instance().setCtripCookie("payticket", responseModel.ticket);
                } else {
                    if (!TextUtils.isEmpty(uidToken)) {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_fail", "换取登录态ticket 为空", "P1");
                    } else {
                        PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_order_fail", "换取登录态ticket 为空", "P5");
                    }
                }
                // The callback runs whatever the outcome, so the main request goes ahead even
                // without a ticket.
                callback.callBack();
            }

            @Override
            public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
                // The error code and message are added to the trace only when an error object is
                // supplied; otherwise the warning is sent with an empty map.
                HashMap<String, Object> traceMap = new HashMap<String, Object>();
                if (e != null) {
                    int code = e.exception.errorCode;
                    String message = e.exception.getMessage();
                    traceMap.put("code", "" + code);
                    traceMap.put("message", message);
                }
                PayLogUtil.logDevTraceWithWarn("o_pay_convertToTicket_error", "convertToTicket服务失败", "P1", traceMap);
                callback.callBack();
            }
        });
    }

    /**
     * main接口回调
     */
    private PayHttpCallback mainCallback = new PayHttpCallback<PaymentListSearchResponse>() {
        @Override
        public void onSucceed(PaymentListSearchResponse model) {
            PayUiUtil.INSTANCE.dismissProgress(activity.getSupportFragmentManager());
            PayHttpServerHelper.INSTANCE.clearTraceId();
            PayUbtLogUtil.INSTANCE.payLogTrace(
                    "o_pay_get_payOrderInfo_main_zero_response", "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), "" + paymentCacheBean.busType,
                    model.head.code + "", "", "");
            // Only head code 100000 counts as success; any other code goes to serviceFail with the
            // head's own message and code.
            if (model.head.code.intValue() == 100000) {
                serviceSuccess();
            } else {
                serviceFail(model.head.message, model.head.code);
            }
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            PayUiUtil.INSTANCE.dismissProgress(activity.getSupportFragmentManager());
            PayUbtLogUtil.INSTANCE.payLogTrace("o_pay_get_payOrderInfo_main_nozero_response",
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getOrderId(),
                    "" + paymentCacheBean.orderInfoModel.payOrderCommModel.getRequestId(), "" + paymentCacheBean.busType,
                    error == null ? "null" : error.exception.getMessage(), "", "");
            // A network failure is mapped to code -200 with a localized message, so serviceFail
            // shows a toast and reports result type 1.
            serviceFail(PayResourcesUtil.INSTANCE.getString(R.string.pay_request_network_error), -200);
        }
    };

    /**
     * 发送main请求
     */
    private void startSendService() {
        PayListSearchHttp.INSTANCE.sendRequest(paymentCacheBean, activity, false, mainCallback);
    }

    private void serviceSuccess() {
        // The activity is finished before the handler is told, in both the success and the failure
        // path.
        activity.finishCurrentActivity();
        onPayEntryRequestResultHandler(4);
    }

    private void serviceFail(String msg, int errorCode) {
        activity.finishCurrentActivity();
        // Code to result type: 12→5 with code and message; 3→2; -100→6; 4 and 6→1 without a toast;
        // any other code→toast plus 1. For example, -200 shows the network message and reports (1,
        // -200, msg).
        if (errorCode == 12) {
            onPayEntryRequestResultHandler(5, errorCode, msg);
        } else if (errorCode == 3) {
            onPayEntryRequestResultHandler(2);
        } else if (errorCode == -100) {
            onPayEntryRequestResultHandler(6);
        } else if (errorCode != 4 && errorCode != 6) {
            CommonUtil.showToast(msg);
            onPayEntryRequestResultHandler(1, errorCode, msg);
        } else {
            onPayEntryRequestResultHandler(1, errorCode, msg);
        }
    }

    /**
     * Results without error details are sent with code 0 and an empty message.
     */
    private void onPayEntryRequestResultHandler(int resultType) {
        onPayEntryRequestResultHandler(resultType, 0, "");
    }

    private void onPayEntryRequestResultHandler(int resultType, int errCode, String errMsg) {
        if (mPayEntryRequestResultHandler != null) {
            mPayEntryRequestResultHandler.onPayEntryRequestResultHandler(resultType, errCode, errMsg);
        }
    }

    /**
     * The result types this class sends are 1, 2, 4, 5 and 6, where 4 means the list search
     * succeeded.
     */
    public interface PayEntryRequestResultHandler {
        void onPayEntryRequestResultHandler(int resultType, int errCode, String errMsg);
    }
}
