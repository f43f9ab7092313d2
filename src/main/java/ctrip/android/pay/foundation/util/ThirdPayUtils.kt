package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.thirdpay.ThirdPay

object ThirdPayUtils {
    fun isWXpayInstalled() : Boolean{
        var result = ThirdPay.getInstance().isWeChatInstalled()
        // Logged on every call to trace each install check.
        PayLogUtil.payLogDevTrace("o_pay_wechat_install_result","result: " + result)
        return result
    }

    /** WeChat pay is offered only when WeChat is installed. */
    @JvmStatic
    val isShowWeChat: Boolean
        get() = isWXpayInstalled()

    /** Alipay is offered only when the Alipay app (or its plugin) is installed. */
    @JvmStatic
    val isShowAliPay: Boolean
        get() = PackageUtils.isAlipayLocalInstalled()
}
