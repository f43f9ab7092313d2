/*
 * Turns a ThirdPaymentVO into the JSON string of a PayOrderInfo. It fills a request header, a
 * payment type, the order details, a pay-way restriction and the merchant info, then serializes
 * the result with fastjson. The builder holds only the VO, so each build call reads its current
 * values again.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import com.alibaba.fastjson.JSON

import ctrip.android.pay.business.initpay.model.MerchantInfo
import ctrip.android.pay.business.initpay.model.OrderInfo
import ctrip.android.pay.business.initpay.model.PayOrderInfo
import ctrip.android.pay.business.initpay.model.PayRestrict
import ctrip.android.pay.business.initpay.model.PaymentType
import ctrip.android.pay.business.initpay.model.RequestHeader
import ctrip.android.pay.foundation.init.PayUser
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO

class ThirdPayOrderInfoBuilder(private val mPaymentVO: ThirdPaymentVO) {

    fun build(): String {
        val payOrder = PayOrderInfo()
        val paymentType = PaymentType()
        val rh = RequestHeader()
        rh.requestId = mPaymentVO.requestId
        // The header pairs the VO's request id with the user id from PayUser, not with anything
        // stored in the VO.
        rh.uid = PayUser.getUserId()
        payOrder.header = rh
        paymentType.payType = mPaymentVO.payDealType
        paymentType.payee = mPaymentVO.payee
        payOrder.paymentType = paymentType

        val orderInfo = OrderInfo()
        orderInfo.orderId = mPaymentVO.orderId.toString()
        // The amount passes through PayAmountUtils.formatF2Y, and toPlainString keeps the text
        // free of exponent notation.
        orderInfo.orderAmount = PayAmountUtils.formatF2Y(mPaymentVO.orderAmount).toPlainString()
        orderInfo.orderCurrency = mPaymentVO.currency
        orderInfo.orderTitle = mPaymentVO.orderDesc
        payOrder.order = orderInfo

        val payRestric = PayRestrict()
        // The allowed pay ways are narrowed to the brand id from the VO's thirdInfo.
        payRestric.whitePayWays = mPaymentVO.thirdInfo.brandId
        payOrder.payRestrict = payRestric

        val merchant = MerchantInfo()
        merchant.busType = mPaymentVO.busType.toString()
        payOrder.merchant = merchant

        // fastjson builds the JSON from the properties set above, and any part left unset is
        // written out as it stands.
        return JSON.toJSONString(payOrder)
    }
}
