/*
 * Describes what a risk check needs: the card category, the order ID, the card info ID and the
 * verification phone.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.foundation.server.enumModel.PaymentCardTypeCategoryEnum
import ctrip.business.ViewModel

data class RiskVerifyInfo(
        val category: PaymentCardTypeCategoryEnum,
        val orderID: String,
        val cardInfoID: String,
        val verifyPhone: String
) : ViewModel() {

    companion object {
        /**
         * Always uses category CCD; the order ID, card info ID and phone come from the
         * SubmitInfo's order and selected card.
         */
        fun getRiskVerifyInfo(info: SubmitInfo): RiskVerifyInfo {
            return RiskVerifyInfo(
                    PaymentCardTypeCategoryEnum.CCD,
                    info.orderInfo.orderID,
                    info.selectCard.cardInfoId,
                    info.selectCard.mobile
            )
        }
    }
}
