/*
 * Declares a single hook through which an implementer supplies its ViewModel.
 */
package ctrip.android.pay.business.bankcard.presenter

import ctrip.business.ViewModel

interface IPayViewModelCallback {
    fun getViewModel(): ViewModel
}
