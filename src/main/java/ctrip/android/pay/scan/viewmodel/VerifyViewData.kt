/*
 * Mutable state for a verification view, starting with empty text, an empty order model and an
 * empty finger token.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel
import ctrip.business.ViewModel

data class VerifyViewData(var isSupportFinger: Boolean) : ViewModel() {

    var descriptionText: String = ""

    var orderInfo: QROrderInfoModel = QROrderInfoModel()

    var fingerToken: String? = ""
}
