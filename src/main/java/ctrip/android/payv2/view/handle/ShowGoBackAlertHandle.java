/*
 * Builds and shows the confirm dialog raised when the user backs out of a payment page, and logs
 * which button was pressed. On first display initContent picks one of three forms. With no back
 * tip but a current discount title in the cache bean, it builds a discount reminder; with a back
 * tip, a titled cancel prompt; otherwise, an untitled prompt with a default message.
 * initButtonText then fills the button labels, and the callbacks read isDiscountAlert and
 * mHasTitle to choose the trace key and whether to leave through PayReSubmitUtil.goBack.
 */
package ctrip.android.payv2.view.handle;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.payv2.R;
import ctrip.android.payv2.front.fragment.PayFrontHomeFragment;
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean;
import ctrip.android.payv2.view.utils.PayReSubmitUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.util.StringUtil;

/**
 * @description: 点击返回键后显示的返回弹框
 */
public class ShowGoBackAlertHandle {

    private Fragment mFragment = null;
    private LogTraceViewModel mLogTraceViewModel = null;
    private PaymentCacheBean mCacheBean = null;
    /**
     * Set by initContent; switches both callbacks and the button labels to the discount-reminder
     * form.
     */
    private boolean isDiscountAlert;

    /**
     * Without a cache bean the discount form can never be chosen.
     */
    public ShowGoBackAlertHandle(Fragment fragment, LogTraceViewModel logTraceViewModel) {
        mFragment = fragment;
        mLogTraceViewModel = logTraceViewModel;
    }

    public ShowGoBackAlertHandle(Fragment fragment, LogTraceViewModel logTraceViewModel, PaymentCacheBean cacheBean) {
        mFragment = fragment;
        mLogTraceViewModel = logTraceViewModel;
        mCacheBean = cacheBean;
    }

    private boolean mHasTitle = false;
    private String mContent = "";
    private String mTitle = "";
    private String mLeftText = "";
    private String mRightText = "";

    /**
     * In the discount form this callback gives up the discount and leaves the page. In the other
     * forms it only logs a continue, with a separate trace key for PayFrontHomeFragment, and
     * stays.
     */
    private CtripDialogHandleEvent mLeftCallback = new CtripDialogHandleEvent() {
        @Override
        public void callBack() {
            if (isDiscountAlert) {
                logAction(mLogTraceViewModel, "c_pay_detain_usepromotion_giveup");
                PayReSubmitUtil.goBack(mFragment);
                return;
            }
            if (mFragment instanceof PayFrontHomeFragment) {
                PayLogUtil.logTrace("c_pay_prepose_detain_continue", PayLogUtil.getTraceExt(mLogTraceViewModel));
            } else {
                logAction(mLogTraceViewModel,
                        mHasTitle ? "c_pay_payway_back_continue_new" : "c_pay_payway_back_continue");
            }

        }
    };

    //设置返回弹框是该取消支付还是返回继续支付
    private CtripDialogHandleEvent mRightCallback = new CtripDialogHandleEvent() {
        @Override
        public void callBack() {
            // In the discount form this callback only logs and stays. Otherwise it logs a cancel
            // and leaves via goBack.
            if (isDiscountAlert) {
                logAction(mLogTraceViewModel, "c_pay_detain_usepromotion_continue");
                return;
            }
            if (mFragment instanceof PayFrontHomeFragment) {
                PayLogUtil.logTrace("c_pay_prepose_detain_close", PayLogUtil.getTraceExt(mLogTraceViewModel));
            } else {
                logAction(mLogTraceViewModel,
                        mHasTitle ? "c_pay_payway_back_cancel_new" : "c_pay_payway_back_cancel");
            }
            PayReSubmitUtil.goBack(mFragment);
        }
    };

    public void showGoBackPrompt(String backTip) {
        initContent(backTip);
        initButtonText();
        // With a title, mLeftCallback is passed first and mRightCallback second; without one the
        // order is reversed. Which action a button triggers therefore depends on mHasTitle as well
        // as on the labels.
        AlertUtils.showExcute(mFragment.getActivity(), mContent, mRightText, mLeftText, mHasTitle ? mLeftCallback : mRightCallback, mHasTitle ? mRightCallback : mLeftCallback, mHasTitle, mTitle);
    }

    private void initContent(String backTip) {
        // Runs its body once per instance: once mContent is set, later back tips are ignored and
        // isDiscountAlert keeps its first value.
        if (!StringUtil.isEmpty(mContent)) {
            return;
        }

        if (StringUtil.emptyOrNull(backTip)) {
            backTip = "";
        } else {
            backTip = backTip.trim();
        }
        // The discount form needs an empty trimmed back tip and a non-empty discount title at the
        // end of a fully non-null chain. For example, a tip of "  " trims to empty and can still
        // select it.
        if (StringUtil.emptyOrNull(backTip) && mCacheBean != null
                && mCacheBean.discountCacheModel != null
                && mCacheBean.discountCacheModel.currentDiscountModel != null
                && !StringUtil.emptyOrNull(mCacheBean.discountCacheModel.currentDiscountModel.discountTitle)) {
            isDiscountAlert = true;
            initDiscountContent(mCacheBean.discountCacheModel.currentDiscountModel.discountTitle);
            return;

        } else {
            isDiscountAlert = false;
        }
        // Any non-empty tip gets the fixed title and becomes the body text. An empty tip leaves
        // mTitle empty, so mHasTitle is false.
        mTitle = StringUtil.emptyOrNull(backTip) ? "" : "是否取消支付？";
        mHasTitle = !StringUtil.emptyOrNull(mTitle);

        if (mFragment instanceof PayFrontHomeFragment) {
            PayLogUtil.logTrace("c_pay_prepose_detain", PayLogUtil.getTraceExt(mLogTraceViewModel));
        } else {
            logAction(mLogTraceViewModel, mHasTitle ? "pay_payway_back_alert_new" : "pay_payway_back_alert");
        }

        String defaultTip = "您的订单尚未完成支付，确定要离开？";
        // If the resource is missing, the inline default text is kept.
        try {
            defaultTip = PayResourcesUtil.INSTANCE.getString(R.string.payV2_creditcard_back_info);
        } catch (Resources.NotFoundException e) {
        }
        mContent = StringUtil.emptyOrNull(backTip) ? defaultTip : backTip;
    }

    private void initDiscountContent(String discountTitle) {

        mTitle = "确认要离开吗？";
        mHasTitle = true;
        if (mFragment instanceof PayFrontHomeFragment) {
            PayLogUtil.logTrace("c_pay_prepose_detain", PayLogUtil.getTraceExt(mLogTraceViewModel));
        } else {
            logAction(mLogTraceViewModel, "pay_payway_back_alert");
        }
        // The discount title is placed inside a fixed sentence, so a title X reads 您有X优惠未使用.
        mContent = "您有" + discountTitle + "优惠未使用";
    }

    /**
     * Discount labels are set on every call. The other labels are filled only while still empty,
     * so they keep whatever the first display chose.
     */
    private void initButtonText() {
        if (isDiscountAlert) {
            mLeftText = PayResourcesUtil.INSTANCE.getString(R.string.payV2_use_discount);
            mRightText = PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel_pay);
            return;
        }
        // With a title, the left label is the cancel-reminder string and the right is
        // continue-pay. Without a title, the left is continue-pay and the right is cancel-pay.
        if (StringUtil.isEmpty(mLeftText)) {
            mLeftText = mHasTitle ? PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel_pay_remind) : PayResourcesUtil.INSTANCE.getString(R.string.payV2_continue_pay);
        }
        if (StringUtil.isEmpty(mRightText)) {
            mRightText = mHasTitle ? PayResourcesUtil.INSTANCE.getString(R.string.payV2_continue_pay) : PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel_pay);
        }
    }

    /**
     * Action logs are skipped when there is no trace model. The PayFrontHomeFragment branches call
     * PayLogUtil.logTrace directly and bypass this check.
     */
    private void logAction(LogTraceViewModel logTraceViewModel, String key) {
        if (logTraceViewModel != null) {
            PayLogUtil.payLogAction(key, logTraceViewModel);
        }
    }

}
