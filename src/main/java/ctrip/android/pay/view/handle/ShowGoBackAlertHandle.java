/*
 * Builds and shows a leave-payment confirmation dialog and logs a trace event for its display and
 * for each button. showGoBackPrompt fills the message and title through initContent, then the
 * button labels through initButtonText, then hands everything to AlertUtils. Two variants exist. A
 * discount-retention alert appears when the back text is empty but the cache bean holds a titled
 * current discount; otherwise a plain prompt appears. isDiscountAlert and mHasTitle, set during
 * initContent, steer the labels, the callback order and the trace keys. showLoanPayRetainAlert is
 * a separate instalment alert built entirely from configured JSON.
 */
package ctrip.android.pay.view.handle;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import ctrip.android.pay.R;
import ctrip.android.pay.foundation.ubt.LogTraceViewModel;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.front.fragment.PayFrontHomeFragment;
import ctrip.android.pay.sender.cachebean.PaymentCacheBean;
import ctrip.android.pay.view.utils.PayReSubmitUtil;
import ctrip.common.view.dialog.CtripDialogHandleEvent;
import ctrip.foundation.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowGoBackAlertHandle {

    private Fragment mFragment = null;
    private LogTraceViewModel mLogTraceViewModel = null;
    private PaymentCacheBean mCacheBean = null;
    /**
     * True when the dialog shows a title. It is set while the content is built and decides the
     * button labels, the callback order and the trace keys.
     */
    private boolean mHasTitle = false;

    public ShowGoBackAlertHandle(Fragment fragment, LogTraceViewModel traceViewModel) {
        this.mFragment = fragment;
        this.mLogTraceViewModel = traceViewModel;
    }

    public ShowGoBackAlertHandle(Fragment fragment, LogTraceViewModel traceViewModel,
                                 PaymentCacheBean cacheBean) {
        this.mFragment = fragment;
        this.mLogTraceViewModel = traceViewModel;
        mCacheBean = cacheBean;
    }

    /**
     * These texts persist across calls. initContent returns early once mContent is filled, so the
     * first prompt's content, title and flags are kept.
     */
    private String mContent = "";
    private String mTitle = "", mLeftText = "", mRightText = "";
    private String mHighlightText = "";

    public void showGoBackPrompt(String backContent) {
        this.initContent(backContent);
        this.initButtonText();
        AlertUtils.DialogParam dialogParam = new AlertUtils.DialogParam();
        dialogParam.highlightText = mHighlightText;

        // Display trace: discount alerts log with A/B info, and untitled plain prompts log a
        // detain key. Titled plain prompts add nothing here because initContent already logged
        // their display.
        if (isDiscountAlert) {
            PayLogUtil.logTrace("c_pay_discountBackPrompt", getTraceInfo());
        } else if (!mHasTitle) {
            PayLogUtil.logTrace("c_pay_rapid_detain",
                    PayLogUtil.getTraceExt(mLogTraceViewModel));
        }
        // The label arguments keep a fixed order while the callback slots swap with mHasTitle. In
        // every variant the callback passed first is the one whose action matches mRightText. For
        // example, the untitled plain prompt pairs the cancel label with mRightCallback, which
        // leaves the page.
        AlertUtils.showExcute(
                dialogParam,
                mFragment.getActivity(),
                mContent,
                mRightText,
                mLeftText,
                mHasTitle ? mLeftCallback : mRightCallback,
                mHasTitle ? mRightCallback : mLeftCallback,
                mHasTitle, mTitle);
    }

    /**
     * Set by initContent; true selects the discount labels and trace keys, and makes the give-up
     * action leave the page.
     */
    private boolean isDiscountAlert;

    /**
     * abResult is B when the retention JSON parses and A otherwise, so the trace records which
     * wording was shown.
     */
    public Map getTraceInfo() {
        Map<String, Object> traceInfo = PayLogUtil.getTraceExt(mLogTraceViewModel);
        traceInfo.put("abCode", "220316_PAY_pwldl");
        traceInfo.put("abResult",
                getRatainInfoJsonObj() != null ? "B" : "A");
        return traceInfo;
    }

    /**
     * In the discount alert this is the give-up action and leaves the page. In the plain prompt it
     * only logs a continue key and keeps the user on the page.
     */
    private CtripDialogHandleEvent mLeftCallback = new CtripDialogHandleEvent() {

        @Override
        public void callBack() {
            if (isDiscountAlert) {
                logAction(mLogTraceViewModel, "c_pay_detain_usepromotion_giveup");
                PayLogUtil.logTrace("c_pay_usediscount_giveup", getTraceInfo());
                PayReSubmitUtil.goBack(mFragment);
            } else {
                if (mFragment instanceof PayFrontHomeFragment) {
                    PayLogUtil.logTrace("c_pay_prepose_detain_continue", PayLogUtil.getTraceExt(mLogTraceViewModel));
                } else {
                    logAction(mLogTraceViewModel, mHasTitle ? "c_pay_payway_back_continue_new"
                            : "c_pay_payway_back_continue");
                }
            }
        }
    };

    /**
     * The reverse of mLeftCallback: the discount alert only logs and returns early, while the
     * plain prompt logs a cancel key and falls through to goBack.
     */
    private CtripDialogHandleEvent mRightCallback = new CtripDialogHandleEvent() {

        @Override
        public void callBack() {
            if (isDiscountAlert) {
                PayLogUtil.logTrace("c_pay_usediscount_continue", getTraceInfo());
                logAction(mLogTraceViewModel, "c_pay_detain_usepromotion_continue");
                return;
            } else {
                if (mFragment instanceof PayFrontHomeFragment) {
                    PayLogUtil.logTrace("c_pay_prepose_detain_close", PayLogUtil.getTraceExt(mLogTraceViewModel));
                } else {
                    logAction(mLogTraceViewModel, mHasTitle ? "c_pay_payway_back_cancel_new"
                            : "c_pay_payway_back_cancel");
                }
            }

            PayReSubmitUtil.goBack(mFragment);
        }
    };

    private void initContent(String content) {
        // The highlight is cleared on every call, and only the discount path sets it again.
        mHighlightText = null;//默认不高亮
        if (!StringUtil.isEmpty(mContent)) {
            return;
        }

        if (StringUtil.emptyOrNull(content)) {
            content = "";
        } else {
            content = content.trim();
        }

        // The discount path needs an empty back text, the whole chain present, a discountType
        // above zero and a non-empty discount title.
        if (StringUtil.emptyOrNull(content)
                && mCacheBean != null
                && mCacheBean.discountCacheModel != null
                && mCacheBean.discountCacheModel.currentDiscountModel != null
                && mCacheBean.discountCacheModel.currentDiscountModel.discountType > 0
                && !StringUtil.emptyOrNull(mCacheBean.discountCacheModel.currentDiscountModel.discountTitle)) {
            isDiscountAlert = true;
            initDiscountContent(mCacheBean.discountCacheModel.currentDiscountModel.discountTitle);
            return;
        }

        isDiscountAlert = false;
        // Example: a backContent of "  Leave now? " is trimmed to "Leave now?", gets the fixed
        // title, sets mHasTitle true and becomes mContent. An empty backContent gives no title,
        // and the content falls back to the default.
        mTitle =  StringUtil.emptyOrNull(content) ? "" : "是否取消支付？";
        mHasTitle = !StringUtil.emptyOrNull(mTitle);

        if (mFragment instanceof PayFrontHomeFragment) {
            PayLogUtil.logTrace("c_pay_prepose_detain", PayLogUtil.getTraceExt(mLogTraceViewModel));
        } else {
            logAction(mLogTraceViewModel,
                    mHasTitle ? "pay_payway_back_alert_new" :
                            "pay_payway_back_alert");
        }

        String defaultContent = "您的订单尚未完成支付，确定要离开？";
        // The string resource replaces the inline default; the literal is kept only when the
        // resource lookup throws NotFoundException.
        try {
            defaultContent = PayResourcesUtil.INSTANCE.getString(R.string.payV2_creditcard_back_info);
        } catch (Resources.NotFoundException e) {
            //ignore exception
        }
        mContent = StringUtil.emptyOrNull(content) ? defaultContent : content;
    }

    private void initDiscountContent(String content) {
        mTitle = "确认要离开吗？";
        mHasTitle = true;

        if (mFragment instanceof PayFrontHomeFragment) {
            PayLogUtil.logTrace("c_pay_prepose_detain",
                    PayLogUtil.getTraceExt(mLogTraceViewModel));
        } else {
            logAction(mLogTraceViewModel, "pay_payway_back_alert");
        }

        JSONObject jsonObject = getRatainInfoJsonObj();
        if (jsonObject != null) {
            // Example: a JSON title of "Use {0} before leaving" with discount title "10 off" gives
            // "Use 10 off before leaving". mHasTitle then turns false, which changes the callback
            // order and the labels' meaning.
            mContent = jsonObject.optString("title").replace("{0}", content);
            mHasTitle = false;
        } else {
            mContent = "您有" + content + "优惠未使用";
        }

        // The discount title is highlighted in either wording.
        mHighlightText = content;
    }

    /**
     * Looks up the text-list entry named by ratainInfo and parses it. It returns null when the key
     * or the text is empty or the text is not valid JSON. Each caller re-reads and re-parses it.
     */
    private JSONObject getRatainInfoJsonObj() {
        if (!TextUtils.isEmpty(mCacheBean.ratainInfo) && !TextUtils.isEmpty(
                mCacheBean.getStringFromTextList(mCacheBean.ratainInfo))) {
            try {
                return new JSONObject(mCacheBean.getStringFromTextList(mCacheBean.ratainInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initButtonText() {
        // Discount labels are recomputed on every call. optString yields an empty label when
        // payBtn or cancelBtn is missing.
        if (isDiscountAlert) {
            JSONObject jsonObject = getRatainInfoJsonObj();
            if (jsonObject != null) {
                mRightText = jsonObject.optString("payBtn");
                mLeftText = jsonObject.optString("cancelBtn");
            } else {
                mLeftText = PayResourcesUtil.INSTANCE.getString(R.string.payV2_use_discount);
                mRightText = PayResourcesUtil.INSTANCE.getString(R.string.pay_cancel_pay);
            }
        } else {
            // Plain labels are filled only while empty, so the first call's choice sticks. With a
            // title, left is the cancel reminder and right is continue; without one, left is
            // continue and right is cancel.
            if (StringUtil.isEmpty(mLeftText)) {
                mLeftText = PayResourcesUtil.INSTANCE.getString(
                        mHasTitle ? R.string.pay_cancel_pay_remind : R.string.payV2_continue_pay);
            }
            if (StringUtil.isEmpty(mRightText)) {
                mRightText = PayResourcesUtil.INSTANCE.getString(
                        mHasTitle ? R.string.payV2_continue_pay : R.string.pay_cancel_pay);
            }
        }
    }


    /**
     * A null trace model skips logging entirely.
     */
    private void logAction(LogTraceViewModel logTraceViewModel, String key) {
        if (logTraceViewModel != null) {
            PayLogUtil.logTrace(key, PayLogUtil.getTraceExt(logTraceViewModel));
        }
    }

    /**
     * 分期退出挽留提示框
     */
    public void showLoanPayRetainAlert(CtripDialogHandleEvent leftCallback, CtripDialogHandleEvent rightCallback,
                                       String highlight) {
        // Any failure here, such as missing text, invalid JSON or a key absent for getString,
        // finishes the activity instead of showing the alert.
        try {
            String backKeyInfo = mCacheBean.getStringFromTextList("31000101-loan-precashier-cancel-ratain");
            JSONObject jsonObject = new JSONObject(backKeyInfo);
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");
            String leftBtnText = jsonObject.getString("cancelBtn");
            String rightBtnText = jsonObject.getString("payBtn");

            // Every {0} in the description becomes the highlight text, which the dialog then
            // emphasises.
            desc = desc.replace("{0}", highlight);

            AlertUtils.DialogParam dialogParam = new AlertUtils.DialogParam();
            dialogParam.highlightText = highlight;
            // Unlike showGoBackPrompt, the left label goes before the right one, the callbacks
            // keep the caller's order, and a title is always shown.
            AlertUtils.showExcute(dialogParam,
                    mFragment.getActivity(),
                    desc,
                    leftBtnText,
                    rightBtnText,
                    leftCallback,
                    rightCallback,
                    true,
                    title);
        } catch (Exception e) {
            mFragment.getActivity().finish();
        }
    }
}
