/*
 * Turns a scan-pay list response into the state a payment screen reads. The init block copies the
 * card and coupon lists, converts the order amount to cents, picks the card matching the default
 * record ID and the first coupon, and marks the info invalid when the amount is not positive or no
 * card matches. couponText and amountText rebuild their text from the current selection on each
 * call, so the UI must read them again after setSelectCardWithCouponsInfo or setSelectCoupon. The
 * list getters return the held lists themselves.
 */
package ctrip.android.pay.scan.viewmodel

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan

import ctrip.android.pay.R
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.QRCardInfoModel
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.foundation.util.toDecimalString
import ctrip.android.pay.scan.sender.service.QRCodePayListResponse
import ctrip.android.pay.scan.sender.service.model.QRCouponInfoModel
import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel
import ctrip.business.ViewModel

data class ScanPayInfo(val requestURL: String, val response: QRCodePayListResponse) : ViewModel() {

    /**
     * Stays an empty model when no card matches the default ID, so getSelectedCard never returns
     * null.
     */
    private var selectCard: QRCardInfoModel = QRCardInfoModel()

    /**
     * Null means no coupon: couponText then gives an empty string and couponAmount gives zero.
     */
    private var selectCoupon: QRCouponInfoModel? = QRCouponInfoModel()

    private var couponList: ArrayList<QRCouponInfoModel> = arrayListOf()

    private var bankCardList: ArrayList<QRCardInfoModel> = arrayListOf()

    /**
     * Set only in init; later selection changes do not recompute it.
     */
    private var isValidated: Boolean = true

    /**
     * Order total in cents, e.g. amount "12.50" becomes 1250; it stays 0 when the amount cannot be
     * parsed.
     */
    private var orderAmount: Long = 0L

    var isSupportFingerPay: Boolean
        private set

    init {
        // A null list from the response leaves the empty default in place.
        if (null != response.couponList) {
            couponList = response.couponList
        }
        if (null != response.bankCardList) {
            bankCardList = response.bankCardList
        }
        try {
            orderAmount = (response.orderInfoModel.amount.toFloat() * 100).toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (orderAmount <= 0) {
            isValidated = false
        }
        val card = initSelectCard(response.defaultCardRecordID, bankCardList)
        if (null == card) {
            isValidated = false
        } else {
            selectCard = card
        }
        selectCoupon = initSelectCoupon(couponList)

        // Any touch-pay status other than 1 enables finger pay.
        isSupportFingerPay = response.touchPayInfoModel.touchPayStatus != 1
    }

    private fun initSelectCoupon(couponList: ArrayList<QRCouponInfoModel>): QRCouponInfoModel? {
        return if (couponList.size > 0)
            couponList[0]
        else
            null
    }

    /**
     * Returns the first card whose record ID equals selectID, or null when the list is empty or no
     * card matches.
     */
    private fun initSelectCard(selectID: String, bankCardList: ArrayList<QRCardInfoModel>): QRCardInfoModel? {
        for (cardInfoModel in bankCardList) {
            if (selectID == cardInfoModel.cardRecordID)
                return cardInfoModel
        }
        return null
    }

    fun isValidate(): Boolean {
        return isValidated
    }

    fun getCardList(): ArrayList<QRCardInfoModel> {
        return bankCardList
    }

    fun getCouponInfos(): ArrayList<QRCouponInfoModel> {
        return couponList
    }

    fun getSelectedCard(): QRCardInfoModel {
        return selectCard
    }

    fun getSelectedCoupon(): QRCouponInfoModel? {
        return selectCoupon
    }

    fun getBankIconURL(): String {
        return response.bankIcoUrl
    }

    fun fingerToken(): String? {
        return response.touchPayInfoModel.payToken
    }

    fun couponText(): CharSequence {
        val coupon = getSelectedCoupon()
        return if (null != coupon) {
            // This is a string comparison, so only exactly "0" gets the styled label; "0.00" falls
            // through to the amount branch.
            if (coupon.discountAmount == "0") {
                val builder = SpannableStringBuilder("不使用优惠")
                val textAppearanceSpan = TextAppearanceSpan(CtripPayInit.getApplication(), R.style.pay_text_14_000000)
                // The span covers all five characters of the label.
                builder.setSpan(textAppearanceSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder
            } else {
                // When the lowest status bit is set, a fixed label replaces the amount, and
                // couponAmount counts the coupon as zero.
                if ((coupon.status and 1) == 1)
                    "随机立减"
                else
                    "-" + coupon.discountAmount + "元"
            }
        } else {
            ""
        }
    }

    /**
     * Coupon discount in cents, e.g. "3" gives 300; zero for no coupon, a "0" discount, the
     * status-bit case or an unparsable amount.
     */
    private fun couponAmount(): Long {
        val coupon = getSelectedCoupon()
        return if (null != coupon) {
            if (coupon.discountAmount == "0") {
                0L
            } else {
                if ((coupon.status and 1) == 1)
                    0L
                else
                    try {
                        (coupon.discountAmount.toFloat() * 100).toLong()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        0L
                    }
            }
        } else {
            0L
        }
    }

    fun cardInfoText() :CharSequence {
        return getSelectedCard().bankItemInfo
    }

    fun orderInfoText(): CharSequence {
        return response.orderInfoModel.desc
    }

    fun orderInfo(): QROrderInfoModel {
        return response.orderInfoModel
    }

    fun amountText(): CharSequence {
        // Payable cents, clamped at zero: 1250 minus a 300 coupon gives 950, while a 1500 coupon
        // gives 0.
        var rmb = orderAmount - couponAmount()
        if (rmb < 0) {
            rmb = 0
        }
        val rmbPrefix = getString(R.string.pay_rmb) + " "
        val rmbText = rmbPrefix + toDecimalString(rmb)
        val content = SpannableStringBuilder(rmbText)
        var textAppearanceSpan = TextAppearanceSpan(CtripPayInit.getApplication(), R.style.pay_text_23_000000)
        // The currency prefix with its trailing space gets the smaller style, and the number gets
        // the larger one.
        content.setSpan(textAppearanceSpan, 0, rmbPrefix.length ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textAppearanceSpan = TextAppearanceSpan(CtripPayInit.getApplication(), R.style.pay_text_48_000000)
        content.setSpan(textAppearanceSpan, rmbPrefix.length, rmbText.length ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return content
    }

    /**
     * Replaces the card and, when one is given, the coupon list, then reselects the first coupon
     * of the resulting list.
     */
    fun setSelectCardWithCouponsInfo(data: PaywayWithCouponsInfo) {
        selectCard = data.selectCard
        setCoupons(data.couponInfos)
        selectCoupon = initSelectCoupon(couponList)
    }

    private fun setCoupons(couponList: ArrayList<QRCouponInfoModel>?) {
        // A null list returns early and keeps the current coupons.
        this.couponList = couponList ?: return
    }

    fun setSelectCoupon(coupon: QRCouponInfoModel?) {
        selectCoupon = coupon
    }

}
