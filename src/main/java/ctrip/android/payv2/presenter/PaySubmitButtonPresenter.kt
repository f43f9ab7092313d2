/*
 * Builds the label for the payment submit button from a PaymentCacheBean. getText hands a
 * PaySubmitButtonModel to getPaySubmitButtonText, and falls back to the payV2_title string when
 * the cache is null or no text comes back. Building that model first recomputes the payable amount
 * and writes it into paySuccessAlertModel.actualAmount, so each getText call changes the shared
 * cache. The amount starts from the gift-card remainder and subtracts discount, point or
 * cash-coupon deductions.
 */
package ctrip.android.payv2.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.getPaySubmitButtonText
import ctrip.android.payv2.view.utils.isContainSelectPayType
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.PaySubmitButtonModel

import java.math.BigDecimal

class PaySubmitButtonPresenter(private val paymentCacheBean: PaymentCacheBean?) {

    fun getText(): String {
        // With a safe call the argument is evaluated only when paymentCacheBean is non-null, so
        // the !! assertions in the model helpers are never reached with a null cache.
        return paymentCacheBean?.getPaySubmitButtonText(getPaySubmitButtonModel())
            ?: PayResourcesUtil.getString(R.string.payV2_title)
    }

    private fun getPaySubmitButtonModel(): PaySubmitButtonModel {
        val cacheBean = paymentCacheBean!!
        // The amount is stored before the constructor reads it back, which leaves the cache
        // holding the same value the button shows.
        cacheBean.paySuccessAlertModel.actualAmount = getAmount()
        return PaySubmitButtonModel(
            cacheBean.paySuccessAlertModel.actualAmount,
            cacheBean.orderInfoModel.mainCurrency,
            cacheBean.selectPayInfo.selectPayType,
            cacheBean.selectPayInfo?.selectCardModel?.isNewCard ?: false,
            false,
            isCardInstallment(cacheBean.selectPayInfo.selectCardModel),
            cacheBean.takeSpendViewModel?.canActivate?:false,
            isTakeSpendNemo(),
            cacheBean.takeSpendViewModel.takeSpendStageCount,
            cacheBean.isGurantee,
            getButtonDesc(cacheBean.selectPayInfo.selectPayType)
        )
    }

    private fun getButtonDesc(payType: Int): String? {
        // Only pay types containing flag 512 carry a finance button description; for every other
        // type the description is an empty string rather than null.
        return if (isContainSelectPayType(payType, 512)){
            paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.buttonDesc
        }else{
            ""
        }
    }

    private fun getAmount(): Long {

        if (paymentCacheBean == null) {
            return 0L
        }

        /**
         * Amount still to pay
         */
        var currentAmt = paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue

        //If discount info is available
        val discountInfo = paymentCacheBean.discountCacheModel?.currentDiscountModel
        // A type-1 discount applies only if it is positive and the remainder meets
        // availableMinAmount; for example, a remainder of 10000 with a converted discount of 2000
        // and a minimum of 5000 gives 8000.
        if (discountInfo != null && discountInfo.discountType == 1) {
            if (PayAmountUtils.formatY2F(discountInfo.discountAmount) > 0
                && paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue >= PayAmountUtils.formatY2F(
                    discountInfo.availableMinAmount
                )
            ) {
                currentAmt -= PayAmountUtils.formatY2F(discountInfo.discountAmount)
            }
        }
        //If point is available
        if (PaymentType.containPayType(paymentCacheBean.selectPayInfo.selectPayType, 2)) {
            if (paymentCacheBean.usedPointAmount > 0) {
                // Returns early, so when points are used no cash coupon is subtracted, even if
                // flag 512 is also set.
                return currentAmt - paymentCacheBean.usedPointAmount
            }
        }
        //If cash coupon available
        if (PaymentType.containPayType(paymentCacheBean.selectPayInfo.selectPayType, 512)) {
            if (!CommonUtil.isListEmpty(paymentCacheBean.stageInfoModel.allCoupons)) {
                val couponValue = paymentCacheBean.stageInfoModel?.fetchSelectedCoupon()?.activityType
                if ("CASH_COUPON"==couponValue) {
                    val couponModel  = paymentCacheBean.stageInfoModel.fetchSelectedCoupon()
                    val couponAmount = couponModel?.value
                    if (!couponAmount.isNullOrEmpty()) {
                        // The coupon value string is scaled by 100 and truncated, so "12.5"
                        // becomes 1250; a non-numeric string makes the BigDecimal constructor
                        // throw NumberFormatException.
                        val useCashAmount = BigDecimal(couponAmount).multiply(BigDecimal(100))
                            .toLong()
                        if (useCashAmount > 0) {
                            currentAmt -= useCashAmount
                        }
                    }
                }
            }
        }
        // No lower bound is applied, so deductions larger than the remainder give a negative
        // amount.
        return currentAmt
    }

    private fun isTakeSpendNemo(): Boolean {
        return "NEMO" == paymentCacheBean!!.stageInfoModel.realSource
    }

    private fun isCardInstallment(selectCreditCard: BankCardItemModel?): Boolean {
        if (selectCreditCard != null) {
            val isCardCreditCard =
                PayCardStageUtils.isCreditCardSupportInstallment(selectCreditCard, paymentCacheBean!!.cardInstallmentList)
            if (isCardCreditCard) {
                //An installment count has been selected
                if (paymentCacheBean.selectedInsNum > 0) {
                    return true
                }
            }
        }
        return false
    }

    fun isPayButtonEnable(): Boolean {
        // Always true, whatever the cache holds.
        return true;
    }
}
