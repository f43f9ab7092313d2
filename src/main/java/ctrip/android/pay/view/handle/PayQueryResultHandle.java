/*
 * Handles the back key and follow-up payment-result queries on a payment page. clickKeyBack picks
 * a path from the payResultMark flags in the shared PaymentCacheBean. A successful third-party
 * request goes through clickBackThirdPayHandle. A card request sends a result query whose callback
 * opens a resubmit dialog. Anything else shows the go-back prompt. sendQueryCCBH5PayResult and
 * sendQueryCMBPayResult send the same query but hand off to bank-specific handlers, which read
 * errorCode from the cache bean and notify a controller fetched from GlobalDataController. Every
 * callback stops early once the fragment is no longer added.
 */
package ctrip.android.pay.view.handle;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.R;
import ctrip.android.pay.business.utils.LogTraceUtil;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.http.model.QueryPayResultResponse;
import ctrip.android.pay.http.service.PaymentQueryHttp;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.interpolator.CmbPayController;
import ctrip.android.pay.view.interpolator.ThirdPayInterpolator;
import ctrip.android.pay.view.utils.PayReSubmitUtil;

/**
 * 支付补偿策略Handler
 */

public class PayQueryResultHandle {
    /**
     * Shared cache bean: its payResultMark, errorCode, mThirdPayResult and text list drive every
     * branch here, and the bank handlers write mThirdPayResult back into it.
     */
    private PaymentCacheBean mCacheBean = null;
    private Fragment mFragment = null;
    /**
     * Created lazily by showGoBackPrompt and then reused, so later back presses share one prompt
     * instance and the texts it has already filled.
     */
    private ShowGoBackAlertHandle mShowGoBackAlertHandle = null;

    /**
     * 构造Payhandler
     *
     * @param fragment   fragment
     * @param cacheBean   cacheBean
     */
    public PayQueryResultHandle(Fragment fragment, PaymentCacheBean cacheBean) {
        this.mFragment = fragment;
        this.mCacheBean = cacheBean;
    }

    /**
     * Returns false only when there is no cache bean, which leaves back handling to the caller;
     * every other path returns true and consumes the key.
     */
    public boolean clickKeyBack() {

        if (mCacheBean == null) {
            return false;
        }
        //支付补偿接口
        if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsThirdPayRequestSuccess()) {
            // If the third-party branch does not intercept, control skips the card branch and
            // falls through to the go-back prompt.
            if (clickBackThirdPayHandle()) {
                return true;
            }
        } else if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsCardPayRequest()) {//是否请求接口
            String doubleCheckMsg = mCacheBean.getStringFromTextList("31000101-54");//云控提示
            // The bundled resubmit tip is used only when the configured text is empty.
            if (TextUtils.isEmpty(doubleCheckMsg)) {
                doubleCheckMsg = PayResourcesUtil.INSTANCE.getString(R.string.payV2_card_resubmit_tip);
            }
            // The query runs without the loading flag. On success the resubmit dialog shows this
            // text; on a failure with a null error the go-back prompt appears instead.
            sendQueryPayResult(new GetPayResultHandleInterface(doubleCheckMsg, false), false);
            return true;
        }
        showGoBackPrompt();
        return true;
    }

    /**
     * An mThirdPayResult of -1 is written by the bank handlers when errorCode is 2. It triggers a
     * fresh query with loading shown, whose success opens the third-party resubmit dialog.
     * Otherwise PayReSubmitUtil decides whether to intercept, and false sends clickKeyBack on to
     * the go-back prompt.
     */
    private boolean clickBackThirdPayHandle() {
        if (mCacheBean.mThirdPayResult == -1) {
            sendQueryPayResult(
                    new GetPayResultHandleInterface(mCacheBean.thirdPayRepeatSubmitContent, true), true);
            return true;
        }
        return PayReSubmitUtil.isInterceptThirdReSubmit(mCacheBean, mFragment);

    }

    /**
     * 根据paytoken发送查询支付结果请求。
     *
     * @param callback   业务逻辑回调处理。
     * @param isShowLoad 是否覆盖type类型
     */
    public void sendQueryPayResult(PayHttpCallback<QueryPayResultResponse> callback, boolean isShowLoad) {
        // With no fragment, or a detached one, nothing is sent and no callback fires, yet
        // clickKeyBack still reports the key as handled.
        if (null != mFragment && !mFragment.isDetached()) {
            PaymentQueryHttp.INSTANCE.queryPayResult(mCacheBean, isShowLoad, false, callback);
        }
    }

    /**
     * 查询CCB支付结果接口
     */
    public void sendQueryCCBH5PayResult() {
        sendQueryPayResult(mGetCCBH5PayResultInterface, true);
    }

    /**
     * 查询CMB支付结果
     */
    public void sendQueryCMBPayResult() {
        sendQueryPayResult(mGetCMBPayResultInterface, true);
    }

    /**
     * Both outcomes end in handleCCBMobileWAPResponse, which reads errorCode from the cache bean
     * rather than from the response object. Only a removed fragment or a non-null error stops it.
     */
    private PayHttpCallback<QueryPayResultResponse> mGetCCBH5PayResultInterface =
            new PayHttpCallback<QueryPayResultResponse>() {


                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                    if (isHandleNetWorkFail(error)) {
                        return;
                    }
                    handleCCBMobileWAPResponse();
                }

                @Override
                public void onSucceed(QueryPayResultResponse response) {
                    if (mFragment != null && !mFragment.isAdded()) {
                        return;
                    }
                    handleCCBMobileWAPResponse();
                }
            };
    /**
     * Same pattern as the CCB callback, but both outcomes route to handleCMBMobileWAPResponse.
     */
    private PayHttpCallback<QueryPayResultResponse> mGetCMBPayResultInterface =
            new PayHttpCallback<QueryPayResultResponse>() {

                @Override
                public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
                    if (isHandleNetWorkFail(error)) {
                        return;
                    }
                    handleCMBMobileWAPResponse();
                }

                @Override
                public void onSucceed(QueryPayResultResponse response) {
                    if (mFragment != null && !mFragment.isAdded()) {
                        return;
                    }
                    handleCMBMobileWAPResponse();

                }
            };

    /**
     * Holds the dialog text and third-party flag chosen at the call site, so one callback class
     * serves both the card and third-party back paths.
     */
    private class GetPayResultHandleInterface implements PayHttpCallback<QueryPayResultResponse> {
        private String mContent = "";
        private boolean mIsThirdPay = false;

        public GetPayResultHandleInterface(String content, boolean isThirdPay) {
            mContent = content;
            mIsThirdPay = isThirdPay;
        }

        @Override
        public void onSucceed(QueryPayResultResponse response){
            if (mFragment != null && !mFragment.isAdded()) {
                return;
            }

            PayReSubmitUtil.showReSubmitDialog(mFragment, mContent, mIsThirdPay, mCacheBean);
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> error) {
            if (isHandleNetWorkFail(error)) {
                return;
            }

            showGoBackPrompt();
        }
    }

    /**
     * Returns true when the caller must stop: the fragment is no longer added, or an error object
     * is present (its exception message is toasted when non-empty). It returns false only for an
     * added or absent fragment with a null error.
     */
    private boolean isHandleNetWorkFail(CTHTTPError<? extends CTHTTPRequest<?>> error) {

        if (mFragment != null && !mFragment.isAdded()) {
            return true;
        }

        if (error != null) {
            if (!TextUtils.isEmpty(error.exception.getMessage())) {
                CommonUtil.showToast(error.exception.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * CCB 支付结果处理
     */
    public void handleCCBMobileWAPResponse() {
        // The controller may be missing from GlobalDataController, so each use below is
        // null-checked.
        ThirdPayInterpolator paymentResultMonitor = (ThirdPayInterpolator) GlobalDataController.
                getPayController(ThirdPayInterpolator.class.getName());
        // Acts only when the third-party request was marked successful. Any errorCode other than
        // 1, 2 or 100000 leaves everything unchanged.
        if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsThirdPayRequestSuccess()) {
            switch (mCacheBean.errorCode) {
                case 1:
                    if (paymentResultMonitor != null) {
                        paymentResultMonitor.handleResponse(null);
                    }
                    break;
                // Code 2 marks the result unknown, so the next back press goes through a new query
                // in clickBackThirdPayHandle.
                case 2:
                    CommonUtil.showToast("网络不给力");
                    mCacheBean.mThirdPayResult = -1;//未知状态
                    break;
                case 100000://支付成功
                    // On success the controller gets an intent carrying the CCB success extra,
                    // whereas code 1 passes null.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("CCBPARAM", "SUCCESS=Y");
                    if (paymentResultMonitor != null) {
                        paymentResultMonitor.handleResponse(resultIntent);
                    }
                    break;
            }
        }

    }

    /**
     * CMB 支付结果处理。
     */
    public void handleCMBMobileWAPResponse() {
        CmbPayController cmbPaymentResultMonitor = (CmbPayController) GlobalDataController.
                getPayController(CmbPayController.class.getName());
        // Unlike the CCB handler there is no payResultMark check, and every other code reports
        // failure. For example, errorCode 1 sends FAIL to the controller.
        switch (mCacheBean.errorCode) {
            case 2:
                CommonUtil.showToast("网络不给力");
                mCacheBean.mThirdPayResult = -1;//未知状态
                break;
            case 100000://支付成功
                if (cmbPaymentResultMonitor != null) {
                    cmbPaymentResultMonitor.handleResponse(CmbPayController.Companion.getSUCCESS());
                }
                break;
            default:
                if (cmbPaymentResultMonitor != null) {
                    cmbPaymentResultMonitor.handleResponse(CmbPayController.Companion.getFAIL());
                }
                break;
        }

    }

    /**
     * The prompt text comes from the cache bean's backTip. An empty value leads
     * ShowGoBackAlertHandle to the discount alert or its default message.
     */
    private void showGoBackPrompt() {
        if (mShowGoBackAlertHandle == null) {
            mShowGoBackAlertHandle = new ShowGoBackAlertHandle(mFragment,
                    LogTraceUtil.getLogTraceViewModel(mCacheBean), mCacheBean);
        }
        mShowGoBackAlertHandle.showGoBackPrompt(mCacheBean.backTip);
    }
}
