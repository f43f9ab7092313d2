/*
 * Wraps one ScanPayInfo and derives from it the submit payload, display texts and dialog inputs.
 * It also writes the user's payway and coupon choices back into it. Every getter reads the wrapped
 * object on each call, so results after updatePayway or updateCoupon reflect the new selection.
 */
package ctrip.android.pay.scan.presenter

import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.viewmodel.CouponInfos
import ctrip.android.pay.scan.viewmodel.PayWaysInfo
import ctrip.android.pay.scan.viewmodel.PaywayWithCouponsInfo
import ctrip.android.pay.scan.viewmodel.ScanPayInfo
import ctrip.android.pay.scan.viewmodel.SubmitInfo

class ScanPayPresenter(private val mScanPayInfo: ScanPayInfo) {

    fun submitInfo(): SubmitInfo {
        return with(mScanPayInfo) {
            // The passport model is always a fresh empty instance, and the last two fields are
            // always empty strings.
            SubmitInfo(requestURL, getSelectedCard(), PassportInformationModel(),
                    getSelectedCoupon(), isSupportFingerPay, fingerToken(),
                    orderInfo(), "", "")
        }
    }

    fun couponText(): CharSequence {
        return mScanPayInfo.couponText()
    }

    fun cardInfoText(): CharSequence {
       return mScanPayInfo.cardInfoText()
    }

    fun orderInfoText(): CharSequence {
        return mScanPayInfo.orderInfoText()
    }

    fun amountText(): CharSequence{
        return mScanPayInfo.amountText()
    }

    fun paywaysInfo(): PayWaysInfo {
        return with(mScanPayInfo) {
            // Combines the current selected card and the full card list for the payment-way
            // dialog.
            PayWaysInfo(requestURL, getBankIconURL(), getSelectedCard(), getCardList())
        }
    }

    fun couponsInfo(): CouponInfos {
        with(mScanPayInfo) {
            // The first field is null when no coupon is selected.
            return CouponInfos(getSelectedCoupon()?.extend, getCouponInfos())
        }
    }

    fun updatePayway(data : PaywayWithCouponsInfo) {
        // Takes the card and coupon list produced by PaywayPresenter.onSucceed.
        mScanPayInfo.setSelectCardWithCouponsInfo(data)
    }

    fun updateCoupon(couponInfoModel: QRCouponInfoModel?) {
        // A null coupon is passed straight through to ScanPayInfo.
        mScanPayInfo.setSelectCoupon(couponInfoModel)
    }


}
