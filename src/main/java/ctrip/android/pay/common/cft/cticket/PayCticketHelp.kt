/*
 * Turns a JSON argument carrying a uidToken into a unionLogin call and reports the outcome to an
 * IPayCallbackV2 as a JSON object. sendTicketRequest checks the token first. sendUnionLoginRequest
 * hands the network call to PayCticketHttp and maps its success or failure onto buildResult. On
 * success it also stores the returned uid through CtripPayInit. The caller receives resultCode 1
 * with the uid and errorCode 0 on success, or resultCode 2 with an empty uid and a negative or
 * server-supplied error code on failure.
 */
package ctrip.android.pay.common.cft.cticket

import android.app.Activity
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.common.cft.cticket.model.UnionLoginResponseType
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import org.json.JSONObject

class PayCticketHelp {
    /**
     * 读取uidToken
     * 发送unionLogin请求
     * 并将结果转给callback
     * @param attachContext
     * @param jsonObject：包含uidToken和hideLoading
     * @param callback
     */
    fun sendTicketRequest(attachContext: Activity?, jsonObject: JSONObject, callback: IPayCallbackV2) {
        // optString yields an empty string for a missing key, so an absent token and an empty
        // token both take the failure branch.
        val uidToken = jsonObject.optString("uidToken")
        if (!uidToken.isNullOrEmpty()) { // 有uidToken值
            // optBoolean defaults to false, so the loading indicator is shown unless the caller
            // explicitly asks to hide it.
            sendUnionLoginRequest(attachContext, uidToken, jsonObject.optBoolean("hideLoading"), callback)
        } else {
            PayLogUtil.logDevTrace("o_pay_unionLogin_fail",
                    hashMapOf<String, Any?>("desc" to "传入uidToken为空",
                            "serviceCode" to "2"))
            // An empty token fails locally with errorCode -2, which is kept distinct from the -1
            // used when a network failure carries no code, e.g.
            // {"resultCode":2,"cftUid":"","errorCode":-2}.
            callback.onCallback(buildResult(2, "", -2))
        }
    }


    /**
     * 发送给cft
     * 返回结果：登录成功、登录失败
     * @param uidToken
     * @param callback
     */
    private fun sendUnionLoginRequest(attach: Activity?, uidToken: String, hideLoading:Boolean, callback: IPayCallbackV2) {
        PayCticketHttp.sendUnionLoginRequest(uidToken, hideLoading, object : PayHttpAdapterCallback<UnionLoginResponseType> {
            override fun onSucceed(responseType: UnionLoginResponseType?) {
                PayLogUtil.logDevTrace("o_pay_unionLogin_success", hashMapOf<String, Any?>("desc" to  "unionLogin成功"))
                // The uid is stored before the callback fires, so code reacting to the callback
                // can already read it.
                CtripPayInit.setCftUid(ViewUtil.checkString(responseType?.uid))
                // The callback receives the raw responseType?.uid, which may be null here even
                // though the stored value went through checkString.
                callback.onCallback(buildResult(1, responseType?.uid, 0))
            }

            override fun onFailed(message: String?, errorCode: Int?) {
                // The failure message is dropped, and a missing code becomes -1.
                callback.onCallback(buildResult(2, "", errorCode ?: -1))
            }
        })
    }

    /**
     * 组装回调给调用方的 result
     */
    fun buildResult(resultCode:Int = 1, uid:String? = "", errorCode:Int = 0):JSONObject {
        val result = JSONObject()
        result.put("resultCode", resultCode)
        // When uid is null, JSONObject.put removes the key, so cftUid is absent from the result
        // rather than set to null.
        result.put("cftUid", uid)
        result.put("errorCode", errorCode)
        return result
    }

}
