/*
 * Bundles a scan-pay selection with the results of risk verification, and getSubmitInfo rebuilds
 * that bundle once verification data arrives.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.foundation.server.model.QRCardInfoModel
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel
import ctrip.business.ViewModel

data class SubmitInfo(
    val requestURL: String,
    val selectCard: QRCardInfoModel,
    var passPortModel: PassportInformationModel,
    val selectCoupon: QRCouponInfoModel?,
    var isFingerPay: Boolean,
    var fingerToken: String?,
    val orderInfo: QROrderInfoModel,
    val rvCode: String,
    val refId: String
) :ViewModel() {

    companion object {

        /**
         * Copies every field of info except rvCode and refId, which are taken from data's
         * verifyCode and referenceID, so the result carries the new verification while keeping the
         * earlier selection.
         */
        fun getSubmitInfo(info: SubmitInfo, data: RiskVerifyData): SubmitInfo {
            return SubmitInfo(
                info.requestURL,
                info.selectCard,
                info.passPortModel,
                info.selectCoupon,
                info.isFingerPay,
                info.fingerToken,
                info.orderInfo,
                data.verifyCode,
                data.referenceID
            )
        }
    }
}
