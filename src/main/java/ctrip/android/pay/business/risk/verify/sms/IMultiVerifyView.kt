/*
 * Defines the view side of the SMS risk verification flow: it exposes the half-screen fragment,
 * its root and input views and a callback, plus three loading toggles and removal.
 */
package ctrip.android.pay.business.risk.verify.sms

import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.PayHalfScreenView

interface IMultiVerifyView {
    fun getFragment(): PayBaseHalfScreenFragment?

    fun getRootView(): PayHalfScreenView?

    fun getContentView(): SecondaryVerifyInputView

    fun callback(): RichVerificationCallback?

    fun commonLoading(isShow: Boolean)

    fun modifyPhoneLoading(isShow: Boolean)

    fun smsLoading(isShow: Boolean)

    /**
     * RiskVerifyPresenter passes true here unless it was marked as home.
     */
    fun remove(isGoBack: Boolean)

}
