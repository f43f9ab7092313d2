/*
 * Exposes the shared number keyboard's dialog, dialog view and edit text as read-only properties,
 * each read from PayNumberKeyboardUtil's instance on every access.
 */
package ctrip.android.pay.business.verify

import android.app.Dialog
import android.view.View

import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil

object PayNumberKeyboardTransiUtil {
    val softDialog: Dialog?
        get() = PayNumberKeyboardUtil.getInstance().mDialog
    val softDialogView: View?
        get() = PayNumberKeyboardUtil.getInstance().mDialogView
    val softEditTextView: View?
        get() = PayNumberKeyboardUtil.getInstance().mEditText
}
