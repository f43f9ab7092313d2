/*
 * Opens the WeChat pay-score business view for withholding and reports back through a numeric
 * callback and, separately, to the H5 caller. openWithholding checks the installed WeChat API
 * level and sends the request. It then defers work to the aid and registers a login bus callback
 * that reports 0 when WeChat returns.
 */
package ctrip.android.pay.business.business.sign

import android.app.Activity

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView

import ctrip.android.basebusiness.login.LoginThirdCallback
import ctrip.android.bus.Bus
import ctrip.android.pay.business.listener.OnResultByNumber
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil

import org.json.JSONException
import org.json.JSONObject

class WeChatPaymentPointWithholding(aid: WithholdingAid, val callback: OnResultByNumber) : AbsPayWithholding(aid) {
    /** Use the pay score (confirm mode) instead of enabling it. */
    var needConfirmMode: Boolean? = null

    override fun openWithholding(activity: Activity?, url: String?, source: Int?): Boolean {
        val iwxapi = ThirdPay.getInstance().getWeChatAPI()
        val support = iwxapi?.wxAppSupportAPI ?: -1
        // 微信版本需支持 OpenBusinessView
        if (support < 620824064) {
            callback.onResult(1)
            return true
        }
        val req = WXOpenBusinessView.Req().apply {
            // Null and false both pick the enable flow; only an explicit true uses the confirm
            // flow.
            businessType = if (needConfirmMode == true) "wxpayScoreUse" else "wxpayScoreEnable"
            query = url
            extInfo = "{\"miniProgramType\": 0}"
        }
        val openBusinessViewResult = iwxapi?.sendReq(req) ?: false
        aid.doLater(source)
        // The return from WeChat arrives through this login callback, which then triggers
        // onResult(0).
        Bus.callData(activity, "login/addWXCallback", LoginThirdCallback {
            callback.onResult(0)
        })

        PayLogTraceUtil.logTrace("127688")

        return openBusinessViewResult
    }

    /**
     * Only when a resultListener is set does it send payResultCode 1 to the H5 page; otherwise
     * nothing happens.
     */
    override fun callback2Caller() {
        resultListener?.let {
            val json = JSONObject().apply {
                try {
                    put("payResultCode", 1)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            CtripPayInit.getUriManager()?.callBackToH5(json, it)
        }
    }
}
