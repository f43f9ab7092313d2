package ctrip.android.payv2.bankcard.callback

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

/**
 * 验证码页面回调
 */
interface IOrdinayPaySmsCodeCallback {
    /**
     * 更新支付金额
     */
    fun updateUsedPointAmount() : Unit

    /**
     * 优惠券信息
     */
    fun getCurrentDiscountInformationModel() : PDiscountInformationModel?

    /**
     * 支付缓存数据
     */
    fun getPaymentCacheBean(): PaymentCacheBean?
}
