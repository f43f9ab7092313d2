/*
 * Adds an optional PayBottomView binding to the phone set-and-verify presenter contract.
 */
package ctrip.android.pay.presenter

import ctrip.android.pay.business.fragment.view.PayBottomView

interface IPhoneSetPresenter : IPhoneSetAndVerifyPresenter {
    fun setBottomView(view: PayBottomView?)
}
