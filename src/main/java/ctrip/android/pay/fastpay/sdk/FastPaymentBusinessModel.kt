package ctrip.android.pay.fastpay.sdk

import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean

/**
 * 支付模型，后付
 */
class FastPaymentBusinessModel {

    var iPayCallback: IPayCallback? = null
    // The business's result callback from FastPayEntryModel.callBack (FastPayParamParser).
    var iOnPayCallBack: ctrip.android.pay.business.initpay.IOnPayCallBack? = null
    // Run after the fast pay has been handed to the CRN page (only inside the Ctrip app); nothing sets it yet.
    var go2CrnFastPay: (() -> Unit)? = null
    var fastPayCacheBean: FastPayCacheBean? = null
    //支付流程操作码
    var operateCode = 0
    //开始时间
    var startTime: Long = 0

}
