/*
 * Groups three mutable flags recording payment progress. All start false, and nothing here resets
 * them.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.business.ViewModel

/**
 * 支付过程中的中间标志位
 */
class PayResultMarkModel : ViewModel() {
    var mIsThirdPayRequestSuccess = false // 唤醒第三方支付前，支付订单请求时是否成功
    var mIsCardPayRequest = false // 支付是否走的卡checkout
    var submitNetworkIsFailed = false // 支付是否发生了网络错误
}
