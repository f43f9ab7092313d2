/*
 * Routes a payment verification to a React Native middle page and returns that page's result.
 * checkVerifyMethod picks a route from the page view model. Some routes open the page at once.
 * Another first exchanges uidToken for a CFT cookie over Bus and then opens the page with the
 * returned cftUid, or reports a failure. openMiddleVerify writes into the view model's shared
 * requestData, opens the page URL and listens for the "finance-pay-sendVerifyResult" event. Only
 * an event whose seqID matches the launch reaches verifyCallback.
 */
package ctrip.android.pay.verifycomponent.verifyV2

import android.content.Context
import android.text.TextUtils
import ctrip.android.basebusiness.db.CTStorage
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.bus.Bus
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.model.PayVerifyPageViewModel
import ctrip.android.pay.verifycomponent.util.RepeatEnterPwdAlarm
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.net.URLEncoder
import org.json.JSONObject

/**
 * 处理中间页相关
 */
class MiddleVerifyManager(private val pageViewModel: PayVerifyPageViewModel?, // 页面初始化数据
                          private val verifyCallback: VerifyMethod.VerifyCallBack?) {

    /**
     * Returns true when a middle-page flow was started and false when nothing was launched. True
     * does not mean verification passed, since results arrive later through verifyCallback. Check
     * order matters: with forceNewVerify true, uidToken "t" and an empty userId, the first branch
     * is skipped and the CFT exchange runs instead of the third branch.
     */
    fun checkVerifyMethod(context: Context?):Boolean {

        if (pageViewModel?.forceNewVerify == true) {
            if(!TextUtils.isEmpty(pageViewModel?.uidToken)
                && !TextUtils.isEmpty(pageViewModel?.userId)) {
                openMiddleVerify(context, ViewUtil.checkString(pageViewModel?.userId))
                    return true
            }
        }

        if (!TextUtils.isEmpty(pageViewModel?.uidToken)) {
            startCFTVerify(context,pageViewModel?.uidToken?:null)
            return true
        }

        if (pageViewModel?.forceNewVerify == true) {
            openMiddleVerify(context,
                ViewUtil.checkString(pageViewModel?.userId, AppInfoConfig.getUserId()))
            return true
        }

        return false
    }

    // 用uidToken换取CFT cookie，成功后打开中间页
    fun startCFTVerify(context: Context?, uidToken:String?){
        val obj = JSONObject()
        obj.put("uidToken", uidToken)
        // Loading is hidden if any one holds: fingerprint pay, the hideLoading flag, or a
        // loadingStyle of -1.
        obj.put("hideLoading",
                pageViewModel?.isFingerprintPay == true || pageViewModel?.hideLoading == true
                        || pageViewModel?.loadingStyle == -1)

        Bus.callData(context, "payCommon/cft/exchangeCookie", obj,
                object :IPayCallbackV2{
                    override fun onCallback(jsonObject: JSONObject?) {
                        // If jsonObject is null, resultCode is null rather than 1, so the failure
                        // branch runs with errorCode 0.
                        val resultCode = jsonObject?.optInt("resultCode")
                        val cftUid = jsonObject?.optString("cftUid")
                        if (resultCode == 1) {
                            openMiddleVerify(context, cftUid)
                        } else {
                            val errorCode = jsonObject?.optInt("errorCode") ?: 0
                            val jsonObj = JSONObject()
                            // This failure path reports directly without opening the page, so no
                            // event listener is registered.
                            jsonObj.put("resultCode", 2) // 验证结果码
                            jsonObj.put("errorCode", errorCode) // 失败的errorCode
                            jsonObj.put("requestID", pageViewModel?.requestID ?: "")
                            verifyCallback?.onVerifyResult(jsonObj)
                        }
                    }
                })

    }

    // 打开RN验证中间页并监听验证结果
    private fun openMiddleVerify(context: Context?, uid: String?) {
        // 在此处 起 RN
        val seqID = System.currentTimeMillis().toString()
        // requestData is changed in place, so the added keys stay on the view model's object. If
        // it is null, the cusparams value is the encoded text "null".
        val requestData = pageViewModel?.requestData
        requestData?.put("seqID", seqID)
        requestData?.put("uidToken", pageViewModel?.uidToken)
        // 中间页的uid：传入uid > CFT取的uid > 主站uid
        requestData?.put("userId",
            ViewUtil.checkString(uid, ViewUtil.checkString(CtripPayInit.getCftUid(), AppInfoConfig.getUserId())))
        // leadInfo 借助CTStorage传给RN页面
        val leadInfo = requestData?.optString("leadInfo", "")
        // When leadInfo is present, it is removed from the URL parameters and stored in CTStorage,
        // and leadInfoV2 marks the change.
        if (!TextUtils.isEmpty(leadInfo)) {
            CTStorage.getInstance().set("ctrip_verify_setting", "o_pay_leadInfo", leadInfo, -1)
            requestData?.put("leadInfoV2", true)
            requestData?.remove("leadInfo")
        }

        var url = "/rn_pay_verify/_crn_config?" +
                "CRNModuleName=rn_pay_verify" +
                "&CRNType=1" +
                "&initialPage=verifyRoot" +
                "&verifyType=verify" +
                "&isHideNavBar=YES" +
                "&disableAnimation=YES" +
                "&isTransparentBg=YES" +
                "&isTransparentBgWithNav=YES"+
                "&cusparams=" +
                URLEncoder.encode(requestData.toString(), "utf-8")

        // 取决于调用方
        CtripPayInit.getCtripPayConfig()?.openUri(context, url)

        // 监听RN回调
        CtripEventCenter.getInstance()
                .register(this,
                        "finance-pay-sendVerifyResult",
                        object : CtripEventCenter.OnInvokeResponseCallback {
                            override fun invokeResponseCallback(p0: String?, p1: JSONObject?) {
                                ThreadUtils.runOnUiThread {
                                    // The payload is force-unwrapped, so an event with a null
                                    // JSONObject throws here on the UI thread.
                                    val msgSeqID = p1!!.optString("seqID")
                                    PayLogUtil.logDevTrace("o_pay_recevie_sendVerifyResult",
                                        hashMapOf("rc" to p1.optString("resultCode") , "data" to  p1.toString()))
                                    // Events carrying another seqID are only logged, and the
                                    // listener stays registered until the matching reply comes.
                                    if (seqID == msgSeqID) {
                                        // 清除次数
                                        RepeatEnterPwdAlarm.clearEnterTimes()
                                        // Unregistering before delivery makes verifyCallback fire
                                        // once per launch, even if the page sends the same seqID
                                        // again.
                                        CtripEventCenter.getInstance()
                                            .unregister(this@MiddleVerifyManager, "finance-pay-sendVerifyResult")
                                        verifyCallback?.onVerifyResult(p1)
                                    }
                                }

                            }
                        })
    }
}
