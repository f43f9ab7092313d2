package ctrip.android.pay.business.risk.verify.sms

/**
 * 二次验证向上回调
 */
abstract class RichVerificationCallback {

    /**
     * 二次验证结果
     * @param data : 二次验证返回的内容
     * @return true : 自己处理了结果 / false ： 让上层处理
     */
    open fun onResult(data: Any? = null): Boolean {
        // By default the result goes to the upper layer.
        return false
    }

    /**
     * 二次验证后继续支付
     */
    open fun pay(directPay: Boolean) {}
}
