/*
 * Stops the pay chain for pay types that need the user to confirm or that cannot run on this
 * device. The flags 128, 16 and 2048 are tested in turn, and the first match shows a dialog or
 * toast and returns true. The confirm buttons of the 128 and 16 dialogs call data.proceed(), which
 * resumes the submit, while cancel leaves the chain stopped.
 */
package ctrip.android.pay.interceptor

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.third.PayThirdAPI
import ctrip.android.pay.view.PayUtil
import ctrip.foundation.FoundationContextHolder

class PayShowDialogInterceptor : IPayInterceptor{

    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        // With no data there is nothing to check, so the chain continues.
        if (data == null) return false
        // The confirm dialog shows the integral guarantee amount. Only its confirm button
        // continues the payment.
        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 128)) {
            AlertUtils.showCustomDialog(data.fragmentActivity,
                    getContent(data), PayResourcesUtil.getString(R.string.payV2_integral_guarantee_button),
                    PayResourcesUtil.getString(R.string.pay_cancel), { data.proceed() }, null, "")
            return true
        }
        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 16)) {
            // The confirm button proceeds and cancel does nothing. The false argument is passed
            // through to AlertUtils.showExcute.
            AlertUtils.showExcute(data.fragmentActivity, PayResourcesUtil.getString(R.string.payV2_cash_dialog_content),
                    PayResourcesUtil.getString(R.string.payV2_confirm), PayResourcesUtil.getString(R.string.pay_cancel),
                    { data.proceed() }, null, false, "")
            return true
        }
        // An info dialog with no proceed action is shown, so the payment stays stopped until the
        // user changes the selection.
        if (PaymentType.containPayType(data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 2048) && !PayUtil.isSupportNfc(data.fragmentActivity)) {
            AlertUtils.showErrorInfo(data.fragmentActivity, PayResourcesUtil.getString(R.string.payV2_samsung_pay_need_nfc), PayResourcesUtil.getString(R.string.pay_yes_i_konw), "", null)
            return true
        }
        // This checks the selected third-party model's payType, not the selectPayType flags,
        // against PayThirdAPI support on the app context.
        if (data.paymentCacheBean?.selectThirdPayViewModel?.payType == 2048 && !PayThirdAPI.isSupportPay("SamsungPay", FoundationContextHolder.context)) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_unknown_error))
            return true
        }
        return false
    }

    /**
     * Builds the prefix, the amount and the postfix into one string and styles the amount. For
     * example, an amount of 50 gives start equal to the prefix length and a span two characters
     * long.
     */
    private fun getContent(data: IPayInterceptor.Data): CharSequence {
        val amount = data.paymentCacheBean?.integralGuaranteeAmount.toString()
        val content = PayResourcesUtil.getString(R.string.payV2_integral_guarantee_notice_prefix) + amount + PayResourcesUtil.getString(R.string.payV2_integral_guarantee_notice_postfix)
        val start = content.indexOf(amount)
        val spannableString = SpannableString(content)
        val textAppearanceSpan = TextAppearanceSpan(data.fragmentActivity, R.style.pay_text_13_ff6600)
        spannableString.setSpan(textAppearanceSpan, start, start + amount.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableString
    }
}
