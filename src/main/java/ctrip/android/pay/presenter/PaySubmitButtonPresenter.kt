/*
 * Builds the payment submit button's label from cached payment state. getText returns a fixed
 * resource string when there is no cache. Otherwise it fills a PaySubmitButtonModel whose amount
 * comes from getAmount. getAmount starts from the gift-card still-to-pay value and subtracts used
 * points, a qualifying discount and an installment cash coupon. Building the model also writes
 * that amount into the cache's success-alert model, so each getText call changes shared state.
 */
package ctrip.android.pay.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.getPaySubmitButtonText
import ctrip.android.pay.view.utils.isContainSelectPayType
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PaySubmitButtonModel
import java.math.BigDecimal

class PaySubmitButtonPresenter(private val paymentCacheBean: PaymentCacheBean?) {

    fun getText():String {
        return if (paymentCacheBean == null) {
            PayResourcesUtil.getString(R.string.payV2_title)
        } else {
            getPaySubmitButtonText(paymentCacheBean, getPaySubmitButtonModel())
        }
    }

    private fun getPaySubmitButtonModel(): PaySubmitButtonModel {
        // The non-null assertion relies on getText reaching this method only after its null check.
        with(paymentCacheBean!!) {
            // The amount is stored before the model is built, because the model reads it back from
            // paySuccessAlertModel.
            paySuccessAlertModel.actualAmount = getAmount()
            return PaySubmitButtonModel(
                paySuccessAlertModel.actualAmount,
                orderInfoModel.mainCurrency,
                selectPayInfo.selectPayType,
                selectPayInfo?.selectCardModel?.isNewCard ?: false,
                false,
                isCardInstallment(selectPayInfo.selectCardModel),
                takeSpendViewModel?.canActivate ?: false,
                isTakeSpendNemo(),
                takeSpendViewModel.takeSpendStageCount,
                isGurantee,
                getButtonDesc(selectPayInfo.selectPayType)
            )
        }
    }

    /**
     * Returns the finance button text only when pay type flag 512 is set; that text is null if any
     * link in the chain is null, and otherwise the result is an empty string.
     */
    private fun getButtonDesc(selectPayType:Int):String? {
        return if (isContainSelectPayType(selectPayType, 512)) {
            paymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.buttonDesc
        } else {
            ""
        }
    }


    private fun getAmount():Long {
        if (paymentCacheBean == null) {
            return 0L
        }

        var amount = paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue

        //优惠金额
        var discountInfoModel: Any? = paymentCacheBean.discountCacheModel?.currentDiscountModel
        // When the pair's first value is true, its second value replaces the cached current
        // discount.
        with(DiscountUtils.isNewCard(paymentCacheBean)) {
            if (this.first) {
                discountInfoModel = this.second
            }
        }

        // Points are deducted only when pay type flag 2 is set and some points were used.
        if (PaymentType.containPayType(
                paymentCacheBean.selectPayInfo.selectPayType,
                2
            ) &&
            paymentCacheBean.usedPointAmount > 0
        ) {
            amount -= paymentCacheBean.usedPointAmount
        }
        if (discountInfoModel != null) {
            val discountInfo = discountInfoModel as PayDiscountInfo
            val discountInfoModelType = discountInfo.discountType
            // The minimum-amount check compares against the still-to-pay value before any
            // deduction, while getDiscountAmount receives the amount already reduced by points.
            if ((discountInfoModelType == 1 || discountInfoModelType == 3) &&
                PayAmountUtils.formatY2F(discountInfo.discountAmount) > 0 &&
                paymentCacheBean.giftCardViewPageModel.stillNeedToPay.priceValue >= PayAmountUtils.formatY2F(
                    discountInfo.availableMinAmount
                )
            ) {
                amount -= DiscountUtils.getDiscountAmount(amount, discountInfo)
            }
        }

        // 分期现金券，从金额中扣除券面额
        if (PaymentType.containPayType(
                paymentCacheBean.selectPayInfo.selectPayType,
                512
            ) && !CommonUtil.isListEmpty(paymentCacheBean.stageInfoModel.allCoupons)
        ) {

            if ("CASH_COUPON" == paymentCacheBean.stageInfoModel?.fetchSelectedCoupon()?.activityType) {

                paymentCacheBean.stageInfoModel.fetchSelectedCoupon()?.value?.let {
                    if (it.isNotEmpty()) {
                        // A coupon value of "5.5" becomes 550; toLong drops any fraction below one
                        // unit, and a non-numeric string makes the BigDecimal constructor throw.
                        val couponValueCent = BigDecimal(it).multiply(100.toBigDecimal()).toLong()
                        if (couponValueCent > 0) {
                            amount -= couponValueCent
                        }
                    }
                }

            }
        }
        // Nothing clamps the result, so deductions larger than the still-to-pay value give a
        // negative amount.
        return amount
    }

    private fun isTakeSpendNemo():Boolean {
        with(paymentCacheBean!!) {
            return "NEMO" == stageInfoModel.realSource
        }
    }

    /**
     * True only for a non-null card that supports installments under cardInstallmentList and has a
     * selected installment count above zero.
     */
    private fun isCardInstallment(selectCreditCard: BankCardItemModel?): Boolean {
        return (selectCreditCard != null &&
            PayCardStageUtils.isCreditCardSupportInstallment(selectCreditCard, paymentCacheBean!!.cardInstallmentList)
                && paymentCacheBean.selectedInsNum > 0)
    }

    /**
     * Returns true in every case, so the button is never disabled here.
     */
    fun isPayButtonEnable():Boolean {
        return true
    }
}
