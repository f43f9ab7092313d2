/*
 * Drives the bank phone-number modification view. On attach it sets the title and listens to the
 * input view. When input is finished, it checks the text against mPhoneRegex, showing a toast for
 * an invalid number or passing the text to the view's callback. The view is removed only when that
 * callback returns true. The regex is read at check time, so setPhoneFormatRegex affects any check
 * that runs after it.
 */
package ctrip.android.pay.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.business.risk.verify.sms.SecondaryVerifyInputView
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

class ModifyPhonePresenter : CommonPresenter<IMultiVerifyView>() {

    private var mMobileNumber: String? = null
    /**
     * Defaults to exactly eleven digits; null or blank values passed to setPhoneFormatRegex leave
     * the current pattern in place.
     */
    private var mPhoneRegex: String? = "\\d{11}"

    override fun onAttach() {
        super.onAttach()

        view?.getRootView()?.titleView?.setTitle(PayResourcesUtil.getString(R.string.payV2_modify_bank_phone_number))
        view?.getContentView()?.setOnInputChangedListener(object : SecondaryVerifyInputView.OnInputChangedListener {

            override fun onChanged(finished: Boolean, text: String?) {
                // Partial input is ignored, so validation and toasts happen only once the input
                // view reports completion.
                if (!finished) {
                    return
                }
                val result = CardInforUtil.checkPhoneNO(text, mPhoneRegex)
                // An errorInfoResId of -1 means the number passed the check.
                if (result.errorInfoResId != -1) {
                    CommonUtil.showToast(PayResourcesUtil.getString(result.errorInfoResId))
                } else {
                    if (view?.callback()?.onResult(text) == true) {
                        view?.remove(true)
                    }
                }
            }
        })
    }

    fun setPhoneFormatRegex(phoneRegex: String?) {
        if (!phoneRegex.isNullOrBlank()) {
            mPhoneRegex = phoneRegex
        }
    }

    fun setPhoneNumber(phoneNumber: String?) {
        mMobileNumber = phoneNumber
    }
}
