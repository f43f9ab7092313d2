/*
 * Flattens an OrderSubmitPaymentModel into a result Bundle holding the order id, order numbers,
 * amounts, the OR of its pay types, and the delivery and real-time-pay flags; a null model gives
 * null.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.os.Bundle

import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel
import ctrip.android.pay.foundation.server.enumModel.BasicPayTypeEnum
import ctrip.android.pay.view.utils.PaymentUtil

//ctrip.android.pay.view.sdk.ordinarypay.buildResultBundle
fun buildResultBundle(orderSubmitModel: OrderSubmitPaymentModel?): Bundle? {
    if (orderSubmitModel == null) return null
    val bundle = Bundle()
    val orderInfoModel: PayOrderInfoViewModel? = orderSubmitModel.orderInfoModel
    // The order id, external number and main amount are written only when orderInfoModel exists;
    // every other key is written regardless.
    if (orderInfoModel != null) {
        bundle.putLong("order_id", orderSubmitModel.orderID)
        bundle.putString("order_external_no", orderInfoModel.externalNOForGroup)
        bundle.putLong("order_main_amount", orderInfoModel.mainOrderAmount.priceValue)
    }
    bundle.putString("trade_No", orderSubmitModel.tradeNo)
    bundle.putString("order_bill_no", orderSubmitModel.billNO)
    bundle.putInt("order_businesstype", orderSubmitModel.businessTypeEnum)
    val fixEndValues: Array<BasicPayTypeEnum>? = PaymentUtil.buildPayETypeWithinOrderPaymentModel(orderSubmitModel)
    var enumTypeValue = 0
    // Pay-type values are ORed into one bitmask, so values 2 and 512 give 514; select_pay_type is
    // left out when the list is null or empty.
    if (fixEndValues?.isNotEmpty() == true) {
        for (payType in fixEndValues) {
            enumTypeValue = enumTypeValue or payType.value
        }
        bundle.putInt("select_pay_type", enumTypeValue)
    }

    val giftCardAmount = orderSubmitModel.travelMoneyOfUsed.priceValue
    val walletAmount = orderSubmitModel.walletMoneyOfUsed.priceValue
    bundle.putLong("amount_giftcard", giftCardAmount)
    bundle.putLong("amount_wallet", walletAmount)

    //是否需要物流
    bundle.putInt("is_need_delivery", if (orderSubmitModel.isNotNeedDelivery) 0 else 1)

    //境外卡手续费
    val foreignCardServiceCharge = orderSubmitModel.foreignCardFee.priceValue
    bundle.putLong("foreign_card_fee", foreignCardServiceCharge)

    // 是否实时支付 1: 是 0: 否
    bundle.putInt("is_realtimepay", orderSubmitModel?.payResult?.let { if(it.payStatusBitMap == 2) 1 else 0 }?:0)
    return bundle
}
