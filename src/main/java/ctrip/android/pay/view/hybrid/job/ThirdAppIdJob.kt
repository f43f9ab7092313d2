/*
 * Answers an H5 request for a third-party app identifier chosen by businessType. doJob picks the
 * value, callH5 wraps it through getResponseJson, and the uri manager sends it back to the page
 * with the caller's listener.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

class ThirdAppIdJob : AbstractJob {
    constructor(h5Fragment: Fragment) : super(h5Fragment)
    constructor(activity: Activity) : super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        // A null request returns silently. getInt throws a JSONException when businessType is
        // missing or not numeric.
        val businessType = inJsonObj?.getInt("businessType") ?: return
        // Only 1, 2 and 3 are mapped. Any other value sends no reply, so the listener is never
        // invoked.
        if (businessType == 1) {
            callH5(PayWechatUtil.getWechatAppid(), listener)
        } else if (businessType == 2) {
            callH5(CtripPayInit.getAliScheme(), listener)
        } else if (businessType == 3) {
            callH5(CtripPayInit.getDyAppId(), listener)
        }
    }

    private fun callH5(param: String?, listener: PayBusinessResultListener?) {
        CtripPayInit.getUriManager()?.callBackToH5(getResponseJson(param), listener)
    }

    /**
     * The reply always holds "platform" and "param". When param is null, JSONObject.put removes
     * the key instead of storing a value, so the page gets no "param" field.
     */
    private fun getResponseJson(param: String?): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("platform", "Android")
            jsonObject.put("param", param)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The payload is logged before it is returned, so every reply from this job is traced.
        PayLogUtil.payLogDevTrace("o_pay_call_third_appId", jsonObject.toString())
        return jsonObject
    }
}
