/*
 * Routes a set-password request either to a React Native verify page or to a refusal, based on the
 * tokens and flags in pageViewModel. checkSetMethod picks the route. A route that holds only a
 * uidToken first goes through startCFTVerify to exchange it for a cftUid. openRN adds a time-based
 * seqID to the request JSON, opens the page, and then listens for "finance-pay-sendVerifyResult".
 * Only an event carrying the same seqID removes that listener and reaches payCallback.
 */
package ctrip.android.pay.verifycomponent.setpassword

import android.content.Context
import android.text.TextUtils
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.bus.Bus
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.foundation.init.CtripPayConfig
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.model.PaySetPasswordInitModel
import ctrip.android.pay.verifycomponent.model.PaySetPasswordResultStatus
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.net.URLEncoder
import org.json.JSONObject

/**
 * crn中台风险设置密码,条件判断，跳转其他页面
 */
class MiddleSetManager(private val pageViewModel: PaySetPasswordInitModel?, internal val payCallback: IPayCallback?) {

    /**
     * The order of these branches matters. forceNewVerify with both uidToken and userId opens the
     * page at once, passing its userId. uidToken alone needs a cookie exchange first.
     * forceNewVerify alone passes userId. Returns false when nothing was opened.
     */
    fun checkSetMethod(context: Context?, requestData: String?): Boolean{
        // When pageViewModel is null, every condition is false and the method returns false. For
        // example, forceNewVerify = null with uidToken "abc" takes the second branch.
        return when {
            pageViewModel?.forceNewVerify == true && !TextUtils.isEmpty(pageViewModel?.uidToken) && !TextUtils.isEmpty(pageViewModel?.userId) -> {
                openRN(context,requestData, ViewUtil.checkString(pageViewModel?.userId, AppInfoConfig.getUserId()))
                true
            }
            !TextUtils.isEmpty(pageViewModel?.uidToken) -> {
                startCFTVerify(context,requestData)
                true
            }

            pageViewModel?.forceNewVerify == true -> {
                openRN(context,requestData, ViewUtil.checkString(pageViewModel?.userId, AppInfoConfig.getUserId()))
                true
            }

            else -> {
                false
            }
        }
    }

    private fun startCFTVerify(context: Context?, requestData: String?) {
        val params = JSONObject()
        params.put("uidToken",pageViewModel?.uidToken)
        // The response is handled in the callback. resultCode 1 opens the page with the returned
        // cftUid. Any other code, or a null response, reports PASSWORD_SET_FAILED with an empty
        // string, and no page opens.
        Bus.callData(context, "payCommon/cft/exchangeCookie", params, object : IPayCallbackV2 {
            override fun onCallback(responseJson: JSONObject?) {
                // optInt yields 0 when the key is absent, and rcCode is null when the response is
                // null. Neither equals 1, so both lead to the failure branch.
                val rcCode = responseJson?.optInt("resultCode")
                val cftUID = responseJson?.optString("cftUid")
                if(rcCode == 1) { //兑换cookie成功
                    openRN(context,requestData,cftUID)
                } else {
                    payCallback?.onCallback(PaySetPasswordResultStatus.PASSWORD_SET_FAILED.getPasswordResult(""))
                }
            }
        })
    }

    private fun openRN(context: Context?, requestData: String?, userId: String?) {
        // Millisecond timestamp that ties the later result event to this particular call.
        val seqID = System.currentTimeMillis().toString()
        // The JSONObject constructor throws JSONException if requestData is not a JSON object.
        var newData = JSONObject(ViewUtil.checkString(requestData))
        newData.put("seqID",seqID)
        newData.put("uidToken",pageViewModel?.uidToken)
        // put replaces any seqID, uidToken or userId already present in requestData.
        newData.put("userId",ViewUtil.checkString(userId, AppInfoConfig.getUserId()))
        // The whole JSON payload is URL-encoded as UTF-8, so it travels as the single cusparams
        // query value.
        var url = "/rn_pay_verify/_crn_config?CRNModuleName=rn_pay_verify&CRNType=1&initialPage=verifyRoot" +
                "&verifyType=set&isHideNavBar=YES&disableAnimation=YES&isTransparentBg=YES&isTransparentBgWithNav=YES" +
                "&cusparams=" + URLEncoder.encode(ViewUtil.checkString(newData.toString()), "utf-8")
        val ctripPayConfig: CtripPayConfig? = CtripPayInit.getCtripPayConfig()
        // When no config is set, no page opens, but the listener below is still registered.
        ctripPayConfig?.let {
            it.openUri(context, url)
        }
        // An event with a different seqID is only logged, and the listener stays registered. A
        // matching seqID clears the repeat-entry count, unregisters this instance and passes the
        // raw event JSON to payCallback.
        CtripEventCenter.getInstance().register(this,"finance-pay-sendVerifyResult") { eventName, obj ->
            ThreadUtils.runOnUiThread {
                var data = obj.optString("seqID")
                PayLogUtil.logDevTrace("o_pay_recevie_sendSetResult", hashMapOf("rc" to obj.optString("resultCode"),"data" to obj.toString()))
                if(seqID == data){
                    RepeatEnterPwdAlarm.clearSetEnterTimes()
                    CtripEventCenter.getInstance().unregister(this@MiddleSetManager,"finance-pay-sendVerifyResult")
                    payCallback?.onCallback(obj.toString())
                }
            }
        }
    }
}
