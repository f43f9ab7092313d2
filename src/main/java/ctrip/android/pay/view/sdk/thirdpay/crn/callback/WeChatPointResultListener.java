package ctrip.android.pay.view.sdk.thirdpay.crn.callback;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Result of a WeChat pay-score / sign call for CRN, with the helper activity to finish.
 */
public interface WeChatPointResultListener extends WeChatResultListener {
    void skipThirdPayFail(CtripBaseActivity activity);

    void thirdVersionLow(CtripBaseActivity activity);
}
