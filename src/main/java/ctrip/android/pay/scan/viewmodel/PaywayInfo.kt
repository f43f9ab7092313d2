/*
 * Holds just a request URL and the selected QR card, with no card list.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.foundation.server.model.QRCardInfoModel
import ctrip.business.ViewModel

data class PaywayInfo(
        val requestURL: String,
        val selectCard: QRCardInfoModel
) : ViewModel()
