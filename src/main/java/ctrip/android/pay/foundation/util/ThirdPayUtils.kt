package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.thirdpay.ThirdPay

object ThirdPayUtils {
    fun isWXpayInstalled() : Boolean{
        var result = ThirdPay.getInstance().isWeChatInstalled
        // Logged on every call to trace each install check.
        PayLogUtil.payLogDevTrace("o_pay_wechat_install_result","result: " + result)
        return result
    }
}
