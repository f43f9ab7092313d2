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

}
