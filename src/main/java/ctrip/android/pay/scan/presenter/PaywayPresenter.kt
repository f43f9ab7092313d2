/*
 * Backs the payment-way dialog. It holds the PayWaysInfo given through initPaywaysData and serves
 * card data, the bank icon and a card-click listener from it. Picking a different card fetches
 * that card's coupons over SOTP, and the card plus its coupons go to the view. attachView and
 * initPaywaysData must come first, because getBankIconURL, getCardData and card clicks dereference
 * mPayWaysInfo with !!.
 */
package ctrip.android.pay.scan.presenter

import ctrip.android.pay.business.qrcode.listener.QRCardItemClickListener
import ctrip.android.pay.foundation.server.model.QRCardInfoModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.scan.sender.ScanPaySOTPClient
import ctrip.android.pay.scan.sender.service.QRCodeCouponResponse
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.PayWaysInfo
import ctrip.android.pay.scan.viewmodel.PaywayInfo
import ctrip.android.pay.scan.viewmodel.PaywayWithCouponsInfo
import ctrip.business.comm.SOTPClient

/**
 * @description: 控制PayWaysDialog
 */
class PaywayPresenter : AbsScanPresenter<PaywayInfo, PaywayWithCouponsInfo, MessageData>(),
        PaySOTPCallback<QRCodeCouponResponse> {


    /**
     * Current dialog data, including the already-selected card used to detect re-clicks.
     */
    var mPayWaysInfo: PayWaysInfo? = null
    /**
     * Card whose coupons are being requested. It is set in startPresent before the request so
     * onSucceed can pair the response with it.
     */
    var mClickPayWay: PaywayInfo? = null

    override fun onSucceed(response: QRCodeCouponResponse) {
         // A null couponList gives an empty coupon list rather than an error.
         val couponInfos = mutableListOf<QRCouponInfoModel>()
        response.couponList?.apply {
            couponInfos.addAll(this)
        }
        mView?.apply {
            // Relies on startPresent having set mClickPayWay, otherwise it throws.
            handleResult(PaywayWithCouponsInfo(mClickPayWay!!.selectCard, ArrayList(couponInfos)))
        }
    }

    override fun onFailed(error: SOTPClient.SOTPError?) {
        mView?.handleError(MessageData(error?.errorCode, error?.errorInfo))
    }

    override fun startPresent(data: PaywayInfo): Boolean {
        if (mView?.getContextActivity() == null) {
            return false
        }
        mClickPayWay = data
        ScanPaySOTPClient.getPaywayCoupon(mView?.getContextActivity()?.supportFragmentManager, data, this)
        return true
    }


    fun getBankIconURL() = mPayWaysInfo?.bankIconURL!!

    fun getQRCardItemClickListener(): QRCardItemClickListener {
        return object : QRCardItemClickListener {
            override fun onSelectItem(cardInfoModel: QRCardInfoModel) {
                val previousCardId = mPayWaysInfo?.selectCard?.cardRecordID
                val updateCardId = cardInfoModel.cardRecordID
                // Re-selecting the current card only pops the back stack, closing the dialog
                // without a request. Two null ids also count as equal here.
                if (previousCardId == updateCardId) {
                    mView?.getContextActivity()?.getSupportFragmentManager()?.popBackStack()
                    return
                }
                val requestURL = mPayWaysInfo?.requestURL!!
                startPresent(PaywayInfo(requestURL, cardInfoModel))
            }

            override fun onBindCard() {
                FunctionUtils.goBindCard(mView?.getContextActivity())
            }

        }
    }

    fun initPaywaysData(data: PayWaysInfo) {
        mPayWaysInfo = data
    }

    fun getCardData(): MutableList<QRCardInfoModel> {
        return mPayWaysInfo?.cards!!
    }

}
