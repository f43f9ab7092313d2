package ctrip.android.pay.business.qrcode.listener

import ctrip.android.pay.foundation.server.model.QRCardInfoModel

/**
 * Told what the user picked in the scan-to-pay card list: a card, or the row that binds a new one.
 */
interface QRCardItemClickListener {
    fun onSelectItem(cardInfoModel: QRCardInfoModel)

    fun onBindCard()
}
