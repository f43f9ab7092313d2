/*
 * Contract for presenters bound to a VerifyInputLayout that submit its input.
 */
package ctrip.android.pay.presenter

import ctrip.android.pay.view.commonview.VerifyInputLayout

interface IPhoneSetAndVerifyPresenter {
    fun setIView(view: VerifyInputLayout)

    fun submit()
}
