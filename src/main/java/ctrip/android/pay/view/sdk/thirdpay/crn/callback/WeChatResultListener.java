package ctrip.android.pay.view.sdk.thirdpay.crn.callback;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * Result of a WeChat auth-code call for CRN: the code ("-1" when the user went back) and the helper
 * activity to finish.
 */
public interface WeChatResultListener {
    void onResult(String code, CtripBaseActivity activity);
}
