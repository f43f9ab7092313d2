/*
 * Shows the alert dialogs used when password verification hits a lock or repeated failures. In
 * both dialogs, the first button leads to another way to verify. In the lock dialog, when degrade
 * is not supported, that button calls onForgetPassword instead. The second button in each dialog
 * reports a failure result with code 3 through verifyCallback. Degrade verification is handled by
 * a new PayForgetPasswordPresenter built on every click.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PwdDegradePresenter(private val verifyCallback: VerifyMethod.VerifyCallBack?, val pageModel: PayVerifyPageViewModel?) {

    fun lockDegradeDialog(attachContext: FragmentActivity?, tip: String, supportDegradeVerify: Boolean, degradeVerifyData: String?) {
        // isLock is set before the dialog appears, so it stays true even if the user cancels.
        pageModel?.isLock = true
        // All half-screen fragments are removed first, so the dialog is not shown over them.
        PayHalfFragmentUtil.removeHalfScreenAllFragment(attachContext?.supportFragmentManager)
        AlertUtils.showExcute(attachContext, tip,
                PayResourcesUtil.getString(if (supportDegradeVerify) R.string.pay_verify_other else R.string.pay_verify_find_password),
                PayResourcesUtil.getString(R.string.pay_cancel),
                CtripDialogHandleEvent {
                    if (supportDegradeVerify) {
                        PayLogUtil.logTrace("c_pay_pwddegrade_lockalert_degrade", pageModel?.getLogExtData("密码锁定弹窗-降级"))
                        // Passes true rather than supportDegradeVerify, which is always true on
                        // this branch.
                        PayForgetPasswordPresenter(attachContext, pageModel, verifyCallback).handleDegradeVerify(true, degradeVerifyData)
                    } else {
                        PayLogUtil.logTrace("c_pay_pwddegrade_lockalert_degrade", pageModel?.getLogExtData("密码锁定弹窗-找回密码"))
                        verifyCallback?.onForgetPassword()
                    }
                }, CtripDialogHandleEvent {
            PayLogUtil.logTrace("c_pay_pwddegrade_lockalert_cancel", pageModel?.getLogExtData("密码锁定弹窗-取消"))
            verifyCancel()
        }, false, "")
    }

    fun timesTipDegradeDialog(attachContext: FragmentActivity?, tip: String, supportDegradeVerify: Boolean, degradeVerifyData: String?) {
        AlertUtils.showExcute(attachContext, tip,
                PayResourcesUtil.getString(R.string.pay_verify_other),
                PayResourcesUtil.getString(R.string.pay_verify_password_reinput),
                CtripDialogHandleEvent {
                    PayLogUtil.logTrace("c_pay_pwddegrade_failalert_degrade", pageModel?.getLogExtData("密码错误多次弹窗-其他验证方式"))
                    // supportDegradeVerify is passed as given here, because this button is shown
                    // whether or not degrade is supported.
                    PayForgetPasswordPresenter(attachContext, pageModel, verifyCallback).handleDegradeVerify(supportDegradeVerify, degradeVerifyData)
                },
                CtripDialogHandleEvent {
                    PayLogUtil.logTrace("c_pay_pwddegrade_failalert_pwdreinput", pageModel?.getLogExtData("密码错误多次弹窗-重输密码"))
                    // The re-input button also ends verification with result code 3.
                    verifyCancel()
                }, false, "")
    }

    /**
     * Sends resultCode 3 with an empty message. The empty string is not null, so resultMessage is
     * kept in the JSON.
     */
    private fun verifyCancel(){
        verifyCallback?.onVerifyResult(buildFailedResult(pageModel?.requestID,"",3))
    }
}
