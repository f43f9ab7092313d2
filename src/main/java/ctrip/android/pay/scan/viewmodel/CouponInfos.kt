/*
 * Carries the QR coupon models together with an optional selectedExtend string as one ViewModel.
 */
package ctrip.android.pay.scan.viewmodel

import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.business.ViewModel

data class CouponInfos(
        val selectedExtend: String?,
        val couponInfos: ArrayList<QRCouponInfoModel>
) : ViewModel()
