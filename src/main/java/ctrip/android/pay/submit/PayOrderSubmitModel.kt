package ctrip.android.pay.submit

import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel

/**
 * @see 用于存储提交订单时的所有请求数据
 */
class PayOrderSubmitModel : OrderSubmitPaymentModel() {


}
