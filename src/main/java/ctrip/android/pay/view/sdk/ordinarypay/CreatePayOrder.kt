/*
 * Builds the JSON request for creating an ordinary pay order by wrapping another ICreatePayOrder.
 * Each section override takes the object the wrapped instance returns and overwrites or adds
 * fields from the shared PaymentCacheBean. getPayOrderInfo returns an empty string when there is
 * no cache bean; otherwise it assembles the header, payment type, order, restrictions, merchant
 * and extension, then serializes them with fastjson. The section overrides dereference the cache
 * bean with !!, so calling them directly while it is null throws. getPaymentType also writes the
 * payee back into the cache bean.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import com.alibaba.fastjson.JSON

import ctrip.android.pay.business.auth.model.AccountInfo
import ctrip.android.pay.business.initpay.ICreatePayOrder
import ctrip.android.pay.business.initpay.model.InvoiceInfo
import ctrip.android.pay.business.initpay.model.MerchantInfo
import ctrip.android.pay.business.initpay.model.OrderInfo
import ctrip.android.pay.business.initpay.model.PayExtend
import ctrip.android.pay.business.initpay.model.PayOrderInfo
import ctrip.android.pay.business.initpay.model.PayRestrict
import ctrip.android.pay.business.initpay.model.PaymentType
import ctrip.android.pay.business.initpay.model.RequestHeader
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

class CreatePayOrder(private val createPayOrder: ICreatePayOrder<PaymentCacheBean>) : ICreatePayOrder<PaymentCacheBean> {
    fun getPayOrderInfo(): String {
        // This guard is what makes the !! dereferences in the section builders below safe when
        // they are reached from here.
        if (getCacheBean() == null) {
            return ""
        }
        val payOrderInfo = PayOrderInfo()
        payOrderInfo.header = getRequestHeader()
        payOrderInfo.paymentType = getPaymentType()
        payOrderInfo.order = getOrderInfo()
        payOrderInfo.payRestrict = getPayRestrict()
        payOrderInfo.merchant = getMerchant()
        payOrderInfo.payExtend = getPayExtend()
        return JSON.toJSONString(payOrderInfo)
    }

    override fun getOrderInfo(): OrderInfo {
        val orderInfo = createPayOrder.getOrderInfo()
        // Fields set by the wrapped instance are kept unless they are reassigned here.
        orderInfo.externalNo = getCacheBean()!!.orderInfoModel.externalNOForGroup
        orderInfo.exchangeRate = getCacheBean()!!.exchange
        // The boolean is sent as the string "1" or "0".
        orderInfo.autoApplyBill = if (getCacheBean()!!.orderInfoModel.isAutoApplyBill) "1" else "0"
        orderInfo.payDeadLine = getCacheBean()!!.lastPayForTime
        orderInfo.orderAvailableTime = getCacheBean()!!.availableTime
        return orderInfo
    }

    override fun getPaymentType(): PaymentType {
        val paymentType = createPayOrder.getPaymentType()
        paymentType.payType = OrdinaryPayUtil.getPayType(getCacheBean()!!)
        // The payee is subPayType plus one, so a subPayType of 0 gives a payee of 1. The next line
        // stores the same value in the shared cache bean, so building a request changes shared
        // state.
        paymentType.payee = getCacheBean()!!.subPayType + 1
        getCacheBean()?.payee = paymentType.payee
        paymentType.paySourceType = getCacheBean()!!.pageTypeBusiness
        // This is true only when autoPay is exactly 1; any other value gives false.
        paymentType.autoPay = getCacheBean()!!.autoPay == 1
        return paymentType
    }

    override fun getMerchant(): MerchantInfo {
        val merchantInfo = createPayOrder.getMerchant()
        merchantInfo.recallUrl = getCacheBean()!!.orderInfoModel.recallTypeForPay
        return merchantInfo
    }

    override fun getPayRestrict(): PayRestrict {
        val payRestrict = createPayOrder.getPayRestrict()
        // Without a payRestrictModel, the wrapped instance's pay-way values stay unchanged.
        if (getCacheBean()!!.payRestrictModel != null) {
            payRestrict.payWayTypes = getCacheBean()?.payRestrictModel!!.payTypeList.toLong()
            payRestrict.subPayWayTypes = getCacheBean()?.payRestrictModel!!.subTypeList.toLong()
        }
        // When createPayOrderTemp is null, these three fields are set to null, which replaces
        // whatever the wrapped instance filled in.
        payRestrict.whitePayWays = getCacheBean()!!.createPayOrderTemp?.whitePayWays
        payRestrict.blackPayWays = getCacheBean()!!.createPayOrderTemp?.blackPayWays
        payRestrict.cardNumSegments = getCacheBean()!!.createPayOrderTemp?.cardNumSegments
        return payRestrict
    }

    override fun getPayExtend(): PayExtend {
        val payExtend = createPayOrder.getPayExtend()
        // A new InvoiceInfo always replaces the wrapped one. Amounts go through
        // PayAmountUtils.formatF2Y, and toPlainString writes them as plain decimals without
        // exponent notation.
        payExtend.invoiceInfo = InvoiceInfo().apply {
            needInvoice = createPayOrder.getCacheBean()!!.isNeedInvoice
            invoiceDeliveryFee = PayAmountUtils.formatF2Y(createPayOrder.getCacheBean()!!.invoiceDeliveryFee.priceValue).toPlainString()
            includeInTotalPrice = createPayOrder.getCacheBean()!!.includeInTotalPrice
        }
        // The traveler list is copied only when it exists and is non-empty, so an empty list
        // leaves the wrapped value in place.
        if (!createPayOrder.getCacheBean()!!.createPayOrderTemp?.travelerList.isNullOrEmpty()) {
            payExtend.travelerList = createPayOrder.getCacheBean()!!.createPayOrderTemp!!.travelerList
        }
        if (createPayOrder.getCacheBean()!!.myAccountInfo != null) {
            payExtend.myAccountinfo = AccountInfo().apply {
                name = createPayOrder.getCacheBean()!!.myAccountInfo.name
                idCardNumber = createPayOrder.getCacheBean()!!.myAccountInfo.idNum
                idCardType = createPayOrder.getCacheBean()!!.myAccountInfo.idType
            }
        }
        payExtend.activityKey = createPayOrder.getCacheBean()!!.activityKey
        payExtend.activityMaxCount = createPayOrder.getCacheBean()!!.maxActivityCount
        // -1 marks an unset stage count and leaves the field untouched; a count of 3 is sent as
        // "3".
        if (createPayOrder.getCacheBean()!!.stageCount != -1) {
            payExtend.loanPayStageCount = createPayOrder.getCacheBean()!!.stageCount.toString()
        }
        payExtend.loanPayBusType = createPayOrder.getCacheBean()!!.qunarExtendInfo
        payExtend.cashReceiverRanch = createPayOrder.getCacheBean()!!.cashOfReceiveBranch
        payExtend.cashReceiveSite = createPayOrder.getCacheBean()!!.cashOfReceiveSite
        if (createPayOrder.getCacheBean()!!.payRestrictModel != null) {
            // Discounts are disabled only when restrictBit equals 1.
            payExtend.disableDiscount = createPayOrder.getCacheBean()!!.payRestrictModel.restrictBit == 1
            payExtend.supportedDiscountIds = createPayOrder.getCacheBean()!!.payRestrictModel.discountIDList
        }
        payExtend.goodstag = createPayOrder.getCacheBean()!!.goodstag
        payExtend.couponId = createPayOrder.getCacheBean()!!.couponID
        createPayOrder.getCacheBean()!!.createPayOrderTemp?.let { payExtend.lastGuranteeDay = it.lastGuranteeDay }
        // This is encoded as "1" or "0", like autoApplyBill.
        payExtend.isIntegralGurantee = if (createPayOrder.getCacheBean()!!.isIntegralGuarantee) "1" else "0"
        payExtend.integralGuranteeAmount = PayAmountUtils.formatF2Y(createPayOrder.getCacheBean()!!.integralGuaranteeAmount).toPlainString()
        payExtend.paySort = createPayOrder.getCacheBean()!!.paySort
        payExtend.attach = createPayOrder.getCacheBean()!!.attach
        payExtend.participateDiscAmount = PayAmountUtils.formatF2Y(createPayOrder.getCacheBean()!!.participateDiscAmount).toPlainString()
        return payExtend
    }

    /**
     * This may return null; only getPayOrderInfo checks for that.
     */
    override fun getCacheBean(): PaymentCacheBean? {
        return createPayOrder.getCacheBean()
    }

    override fun getRequestHeader(): RequestHeader {
        return createPayOrder.getRequestHeader()
    }
}
