/*
 * Turns a bind-card result JSON into a BindToPayModel and starts the fast pay activity with it. A
 * null context, a missing or mistyped key, or an activity class that cannot be loaded stops it.
 */
package ctrip.android.pay.fastpay.init

import android.content.Context
import android.content.Intent
import ctrip.android.pay.business.viewmodel.BindToPayModel
import ctrip.android.pay.foundation.util.PayLogUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * 处理跳转到Fast支付
 */
class InformBindCardResultHandle {

    companion object {
        const val KEY_SCENE = "scene"
        const val KEY_VERIFY_TYPE = "verifytype"
        const val KEY_STATUS = "status"
        const val KEY_TOKEN = "token"
        const val KEY_PWD = "pwd"
        const val KEY_CARD_RECARDID = "cardRecordId"
    }

    //处理绑卡流程的跳转
    fun handleResult(context: Context?, inJsonObj: JSONObject) {
        if (context == null) {
            PayLogUtil.payLogDevTrace("o_pay_inform_card_context_null")
            return
        }
        try {
            val intent = Intent()
            // The activity is looked up by class name, so a missing class is caught by the outer
            // handler and only logged.
            intent.setClass(context, Class.forName("ctrip.android.pay.fastpay.sdk.FastPayActivity"))
            // If an instance is already in the task, these flags clear the activities above it and
            // deliver the intent to it through onNewIntent instead of creating a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val bindToPayModel = BindToPayModel()
            // getInt and getString throw on absent or mistyped keys, so the intent is never sent.
            try {
                bindToPayModel.scene = inJsonObj.getInt(KEY_SCENE)
                bindToPayModel.verifyType = inJsonObj.getInt(KEY_VERIFY_TYPE)
                bindToPayModel.status = inJsonObj.getInt(KEY_STATUS)
                bindToPayModel.token = inJsonObj.getString(KEY_TOKEN)
                bindToPayModel.pwd = inJsonObj.getString(KEY_PWD)
                bindToPayModel.cardRecordId = inJsonObj.getString(KEY_CARD_RECARDID)
            } catch (e: JSONException) {
                e.printStackTrace()
                return
            }
            intent.putExtra("EXTRA_BIND_TO_PAY_MODEL", bindToPayModel)
            context.startActivity(intent)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_exception_FastPayActivity_not_found")
        }

    }
}
