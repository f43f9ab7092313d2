package ctrip.android.pay.business.utils;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.pay.business.R;
import ctrip.android.pay.foundation.util.AlertUtils;
import ctrip.common.view.dialog.CtripDialogHandleEvent;

public class MiniPayErrorUtil {
    public static final String TAG = "MiniPayErrorDialog";

    /**
     * Shows a dialog with no title. The two events are passed in the same order as the
     * forget-password and re-input labels. TAG names the dialog.
     */
    public static void showPasswordErrorDialog(FragmentActivity mActivity, String mMessages, CtripDialogHandleEvent forgetPasswordEvent,  CtripDialogHandleEvent reInputEvent) {
        AlertUtils.showExcute(mActivity, "",mMessages
                , mActivity.getString(R.string.pay_forget_password), mActivity.getString(R.string.pay_reinput),
                TAG, false,
                false, forgetPasswordEvent, reInputEvent);
    }

    /**
     * The account has no pay password yet: the left button goes to set one, the right one cancels.
     */
    public static void showNotSettingPwdDialog(FragmentActivity mActivity, CtripDialogHandleEvent goSetEvent, CtripDialogHandleEvent cancelEvent) {
        AlertUtils.showExcute(mActivity, "", mActivity.getString(R.string.fast_pay_not_setting_password),
                mActivity.getString(R.string.pay_go_to_set), mActivity.getString(R.string.pay_cancel),
                TAG, false, false, goSetEvent, cancelEvent);
    }

    /**
     * The deduction way failed: the left button changes the deduction card, the right one cancels.
     */
    public static void showDeductFailedDialog(FragmentActivity mActivity, String mMessages, CtripDialogHandleEvent changeCardEvent, CtripDialogHandleEvent cancelEvent) {
        AlertUtils.showExcute(mActivity, "", mMessages,
                mActivity.getString(R.string.pay_btn_confirm), mActivity.getString(R.string.pay_cancel),
                TAG, false, false, changeCardEvent, cancelEvent);
    }

    /**
     * The account is frozen (fast-pay status 2103): one "got it" button, then [event].
     */
    public static void showAccountFrozenDialog(FragmentActivity mActivity, String mMessages, CtripDialogHandleEvent event) {
        AlertUtils.showSingleButtonExcute(mActivity, mMessages, mActivity.getString(R.string.pay_yes_i_konw), event);
    }

    /**
     * The card can't be used: the left button adds a bank card ([bindCardEvent]), the right one cancels.
     */
    public static void showCardUnusableDialog(FragmentActivity mActivity, String mMessages, CtripDialogHandleEvent bindCardEvent, CtripDialogHandleEvent cancelEvent) {
        AlertUtils.showExcute(mActivity, "", mMessages,
                mActivity.getString(R.string.pay_fast_pay_bind_card), mActivity.getString(R.string.pay_cancel),
                TAG, false, false, bindCardEvent, cancelEvent);
    }

    /**
     * The pay password is locked: one "got it" button, then [event].
     */
    public static void showPasswordLockDialog(FragmentActivity mActivity, String mMessages, CtripDialogHandleEvent event) {
        AlertUtils.showSingleButtonExcute(mActivity, mMessages, mActivity.getString(R.string.pay_yes_i_konw), event);
    }
}
