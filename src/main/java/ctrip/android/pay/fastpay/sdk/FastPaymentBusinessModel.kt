package ctrip.android.pay.fastpay.sdk

import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean

/**
 * 支付模型，后付
 */
class FastPaymentBusinessModel {

    var iPayCallback: IPayCallback? = null
    var fastPayCacheBean: FastPayCacheBean? = null
    //支付流程操作码
    var operateCode = 0
    //开始时间
    var startTime: Long = 0

}
