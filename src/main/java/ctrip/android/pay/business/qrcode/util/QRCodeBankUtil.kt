package ctrip.android.pay.business.qrcode.util

import android.content.Context
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.foundation.server.model.QRCardInfoModel

/**
 * 扫码模块，银行卡信息的Util
 */

/**
 * set bank logo icon
 * @param context
 * @param bankCode
 * *  @param imageView bankIconView
 * * @param url  bank icon url
 * @param status
 */
public fun setBankLogo(context: Context, bankCode: String?, imageView: SVGImageView?, url: String, status: Int? = null) {
    // With no view or a blank URL nothing is set, so the view keeps whatever icon it already had.
    if (imageView == null || url.isNullOrBlank()) {
        return
    }
    // A null status always uses bankCode. Otherwise bit 0x0002 swaps the logo key to
    // "FLASH_TRAVEL": status 3 gives FLASH_TRAVEL, status 1 keeps bankCode.
    CardIconUtil.setBankCardIcon(context, CardIconUtil.getCardPayLogo(if (status == null) bankCode else if (status and 0x0002 == 0x0002) "FLASH_TRAVEL" else bankCode, url), imageView)
}

/**
 * find bank info by card record id
 * @param bankCardList
 * *	@param defaultCardRecordID  card record id
 */
public fun findQRCardInfoModelByCardRecordID(bankCardList: ArrayList<QRCardInfoModel>?, defaultCardRecordID: String?): QRCardInfoModel? {
    if (bankCardList != null) {
        val iterator = bankCardList.iterator()
        while (iterator.hasNext()) {
            val model = iterator.next()
            // The first match wins when IDs repeat. A null ID matches a card whose cardRecordID is
            // also null.
            if (model.cardRecordID == defaultCardRecordID) {
                return model
            }
        }
    }
    // A null list or no matching card both give null.
    return null
}

/**
 * find bank info by card info id
 * @param bankCardList
 * * @param cardInfoId  card info id
 */
public fun findQRCardInfoModelByCardInfoID(bankCardList: ArrayList<QRCardInfoModel>?, cardInfoId: String?): QRCardInfoModel? {
    if (bankCardList != null) {
        val iterator = bankCardList.iterator()
        while (iterator.hasNext()) {
            val model = iterator.next()
            // The first match wins when IDs repeat. A null cardInfoId matches a card whose
            // cardInfoId is null.
            if (model.cardInfoId == cardInfoId) {
                return model
            }
        }
    }
    return null
}
