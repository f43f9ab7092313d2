/*
 * Decides, at a card SMS step, whether the entered verification code can be used or the user must
 * be prompted, and can hide the keyboard. The Context is held weakly by PayCommonPresenter, so
 * each action first checks isAttached and does nothing once the context is gone. smsHandle simply
 * forwards to needRequestVerifySMS, which logs the holder's flags and then picks one outcome.
 */
package ctrip.android.pay.business.bankcard.presenter

import android.app.Activity
import android.content.Context
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.imm.CtripInputMethodManager

class PayCardSmsVerifyPresenter(context: Context?) :
    PayCommonPresenter<Context?>(context), ICardSmsVerifyPresenter {
    override fun smsHandle(
        smsCodeViewHolder: SmsCodeViewHolder?,
        referenceID: String?
    ): Boolean {
        return needRequestVerifySMS(smsCodeViewHolder, referenceID)
    }

    /**
     * Returns false when nothing was shown and true after a toast prompt; a pending resend takes
     * priority over the missing-code prompt.
     */
    private fun needRequestVerifySMS(smsCodeViewHolder: SmsCodeViewHolder?, referenceID: String?): Boolean {
        if (!isAttached || smsCodeViewHolder == null) {
            return false
        }
        BusinessCardUtil.logSmsStrategy(
            smsCodeViewHolder.hasClickObtainSmsCode,
            !smsCodeViewHolder.getContent().isBlank(),
            !smsCodeViewHolder.needResendObtainSmsCode,
            referenceID
        )
        if (smsCodeViewHolder.hasClickObtainSmsCode) {
            // 点击获取验证码且带有referenceId时无需在此处理
            if (!referenceID.isNullOrBlank()) {
                return false
            }
        }
        if (smsCodeViewHolder.needResendObtainSmsCode) {
            smsCodeViewHolder.clearContent()
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_sms_code_invalid_resend))
            return true
        }
        // This is reached when no resend is pending and the click-plus-reference shortcut did not
        // apply, so the field is marked in error.
        BusinessCardUtil.setEditTextSelectWithError(smsCodeViewHolder, true, true)
        CommonUtil.showToast(
            PayResourcesUtil.getString(
                R.string.pay_request_verify_no
            )
        )
        return true
    }

    override fun hideSoftInputFromWindow() {
        if (isAttached) {
            // The attached context must be an Activity for this cast to succeed.
            CtripInputMethodManager.hideSoftInput(attached as Activity)
        }
    }

}
