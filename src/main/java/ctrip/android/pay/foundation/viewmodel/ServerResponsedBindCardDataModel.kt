/*
 * Holds a bound card's ID, point support flag and success-alert discount data.
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.business.ViewModel

class ServerResponsedBindCardDataModel : ViewModel() {
    var cardInfoId: String? = ""
    var isSupportPoint = false
    var showSuccessAlertDiscountModel: PDiscountInformationModel? = null
    /**
     * Null, empty or whitespace-only cardInfoId makes the model invalid; for example, "  " gives
     * false.
     */
    fun isValid(): Boolean {
        return cardInfoId?.isNotBlank() ?: false
    }
}
