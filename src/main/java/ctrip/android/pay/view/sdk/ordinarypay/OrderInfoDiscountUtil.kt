/*
 * Works out the amount and reduction text shown for an order from the PaymentCacheBean passed in.
 * When the selected pay type contains flag 512, the take-spend methods take precedence. In that
 * case the amount is the main order amount less any selected CASH_COUPON value. Otherwise the
 * cached current discount, or the new-card discount from DiscountUtils.isNewCard, applies only if
 * it passes the fixed-discount checks. Those checks compare the still-to-pay amount, less used
 * points when flag 2 is selected, with the discount's availableMinAmount. A null bean is handled
 * only by getReducedOrderAmount, which returns 0, and by isDeductionsAmount, which returns false;
 * the other public methods dereference it with !!.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils

class OrderInfoDiscountUtil(var mCacheBean: PaymentCacheBean?) {

    /**
     * 获取订单显示的实际金额
     * @return
     * 现金券金额 -> 优惠券 -> 固定立减
     */
    fun getReducedOrderAmount(): Long {
        if (mCacheBean == null) return 0L
        // Flag 512 short-circuits here, so the take-spend amount is returned without applying any
        // discount model.
        val pair = getTakeSpendDiscount()
        if (pair.first) {
            return pair.second
        }
        var discountValue = mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue
        var discountModel: PayDiscountInfo? = mCacheBean!!.discountCacheModel.currentDiscountModel
        val isNewCard = DiscountUtils.isNewCard(mCacheBean)
        // A new-card discount, when DiscountUtils reports one, replaces the cached current
        // discount.
        if (isNewCard.first) {
            discountModel = isNewCard.second
        }

        if (discountModel != null && isFixedDiscountAmount(discountModel)) {
            // The discount is computed from getActualAmount, not from the main amount, and then
            // subtracted from the main amount; for example, a main amount of 10000 and a computed
            // discount of 500 give 9500.
            discountValue -= DiscountUtils.getDiscountAmount(getActualAmount(), discountModel)
        }
        return discountValue
    }

    /**
     * 获取抵用金支付结果，以及抵用金信息
     * @return first: 是否有抵用金支付信息
     * second: value: 价格-现金券=抵用金支付金额
     */
    fun getTakeSpendDiscount(): Pair<Boolean, Long> {
        val mainAmount = mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue
        return if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 512)) {
            val couponData = takeSpendHasCoupon()
            // Example: a main amount of 10000 with a coupon value of 2000 gives (true, 8000),
            // while a coupon whose value parses to 0 leaves (true, 10000).
            Pair(true, if (couponData.first && couponData.second > 0L) {
                mainAmount - couponData.second
            } else{
                mainAmount
            })
        }else{
            Pair(false, 0L)
        }
    }

    /**
     * 获取抵用金信息
     * @return first: 是否有抵用金支付信息
     * second: popupTitle: 券名
     */
    fun getTakeSpendDesc(): Pair<Boolean, String>{
        //抵用金支付
        return if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 512)) {
            val couponData = takeSpendHasCoupon()
            // Only a CASH_COUPON coupon supplies its activityTitle; otherwise the flag stays true
            // and the text is empty.
            Pair(true, if (couponData.first) {
                var desc = mCacheBean!!.stageInfoModel.fetchSelectedCoupon().activityTitle
                val titlePopupWindow = mCacheBean?.stageInfoModel?.selectedCouponTip
                desc
            }else{
                ""
            })
        }else{
            Pair(false, "")
        }
    }

    /**
     * 是否有现金券
     * @return first: 是否有现金券减免数据
     * second: 现金券减免的金额 可能为0
     */
    fun takeSpendHasCoupon(): Pair<Boolean, Long>{
        // The type check uses safe calls, so a missing stageInfoModel or coupon gives (false, 0).
        // A CASH_COUPON with an empty value still returns true, paired with 0.
        if ("CASH_COUPON" == mCacheBean!!.stageInfoModel?.fetchSelectedCoupon()?.activityType) {
            val couponValue = mCacheBean!!.stageInfoModel.fetchSelectedCoupon()?.value
            return Pair(true, if (!couponValue.isNullOrEmpty()) {
                PayAmountUtils.formatY2F(couponValue)
            }else{
                0L
            })
        }
        return Pair(false, 0L)
    }

    /**
     * Returns the reduction label in this order of preference: the take-spend coupon title when
     * flag 512 is selected, then the discount's amountChangeText, then an empty string.
     */
    fun getReduceDesc(): String {
        //抵用金支付
        val payItem = getTakeSpendDesc()
        if (payItem.first) {
            return payItem.second
        }

        var desc = ""
        var showDiscountModel: PayDiscountInfo? = mCacheBean?.discountCacheModel?.currentDiscountModel
        val isNewCard = DiscountUtils.isNewCard(mCacheBean)
        if (isNewCard.first) {
            showDiscountModel = isNewCard.second
        }

        if (showDiscountModel != null
                && isFixedDiscountDesc(showDiscountModel)) {
            // For discountType 3 the text carries a {0} placeholder, which is replaced by the
            // computed discount formatted with toDecimalString2.
            desc =  if (showDiscountModel.discountType == 3) {
                val discountAmount = DiscountUtils.getDiscountAmount(getActualAmount(), showDiscountModel)
                val amountText = showDiscountModel.amountChangeText
                amountText.replace("{0}", PayAmountUtils.toDecimalString2(discountAmount))
            } else {
                showDiscountModel.amountChangeText
            }
        }
        return desc
    }

    /**
     *  是否是固定优惠/立减优惠的判断
     */
    private fun isFixedDiscountAmount(currentDiscountModel: PayDiscountInfo): Boolean {
        // Only discount types 1 and 3 with a positive discountAmount are candidates; the threshold
        // test in isFixedDiscount decides the rest.
        if (!(currentDiscountModel.discountType == 1 || currentDiscountModel.discountType == 3)) {
            return false
        }
        val discountAmount = PayAmountUtils.formatY2F(currentDiscountModel.discountAmount)
        return if (discountAmount > 0L) {
            isFixedDiscount(currentDiscountModel)
        }else{
            false
        }
    }

    /**
     * When flag 2 is selected and points were used, the points are subtracted before the
     * comparison. Example: 10000 still to pay, 3000 points and a minimum of 8000 give 7000 < 8000,
     * so the result is false.
     */
    private fun isFixedDiscount(currentDiscountModel: PayDiscountInfo): Boolean {
        if (PaymentType.containPayType(mCacheBean?.selectPayInfo?.selectPayType ?: 0, 2)) {
            if ((mCacheBean?.usedPointAmount ?: 0L) > 0L) {
                val surplusAmount = mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue - (mCacheBean?.usedPointAmount ?: 0L)
                return (surplusAmount >= PayAmountUtils.formatY2F(currentDiscountModel.availableMinAmount))
            }
        }

        return (mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue >= PayAmountUtils.formatY2F(currentDiscountModel.availableMinAmount))
    }

    /**
     * Applies the same points subtraction as isFixedDiscount, and returns 0 when the bean or the
     * still-to-pay amount is missing.
     */
    private fun getActualAmount(): Long {
        var stillNeedToPayAmount = mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
        val selectedPayType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (PaymentType.containPayType(selectedPayType, 2)) {
            if ((mCacheBean?.usedPointAmount ?: 0L) > 0L) {
                stillNeedToPayAmount -= (mCacheBean?.usedPointAmount ?: 0L)
            }
        }
        return stillNeedToPayAmount
    }

    /**
     * Unlike isFixedDiscountAmount, other discount types can still get a label when
     * PayABTest.isDeductCopyB is on, and then only the minimum-amount test applies.
     */
    private fun isFixedDiscountDesc(currentDiscountModel: PayDiscountInfo): Boolean {
        if (currentDiscountModel.discountType == 1 || currentDiscountModel.discountType == 3) {
            val discountAmount = PayAmountUtils.formatY2F(currentDiscountModel.discountAmount)
            return discountAmount > 0L && isFixedDiscount(currentDiscountModel)

        } else if(PayABTest.isDeductCopyB()) {
            return isFixedDiscount(currentDiscountModel)
        } else {
            return false
        }
    }

    /**
     * 是否是优惠券的减免逻辑
     */
    fun isDeductionsAmount(): Boolean{
        // Reads only the cached current discount and ignores the new-card discount used by
        // getReducedOrderAmount and getReduceDesc.
        var currentDiscountModel: PayDiscountInfo? = mCacheBean?.discountCacheModel?.currentDiscountModel
        return if (currentDiscountModel?.discountType == 1 || currentDiscountModel?.discountType == 3) {
            val discountAmount = PayAmountUtils.formatY2F(currentDiscountModel?.discountAmount)
           discountAmount  > 0L    &&
            isFixedDiscount(currentDiscountModel)
        }else{
            false
        }
    }
}
