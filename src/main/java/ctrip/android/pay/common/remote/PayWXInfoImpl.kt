/*
 * Asks the login module for WeChat user info through the bus and passes the authCode to a callback
 * registered in PayCQIManager under "wechat_pay_points". A null model gives an empty authCode.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import ctrip.android.basebusiness.login.WechatUserInfoCallBack
import ctrip.android.bus.Bus
import ctrip.android.pay.paybase.utils.hybrid.PayCQIManager
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPoint
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPointCallback
import org.json.JSONObject

class PayWXInfoImpl : IPayWXPayPoint {
    override fun startFetchWXInfo(context: Context?) {
        Bus.callData(context, "login/fetchWXInfo", WechatUserInfoCallBack { model: JSONObject? ->
            var authCode = ""
            if (model != null) {
                authCode = model.optString("authCode")
            }
            // The callback is looked up when the reply arrives, not when the request is made; if
            // none is registered the code is dropped, and any other stored type fails the cast.
            val callback = PayCQIManager.get("wechat_pay_points") as IPayWXPayPointCallback?
            callback?.onResult(authCode)
        }, true)
    }
}
