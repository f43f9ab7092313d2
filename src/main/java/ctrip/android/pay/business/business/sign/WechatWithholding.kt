/*
 * Turns a signing URL's query string into a WeChat open-business-webview request and sends it
 * through the WeChat API chosen by the URL's appid. Afterwards it reports payResultCode 1 to the
 * H5 caller when asked.
 */
package ctrip.android.pay.business.business.sign

import android.app.Activity

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class WechatWithholding(aid: WithholdingAid) : AbsPayWithholding(aid) {

    override fun openWithholding(activity: Activity?, url: String?, source: Int?): Boolean {
        val request = WXOpenBusinessWebview.Req()
        request.businessType = 12
        val reqData = HashMap<String, String?>()

        // Everything after the first '?' is split on '&'. With no '?', indexOf gives -1, so the
        // whole string is used. A null url returns false.
        val data = url?.subSequence(url.indexOf("?") + 1, url.length)?.split("&")
        var appId = ""
        if (data != null) {
            for (d in data) {
                // Pairs with no '=' or with '=' first are skipped. Values are URL-decoded as
                // UTF-8, and a repeated key keeps its last value, e.g. "a=1&a=2" gives a=2.
                if (d.indexOf("=") > 0) {
                    // appid both selects the WeChat API instance and stays in the query data sent
                    // with the request.
                    if (d.subSequence(0, d.indexOf("=")).toString() == "appid") {
                        appId = URLDecoder.decode(d.subSequence(d.indexOf("=") + 1, d.length).toString(), "UTF-8")
                    }
                    reqData[d.subSequence(0, d.indexOf("=")).toString()] = URLDecoder.decode(d.subSequence(d.indexOf("=") + 1, d.length).toString(), "UTF-8")
                }
            }
        } else {
            return false
        }
        request.queryInfo = reqData
        // If no API instance is returned, no request is sent, yet doLater still runs and true is
        // returned.
        ThirdPay.getInstance().getWeChatAPI(appId)?.sendReq(request)
        aid.doLater(source)
        PayLogTraceUtil.logTrace("127687")
        return true
    }

    override fun callback2Caller() {
        resultListener?.let {
            val obj = JSONObject()
            try {
                obj.put("payResultCode", 1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            CtripPayInit.getUriManager()?.callBackToH5(obj, it)
        }
    }
}
