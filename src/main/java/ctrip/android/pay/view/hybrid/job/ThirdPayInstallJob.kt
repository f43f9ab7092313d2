/*
 * Tells the H5 page whether third-party payment apps or device features are available. Types
 * 1000–1002 each check one app and reply with a 0/1 resultCode. Type 2000 runs every check and
 * packs the results into one bitmap. Both kinds of reply are logged under the same trace key
 * before the uri manager sends them with the caller's listener. Any other businessType, or a null
 * request, sends no reply.
 */
package ctrip.android.pay.view.hybrid.job

import android.app.Activity

import androidx.fragment.app.Fragment

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener
import ctrip.android.pay.third.PayThirdAPI
import ctrip.foundation.FoundationContextHolder

import org.json.JSONObject

class ThirdPayInstallJob : AbstractJob {
    constructor(h5Fragment: Fragment) : super(h5Fragment)
    constructor(activity: Activity) : super(activity)

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener?) {
        // getInt throws when businessType is absent or not numeric. Only a null request object
        // returns quietly.
        val businessType = inJsonObj?.getInt("businessType") ?: return
        if (businessType == 1000) {
            callH5(businessType, PayThirdAPI.isSupportPay("UnionPayTask",
                    FoundationContextHolder.context), listener)
        } else if (businessType == 1001) {
            callH5(businessType, PackageUtils.getBaiduWalletInstalled(), listener)
        } else if (businessType == 1002) {
            // This check uses h5Container as its context, while the UnionPay check uses the
            // application context.
            callH5(businessType, PayThirdAPI.isSupportPay("CmbPayTask", h5Container), listener)
        } else if (businessType == 2000) {
            // Each check that passes ORs in its own bit, so the flags are independent. For
            // example, UnionPay plus WeChat gives 0x0001 | 0x0040 = 0x41 = 65, and no support at
            // all gives 0.
            var supportPayResult = 0
            // PayThirdAPI.init runs only on this path, before any of the isSupportPay checks that
            // follow.
            PayThirdAPI.init(FoundationContextHolder.context)
            if (PayThirdAPI.isSupportPay("UnionPayTask", FoundationContextHolder.context)) {
                supportPayResult = supportPayResult or 0x0001
            }
            if (PackageUtils.getBaiduWalletInstalled()) {
                supportPayResult = supportPayResult or 0x0002
            }
            if (PayThirdAPI.isSupportPay("CmbPayTask", h5Container)) {
                supportPayResult = supportPayResult or 0x0004
            }
            if (PayWechatUtil.hasWeChatMark()) {
                supportPayResult = supportPayResult or 0x0040
            }
            if (FingerPassUtil.isHuaWeiDevice()) {
                supportPayResult = supportPayResult or 0x0100
            }
            if (FingerPassUtil.isXiaoMiDevice()) {
                supportPayResult = supportPayResult or 0x0200
            }
            if (FingerPassUtil.isSamSungDevice()) {
                supportPayResult = supportPayResult or 0x0400
            }
            if (PayThirdAPI.isSupportPay("DyPayTask", FoundationContextHolder.context)) {
                supportPayResult = supportPayResult or 0x0800
            }
            CtripPayInit.getUriManager()
                    ?.callBackToH5(getResponseBitmapJson(businessType, supportPayResult), listener)
        }
    }

    /**
     * The install result is nullable, so getResultCode maps it to a fixed 0/1 code before it is
     * wrapped in JSON.
     */
    private fun callH5(businessType: Int, isInstall: Boolean?, listener: PayBusinessResultListener?) {
        val resultCode = getResultCode(isInstall)
        CtripPayInit.getUriManager()
                ?.callBackToH5(getResponseJson(businessType, resultCode), listener)
    }


    private fun getResponseJson(businessType: Int, resultCode: Int): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("businessType", businessType)
            jsonObject.put("resultCode", resultCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_install", jsonObject.toString())
        return jsonObject
    }


    /**
     * Uses the same trace key as getResponseJson, but stores "resultBitMap" instead of
     * "resultCode", so the page can tell single checks from the combined one.
     */
    private fun getResponseBitmapJson(businessType: Int, resultBitMap: Int): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("businessType", businessType)
            jsonObject.put("resultBitMap", resultBitMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_install", jsonObject.toString())
        return jsonObject
    }

    private fun getResultCode(isInstall: Boolean?): Int {
        // Only an explicit true gives 1. Both false and null give 0.
        return if (isInstall == true) 1 else 0
    }
}
