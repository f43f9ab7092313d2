/*
 * Mutable holder for the submit button text and the actual amount.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.business.ViewModel

class PaySuccessAlertModel: ViewModel() {
    var submitButtonText: String = ""
    var actualAmount: Long = 0
}
