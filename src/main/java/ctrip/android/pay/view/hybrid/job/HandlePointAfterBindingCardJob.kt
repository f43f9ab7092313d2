/*
 * Handles a bind-card result sent from H5. It reads the bind id, info id and password from the
 * JSON and reopens the ordinary pay activity with them as intent extras. Blank ids are only logged
 * after the activity has started; they do not stop it.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity
import android.content.Intent

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity

import org.json.JSONException
import org.json.JSONObject

class HandlePointAfterBindingCardJob(activity: Activity?) : AbstractJob(activity) {
    override fun doJob(inJsonObj: JSONObject, listener: PayBusinessResultListener) {
        var bindCardChannelID = ""
        var ebkGuid = ""
        var bindPwd = ""
        try {
            bindCardChannelID = inJsonObj.optString("bindid")
            ebkGuid = inJsonObj.optString("infoid")
            bindPwd = inJsonObj.optString("pwd", "")
        } catch (e: JSONException) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_point_bind_card_params_parse_failure")
        }
        // Without a container there is no context to start from, so the job logs and stops.
        val currentActivity = this.h5Container
        if (currentActivity == null) {
            PayLogUtil.payLogDevTrace("o_pay_point_h5Container_is_null")
            return
        }

        //  启动普通支付页面并传入绑卡参数
        val ordinaryPayIntent = Intent(currentActivity, CtripOrdinaryPayActivity::class.java)
        // Together these two flags reuse a running instance of the pay activity. Activities above
        // it are cleared, and it receives the intent through onNewIntent instead of being
        // recreated.
        ordinaryPayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        ordinaryPayIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        ordinaryPayIntent.putExtra(POINT_PARAMS_BIND_ID, bindCardChannelID)
        ordinaryPayIntent.putExtra(POINT_PARAMS_INFO_ID, ebkGuid)
        ordinaryPayIntent.putExtra(POINT_PARAMS_PWD, bindPwd)
        currentActivity.startActivity(ordinaryPayIntent)

        if (bindCardChannelID.isBlank()) {
            PayLogUtil.payLogDevTrace("o_pay_point_bind_id_is_null_or_blank")
        }
        if (ebkGuid.isBlank()) {
            PayLogUtil.payLogDevTrace("o_pay_point_info_id_is_null_or_blank")
        }
    }

    companion object {
        /**
         * Extra keys under which the three values are put on the intent.
         */
        const val POINT_PARAMS_BIND_ID = "point_params_bind_id"
        const val POINT_PARAMS_INFO_ID = "point_params_info_id"
        const val POINT_PARAMS_PWD = "point_params_pwd"
    }
}
