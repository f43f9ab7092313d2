/*
 * When the soft keyboard is showing, it arms SoftHideKeyBoardUtil to close it and run the given
 * callback, then returns true; otherwise, including for a null util, it returns false.
 */
package ctrip.android.pay.business.bankcard.utils

import ctrip.common.view.dialog.CtripDialogHandleEvent

object SoftKeyBoardHelper {
    fun foldUpSoftKeyBoard(softHideKeyBoardUtil: SoftHideKeyBoardUtil?, ctripHandleEvent: CtripDialogHandleEvent): Boolean {
        if (softHideKeyBoardUtil != null && softHideKeyBoardUtil.isSoftKeyboardShow()) {
            softHideKeyBoardUtil.setCloseState(true)
            softHideKeyBoardUtil.setCloseEventCallback(ctripHandleEvent)
            return true
        }
        return false
    }
}
