/*
 * Works out the gift-card, wallet and points deductions of a payment and what is still due. Ticket
 * sums come from the travelTicketList of the cache bean's giftCardViewPageModel, wallet figures
 * from the shared walletPaymentModel, and the points deduction from the bean's trip-point info.
 * calculateStillNeedPay, getOrderTotalAmount and isNeedIncludeDeliveryFee combine these sums. Some
 * methods change ticket selection as they run, so later sums depend on which methods were called
 * before.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.business.travelticket.TravelTicketPaymentModel
import ctrip.android.pay.business.travelticket.TravelTicketTypeEnum
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.GiftCardModel
import ctrip.android.pay.view.viewmodel.TravelTicketModelWrapper
import ctrip.business.handle.PriceType

import java.util.ArrayList

object GiftCardUtil {
    //钱包抵用券
    var walletPaymentModel: TravelTicketPaymentModel? = null

    /**
     * 是否使用了钱包
     */
    fun isUsedWallet(): Boolean {
        // Only mIsSelected is checked here, so a selected wallet counts as used even if it is
        // unavailable, unlike the amount getters below.
        val model = walletPaymentModel
        return model != null && model.mIsSelected
    }

    /**
     * 所使用的抵用券总金额
     */
    fun getTotalMoneyOfUsed(cacheBean: PaymentCacheBean): Long {
        var totalMoneyOfUsed: Long = 0
        // Counts only tickets that are both available and selected, and leaves out points; an
        // empty list gives 0.
        for (model in cacheBean.giftCardViewPageModel.travelTicketList) {
            if (model.mIsAvailable && model.mIsSelected) {
                totalMoneyOfUsed += model.usePaymentPrice.priceValue
            }
        }
        return totalMoneyOfUsed
    }

    /**
     * 可用余额（RMB分为单位）
     */
    fun getWalletAvailableBalance(): Long {
        val walletAvailableBalance: Long = 0
        val model = walletPaymentModel
        // Gives availableAmount rather than the used amount, and 0 unless the wallet is present,
        // available and selected.
        return if (model != null && model.mIsAvailable && model.mIsSelected) {
            model.availableAmount.priceValue
        } else walletAvailableBalance
    }

    /**
     * 本次使用额度
     */
    fun getWalletMoneyOfUsed(): Long {
        var walletMoneyOfUsed: Long = 0
        val model = walletPaymentModel
        if (model != null && model.mIsAvailable && model.mIsSelected) {
            walletMoneyOfUsed = model.usePaymentPrice.priceValue
        }
        return walletMoneyOfUsed
    }

    /**
     *
     * @param tempStillNeedPay 当前还需要支付
     * @param cacheBean
     * @param isNeedExcludeDeliveryFee 是否用于计算，计算的话会过滤
     */
    fun calculateStillNeedPay(
        paymentModel: TravelTicketPaymentModel?,
        isNeedExcludeDeliveryFee: Boolean = false,
        cacheBean: PaymentCacheBean,
        tempStillNeedPay: Long
    ): Long {
        // Example: due 10000, tickets used 3000, points 500 gives 6500; with the flag set and a
        // model whose paid part is 1000, it gives 10000 - 2000 - 500 = 8500.
        val descTotalMoneyOfUsed = if (isNeedExcludeDeliveryFee && paymentModel != null) {//用于计算有无运费险
            val totalMoneyOfUsedExceptWallet =
                getTotalMoneyOfUsedExceptWallet(
                    cacheBean
                )
            // This sum already includes points. When it covers the amount due, every W-type ticket
            // is deselected, which lowers the getTotalMoneyOfUsed result below and stays in effect
            // for later callers.
            if (totalMoneyOfUsedExceptWallet >= tempStillNeedPay && totalMoneyOfUsedExceptWallet > 0) {
                // 除钱包外的抵用金额已大于等于应付金额，所以这里要把钱包剔除
                for (model in cacheBean.giftCardViewPageModel.travelTicketList) {
                    if (model.ticketType == TravelTicketTypeEnum.W) {
                        model.mIsSelected = false
                    }
                }
            }
            getTotalMoneyOfUsed(cacheBean) -
                    paymentModel.usePaymentPaidPrice.priceValue
        } else { //真实环境计算
            getTotalMoneyOfUsed(cacheBean)
        }
        //还需支付 = 应付 - 抵用券使用金额 - 携程积分抵扣金额
        return (tempStillNeedPay - descTotalMoneyOfUsed - getCtripPointUsedAmount(
            cacheBean
        )
                )
    }

    /**
     * 是否需要包含运费, 计算，如果用户不使用运费险，金卡抵用金额是否 大于 or 等于 应付金额, 大于等于则要使用 自动包含运费险
     */
    fun isNeedIncludeDeliveryFee(
        stillNeedToPay: Long,
        cacheBean: PaymentCacheBean,
        orderTotalAmount: Long
    ): Boolean {
        //需要精确到角 or 能整除
        val isFraction =
            cacheBean.isNeedPrecisedToJiao || 0L == orderTotalAmount % 100
        // isFraction holds when the bean asks for precision or the order total is a multiple of
        // 100, such as 12300 but not 12350. Example: fee 1000, wallet used 500, still due 300
        // gives 800 < 1000, so true; a sum equal to the fee is true only if the fee exceeds the
        // wallet's available balance.
        if (cacheBean.invoiceDeliveryFee.priceValue > 0 && isFraction) {
            return getWalletMoneyOfUsed() + stillNeedToPay < cacheBean.invoiceDeliveryFee.priceValue
                    || (stillNeedToPay + getWalletMoneyOfUsed() == cacheBean.invoiceDeliveryFee.priceValue
                    && cacheBean.invoiceDeliveryFee.priceValue > getWalletAvailableBalance())
        }
        return false
    }

    /**
     * Skips W-type tickets but adds points, so it does not match getTotalMoneyOfUsed even without
     * a wallet.
     */
    fun getTotalMoneyOfUsedExceptWallet(cacheBean: PaymentCacheBean): Long {
        var totalMoneyOfUsed: Long = 0
        for (model in cacheBean.giftCardViewPageModel.travelTicketList) {
            if (model.mIsAvailable && model.mIsSelected && model.ticketType != TravelTicketTypeEnum.W) {
                totalMoneyOfUsed += model.usePaymentPrice.priceValue
            }
        }
        val ctripPointUsedAmount =
            getCtripPointUsedAmount(cacheBean)
        //加上携程积分抵扣金额
        totalMoneyOfUsed += ctripPointUsedAmount
        return totalMoneyOfUsed //excluded wallet
    }

    fun getOrderTotalAmount(
        includingDeliveryFee: Boolean = true,
        cacheBean: PaymentCacheBean
    ): Long {
        // Example: order 10000, fee 1000, invoice needed, tickets 9200, no points leaves 800 ≤
        // 1000, so 9000 is returned; with tickets 8500 it leaves 1500 and 10000 is returned.
        val totalAmount = cacheBean.orderInfoModel.mainOrderAmount.priceValue
        // 这里判断除了金卡、积分抵扣等等，剩下是否不大于运费
        return if (includingDeliveryFee && cacheBean.invoiceDeliveryFee.priceValue > 0 && totalAmount - getTotalMoneyOfUsed(
                cacheBean
            ) - getCtripPointUsedAmount(cacheBean) <= cacheBean.invoiceDeliveryFee.priceValue && cacheBean.isNeedInvoice
        ) {
            cacheBean.orderInfoModel.mainOrderAmount.priceValue - cacheBean.invoiceDeliveryFee.priceValue
        } else {
            totalAmount
        }
    }

    /**
     * Gives 0 for a null bean, missing point info, points switched off, or a null or empty
     * deductionAmount.
     */
    fun getCtripPointUsedAmount(cacheBean: PaymentCacheBean?): Long {
        if (cacheBean?.payTripPointInfo == null || !cacheBean.payTripPointInfo.tripPointOpen
            || cacheBean.payTripPointInfo.infoModelV2?.deductionAmount.isNullOrEmpty()) {
            return 0
        }
        return PayAmountUtils.formatY2F(cacheBean.payTripPointInfo.infoModelV2?.deductionAmount ?: "");
    }

    /**
     * Picks the first non-null selected ticket that still has some amount left and pairs it with
     * what payCommon returns for the due amount plus its paid part; otherwise it pairs the given
     * model with stillNeedToPay unchanged.
     */
    fun payFromSelelctedPaymentModel(
        travelTicketList: List<TravelTicketPaymentModel?>,
        stillNeedToPay: Long,
        model: TravelTicketPaymentModel
    ): TravelTicketModelWrapper {
        for (model1 in travelTicketList) {
            if (model1 != null && model1.mIsSelected
                && model1.availableAmount.priceValue - model1.usePaymentPaidPrice.priceValue > 0) {
                return TravelTicketModelWrapper(
                    model1,
                    model1.payCommon(stillNeedToPay + model1.usePaymentPaidPrice.priceValue)
                )
            }
        }
        return TravelTicketModelWrapper(
            model,
            stillNeedToPay
        )
    }


    fun findTravelTicketPaymentModelByType(
        type: TravelTicketTypeEnum,
        cacheBean: PaymentCacheBean
    ): TravelTicketPaymentModel? {
        return cacheBean.giftCardViewPageModel.let { model ->
            model.travelTicketList.forEach {
                // Each call also flips the found ticket's selection, so two calls restore it;
                // gives null when no ticket has that type.
                if (it.ticketType == type) {
                    it.mIsSelected = !it.mIsSelected //反转
                    return it
                }
            }
            return null
        }
    }

    fun isUseTicket(cacheBean: PaymentCacheBean): Boolean {
        var result = false
        // True when any ticket is selected, whatever its availability; an empty list gives false.
        for (model in cacheBean.giftCardViewPageModel.travelTicketList) {
            result = result or model.mIsSelected
        }
        return result
    }

    fun getGiftCardModel(paymentCacheBean: PaymentCacheBean?): GiftCardModel? {
        paymentCacheBean ?: return null
        val giftCardModel = GiftCardModel()
        giftCardModel.isNeedInvoice = paymentCacheBean.isNeedInvoice
        giftCardModel.invoiceDeliveryFee = paymentCacheBean.invoiceDeliveryFee
        giftCardModel.orderAmount = paymentCacheBean.orderInfoModel.mainOrderAmount.priceValue
        giftCardModel.giftCardViewPageModel = paymentCacheBean.giftCardViewPageModel
        // Unlike getCtripPointUsedAmount, this skips the points-open check and passes
        // deductionAmount to formatY2F even when the point info is absent.
        giftCardModel.ctripPointDeductionAmount = PriceType(
            PayAmountUtils.formatY2F(paymentCacheBean.payTripPointInfo?.infoModelV2?.deductionAmount))
        giftCardModel.ctripPointBrandName =
            paymentCacheBean.payTripPointInfo?.infoModelV2?.name ?: ""
        return giftCardModel
    }
}
