/*
 * Reports to an H5 page which third-party payment apps and device makers are present. doJob
 * switches on businessType: 1000, 1001 and 1002 each check one channel (UnionPay, Baidu wallet,
 * CMB) and reply through callH5 with a resultCode of 1 or 0. Type 2000 runs all checks and folds
 * the answers into one integer bitmap. Both reply shapes echo businessType, are logged under the
 * same trace key, and go to the URI manager's callBackToH5 with the caller's listener. Any other
 * type gets no reply.
 */
package ctrip.android.payv2.view.hybrid.job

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

/**
 * Judge third payment supported
 */
class ThirdPayInstallJob : AbstractJob {

    constructor(h5Fragment: Fragment) : super(h5Fragment) {}

    constructor(activity: Activity) : super(activity) {}

    override fun doJob(inJsonObj: JSONObject?, listener: PayBusinessResultListener) {
        val businessType = inJsonObj?.getInt("businessType")
        if (businessType == null) {
            // A missing input object ends the job without any callback to the page.
            return
        }
        if (businessType == 1000) {
            callH5(businessType, PayThirdAPI.isSupportPay("UnionPayTask", FoundationContextHolder.context), listener)
        } else if (businessType == 1001) {
            callH5(businessType, PackageUtils.getBaiduWalletInstalled(), listener)
        } else if (businessType == 1002) {
            // Unlike the UnionPay check, CMB support is asked against the H5 container rather than
            // the application context.
            callH5(businessType, PayThirdAPI.isSupportPay("CmbPayTask", h5Container), listener)
        } else if (businessType == 2000) {
            // Bit values: 1 UnionPay, 2 Baidu wallet, 4 CMB, 64 WeChat mark, 128 QQ wallet, 256
            // Huawei, 512 Xiaomi, 1024 Samsung; values 8, 16 and 32 are left clear. Example:
            // UnionPay plus WeChat on a Samsung phone gives 1 + 64 + 1024 = 1089.
            var result = 0b0

            if (PayThirdAPI.isSupportPay("UnionPayTask", FoundationContextHolder.context)) {
                result = result or 0b1
            }

            if (PackageUtils.getBaiduWalletInstalled()) {
                result = result or 0b10
            }

            if (PayThirdAPI.isSupportPay("CmbPayTask", h5Container)) {
                result = result or 0b100
            }

            if (PayWechatUtil.hasWeChatMark()) {
                result = result or 0b1000000
            }

            if (PayThirdAPI.isSupportPay("QQWalletPayTask", FoundationContextHolder.getApplication())) {
                result = result or 0b10000000
            }

            if (FingerPassUtil.isHuaWeiDevice()) {
                result = result or 0b100000000
            }

            if (FingerPassUtil.isXiaoMiDevice()) {
                result = result or 0b1000000000
            }

            if (FingerPassUtil.isSamSungDevice()) {
                result = result or 0b10000000000
            }
            // This reply carries resultBitMap instead of resultCode, so the page must read a
            // different key for type 2000.
            CtripPayInit.getUriManager()?.callBackToH5(getResponseBitmapJson(businessType, result), listener)

        }
    }

    /**
     * Call back to h5 with install result json data.
     */
    private fun callH5(businessType: Int, isInstall: Boolean?, listener: PayBusinessResultListener) {
        val resultCode = getResultCode(isInstall)
        CtripPayInit.getUriManager()?.callBackToH5(getResponseJson(businessType, resultCode), listener)
    }

    /**
     * Get third party payment install result json data.
     */
    private fun getResponseJson(businessType: Int, resultCode: Int): JSONObject {
        val payCenterResponseJson = JSONObject()
        try {
            payCenterResponseJson.put("businessType", businessType)
            payCenterResponseJson.put("resultCode", resultCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Shares its trace key with the bitmap reply, so both reply shapes are logged under one
        // name.
        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_install", payCenterResponseJson.toString())
        return payCenterResponseJson
    }

    /**
     * Get third party payment and device support result as a bitmap json data.
     */
    private fun getResponseBitmapJson(businessType: Int, resultBitMap: Int): JSONObject {
        val payCenterResponseJson = JSONObject()
        try {
            payCenterResponseJson.put("businessType", businessType)
            payCenterResponseJson.put("resultBitMap", resultBitMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        PayLogUtil.payLogDevTrace("o_pay_call_third_pay_install", payCenterResponseJson.toString())
        return payCenterResponseJson
    }

    /**
     * Get discriminant result of third payment installed.
     */
    private fun getResultCode(isInstall: Boolean?): Int {
        // Only an explicit true maps to 1; false and null both give 0, so the page cannot tell an
        // unknown answer from "not installed".
        return if (isInstall == true) 1 else 0
    }
}
