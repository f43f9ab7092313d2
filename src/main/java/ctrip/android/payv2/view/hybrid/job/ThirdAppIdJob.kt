/*
 * Answers an H5 page's request for a third-party payment identifier. doJob reads a numeric
 * businessType and picks the WeChat app id for 1 or the Alipay scheme for 2. callH5 passes that
 * string to getResponseJson, which wraps it in a small JSON object and logs it. callH5 then hands
 * the object to the URI manager to deliver to the page with the caller's listener.
 */
package ctrip.android.payv2.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

import org.json.JSONObject

/**
 * Get third party payment appId
 */
class ThirdAppIdJob : AbstractJob {

    constructor(h5Fragment: Fragment) : super(h5Fragment) {}

    constructor(activity: Activity) : super(activity) {}

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {

        // A null input object makes businessType null; that case and any type other than 1 or 2
        // send no callback at all.
        val businessType = inJsonObj?.getInt("businessType")

        if (businessType == null) {
            //----do nothing----
        } else if (businessType == 1) {
            callH5(PayWechatUtil.getWechatAppid(), listener)
        } else if (businessType == 2) {
            callH5(CtripPayInit.getAliScheme(), listener)
        }
    }

    /**
     * Call back to h5 with wxappid and zfbscheme json data.
     */
    private fun callH5(result: String?, listener: PayBusinessResultListener) {
        // If getUriManager returns null, the ?. call skips delivery and the listener is never
        // invoked.
        CtripPayInit.getUriManager()?.callBackToH5(getResponseJson(result), listener)
    }

    /**
     * Get wechat or alipay json data.
     */
    private fun getResponseJson(result: String?): JSONObject {
        val responseJson = JSONObject()
        try {
            responseJson.put("platform", "Android")
            // With a null result, org.json's put leaves no param key, so the page receives only
            // platform.
            responseJson.put("param", result)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PayLogUtil.payLogDevTrace("o_pay_call_third_appId", responseJson.toString())
        return responseJson
    }
}
