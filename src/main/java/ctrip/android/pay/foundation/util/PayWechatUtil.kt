/*
 * Answers WeChat questions for payment. Inside the Ctrip app it asks the login module through Bus
 * with the Pay type, and in other hosts it uses local values.
 */
package ctrip.android.pay.foundation.util

import ctrip.android.bus.Bus
import ctrip.android.pay.foundation.init.CtripPayInit

object PayWechatUtil {
    enum class WeChatBussinessType{
        Login,
        Pay
    }
    /**
     * Outside the Ctrip app, or when the Bus answer is not a Boolean, the result is false.
     */
    fun hasWeChatMark(): Boolean {
        return if (CtripPayInit.isCtripAPP) {
            (Bus.callData(CtripPayInit.getApplication(), "login/hasWeChatMark", WeChatBussinessType.Pay) as? Boolean)?:false
        } else {
            false
        }
    }

    /**
     * Java sees this getter as wechatAppidValue, which keeps it apart from getWechatAppid; each
     * read goes through the lookup again.
     */
    @get:JvmName("wechatAppidValue")
    val wechatAppid: String
        get() = getWechatAppid()

    /**
     * A reply that is not a String gives an empty string; other hosts get the id set on
     * CtripPayInit.
     */
    fun getWechatAppid(): String {
        return if (CtripPayInit.isCtripAPP) {
            (Bus.callData(CtripPayInit.getApplication(), "login/getWechatAppid", WeChatBussinessType.Pay) as? String)?:""
        } else {
            CtripPayInit.weChatAppid
        }
    }
}
