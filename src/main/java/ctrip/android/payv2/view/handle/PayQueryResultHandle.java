/*
 * Decides what the back key does on a payment screen and handles payment-result queries for CCB
 * and CMB H5/WAP payments. clickKeyBack reads flags in the shared PaymentCacheBean. After a
 * successful third-party request or a card request it queries the payment result first and shows a
 * resubmit dialog if the query succeeds; otherwise it shows the go-back prompt. The CCB and CMB
 * entry points send a third-party result query, then read errorCode from the cache bean to drive
 * the controller found in GlobalDataController. An errorCode of 2 sets mThirdPayResult to -1, so a
 * later back press on the third-party path queries again.
 */
package ctrip.android.payv2.view.handle;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.pay.business.utils.LogTraceUtil;
import ctrip.android.pay.foundation.data.GlobalDataController;
import ctrip.android.pay.foundation.http.PayHttpCallback;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.payv2.R;
import ctrip.android.payv2.http.model.QueryPayResultResponse;
import ctrip.android.payv2.http.service.PaymentQueryHttp;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.view.interpolator.CmbPayController;
import ctrip.android.payv2.view.interpolator.ThirdPayInterpolator;
import ctrip.android.payv2.view.utils.PayReSubmitUtil;

/**
 * @description: 支付结果处理
 */
public class PayQueryResultHandle {

    private PaymentCacheBean mCacheBean = null;
    private Fragment mFragment = null;
    private ShowGoBackAlertHandle mShowGoBackAlertHandle = null;


    public PayQueryResultHandle(Fragment mFragment, PaymentCacheBean mPaymentCacheModel) {
        this.mFragment = mFragment;
        this.mCacheBean = mPaymentCacheModel;
    }

    /**
     * Returns false only when there is no cache bean, leaving the back press to the caller. Every
     * other path returns true, including when the third-party check declines and control falls
     * through to the go-back prompt.
     */
    public boolean clickKeyBack() {

        if (mCacheBean == null) {
            return false;
        }
        //是否重复判断
        if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsThirdPayRequestSuccess()) {
            if (clickBackThirdPayHandle()) {//第三方返回重复弹框
                return true;
            }
        } else if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsCardPayRequest()) {//信用卡
            // The resubmit text comes from the cache bean's text list under this key, with a
            // bundled string as fallback when the list entry is empty.
            String mReSubmitContent = mCacheBean.getStringFromTextList("31000101-54");
            if (TextUtils.isEmpty(mReSubmitContent)) {
                mReSubmitContent = PayResourcesUtil.INSTANCE.getString(R.string.payV2_card_resubmit_tip);
            }
            // Card payments query with isThirdPayQuery false and a non-third-party dialog. The
            // back press is consumed whatever the query later returns.
            sendQueryPayResult(new GetPayResultHandleInterface(mReSubmitContent, false), false);
            return true;
        }

        //返回弹框
        showGoBackPrompt();
        return true;
    }

    /**
     * A value of -1 means the last third-party query reported failure, so the status is queried
     * again with the repeat-submit text. Otherwise PayReSubmitUtil decides whether to intercept,
     * and a false result sends the caller on to the go-back prompt.
     */
    private boolean clickBackThirdPayHandle() {

        if (mCacheBean.mThirdPayResult == -1) {
            sendQueryPayResult(new GetPayResultHandleInterface(mCacheBean.thirdPayRepeatSubmitContent, true), true);
            return true;
        }

        return PayReSubmitUtil.isInterceptThirdReSubmit(mCacheBean, mFragment);
    }


    /**
     * 发送查询支付结果的请求
     *
     * @param isThirdPayQuery 是否为第三方支付时的查询
     */
    public void sendQueryPayResult(PayHttpCallback<QueryPayResultResponse> mGetPayResultHandleInterfaceImpl, boolean isThirdPayQuery) {

        // Nothing is sent once the fragment is missing or detached, so the given callback never
        // fires in that case.
        if (mFragment == null || mFragment.isDetached()) {
            return;
        }
        PaymentQueryHttp.INSTANCE.queryPayResult(mCacheBean, isThirdPayQuery, false, mGetPayResultHandleInterfaceImpl);
    }

    /**
     * Both outcomes end in handleCCBMobileWAPResponse unless the fragment has left or the failure
     * carries an error object. The result is read from the cache bean's errorCode, not from the
     * response argument.
     */
    private PayHttpCallback<QueryPayResultResponse> mGetCCBH5PayResultInterface =
            new PayHttpCallback<QueryPayResultResponse>() {
        @Override
        public void onSucceed(QueryPayResultResponse response) {
            if (mFragment != null && !mFragment.isAdded()) {
                return;
            }
            handleCCBMobileWAPResponse();
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {
            if (isHandleNetWorkFail(e)) return;
            handleCCBMobileWAPResponse();
        }
    };

    public void sendQueryCCBH5PayResult() {
        sendQueryPayResult(mGetCCBH5PayResultInterface, true);
    }


    private PayHttpCallback<QueryPayResultResponse> mGetCMBPayResultInterface =
            new PayHttpCallback<QueryPayResultResponse>() {
        @Override
        public void onSucceed(QueryPayResultResponse queryPayResultResponse) {
            if (mFragment != null && !mFragment.isAdded()) {
                return;
            }
            handleCMBMobileWAPResponse();
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {

            if (isHandleNetWorkFail(e)) {
                return;
            }
            handleCMBMobileWAPResponse();
        }
    };

    public void sendQueryCMBPayResult() {
        sendQueryPayResult(mGetCMBPayResultInterface, true);
    }

    /**
     * Returns true when the failure is already dealt with: either the fragment is no longer added,
     * or an error object exists, in which case its exception message is toasted when non-empty.
     * Only a null error, with the fragment still added, returns false so the caller carries on.
     */
    private boolean isHandleNetWorkFail(CTHTTPError<? extends CTHTTPRequest<?>> e) {
        if (mFragment != null && !mFragment.isAdded()) {
            return true;
        }
        if (e != null) {
            if (!TextUtils.isEmpty(e.exception.getMessage())) {
                CommonUtil.showToast(e.exception.getMessage());
            }
            return true;
        }
        return false;
    }
    public void handleCCBMobileWAPResponse() {

        // The controller is looked up by class name and may be null, so each call on it is
        // guarded.
        ThirdPayInterpolator mCCBH5Pay = (ThirdPayInterpolator) GlobalDataController.getPayController(ThirdPayInterpolator.class.getName());

        // Nothing happens unless the third-party request was marked successful.
        if (mCacheBean.payResultMark != null && mCacheBean.payResultMark.getMIsThirdPayRequestSuccess()) {
            int payResult = mCacheBean.errorCode;
            // An errorCode of 0 hands the controller an intent with CCBPARAM set to SUCCESS=Y, and
            // 1 hands it null for a cancel. A value of 2 toasts and sets mThirdPayResult to -1,
            // and any other value does nothing.
            switch (payResult) {
                case 0:// 支付成功
                    Intent intent = new Intent();
                    intent.putExtra("CCBPARAM", "SUCCESS=Y");
                        if (mCCBH5Pay != null) {
                            mCCBH5Pay.handleResponse(intent);
                        }
                    break;
                case 1:// 支付取消
                    if (mCCBH5Pay != null) {
                        mCCBH5Pay.handleResponse(null);
                    }
                    break;
                case 2:// 支付失败
                    CommonUtil.showToast("网络不给力");
                    mCacheBean.mThirdPayResult = -1;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Unlike the CCB path, this runs without checking the third-party success flag. Any errorCode
     * other than 0 or 2 is reported to the controller as FAIL.
     */
    public void handleCMBMobileWAPResponse() {
        CmbPayController mController =
                (CmbPayController) GlobalDataController.getPayController(CmbPayController.class.getName());
        int payResult = mCacheBean.errorCode;
        switch (payResult) {
            case 0:// 支付成功
                if (mController != null)
                    mController.handleResponse(CmbPayController.Companion.getSUCCESS());
                break;
            case 2:// 支付失败
                CommonUtil.showToast("网络不给力");
                mCacheBean.mThirdPayResult = -1;
                break;
            default:
                if (mController != null)
                    mController.handleResponse(CmbPayController.Companion.getFAIL());
                break;

        }
    }

    /**
     * The alert handle is created once and reused, so the content it caches on first display stays
     * for later back presses.
     */
    private void showGoBackPrompt() {
        if (mShowGoBackAlertHandle == null) {
            mShowGoBackAlertHandle = new ShowGoBackAlertHandle(mFragment, LogTraceUtil.getLogTraceViewModel(mCacheBean), mCacheBean);
        }
        mShowGoBackAlertHandle.showGoBackPrompt(mCacheBean.backTip);
    }

    /**
     * 返回时查询支付结果后的重复提交处理
     */
    private class GetPayResultHandleInterface implements PayHttpCallback<QueryPayResultResponse> {

        private String mContent = "";
        private boolean mIsThirdPay = false;

        public GetPayResultHandleInterface(String content, boolean isThirdPay) {
            mContent = content;
            mIsThirdPay = isThirdPay;
        }

        /**
         * On success the resubmit dialog is shown with the stored text and third-party flag, as
         * long as the fragment is still added.
         */
        @Override
        public void onSucceed(QueryPayResultResponse queryPayResultResponse) {

            if (mFragment != null && !mFragment.isAdded()) {
                return;
            }
            PayReSubmitUtil.showReSubmitDialog(mFragment, mContent, mIsThirdPay, mCacheBean);
        }

        @Override
        public void onFailed(CTHTTPError<? extends CTHTTPRequest<?>> e) {

            // A failure without an error object falls back to the go-back prompt instead of the
            // resubmit dialog.
            if (isHandleNetWorkFail(e)) {
                return;
            }
            showGoBackPrompt();
        }
    }
}
