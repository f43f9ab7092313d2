/*
 * Bridges a React Native payment request to one of several third-party payment flows and reports
 * the outcome through a single React Native Callback. nativeThirdPay reads the request fields,
 * fills a ThirdPayRequestViewModel and picks an interpolator by thirdPayType. Each branch gets a
 * listener from one of the create...Callback methods, which captures the function name and the
 * callback. Every listener path ends in CRNPayCommonUtil.invokeCallback, passing a map from
 * CRNPluginManager.buildFailedMap that carries one of the companion status codes, plus optional
 * result JSON. The private error helpers share those codes, and the log-param builders layer on
 * one another to form trace payloads.
 */
package ctrip.android.pay.common.plugin

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.tencent.mm.opensdk.modelbase.BaseResp
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.listener.AliPayResponseListener
import ctrip.android.pay.business.listener.CmbPayResponseListener
import ctrip.android.pay.business.listener.DyPayResponseListener
import ctrip.android.pay.business.listener.UnionPayResponseListener
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.common.R
import ctrip.android.pay.common.util.CRNPayCommonUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.thirdpay.ThirdPayHelper
import ctrip.android.pay.view.interpolator.AliPayInterpolator2
import ctrip.android.pay.view.interpolator.CRNCmbInterpolator
import ctrip.android.pay.view.interpolator.DyPayInterpolator
import ctrip.android.pay.view.interpolator.UniWalletInterpolator
import ctrip.android.pay.view.interpolator.UnionPayInterpolator2
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator2
import ctrip.android.pay.view.listener.UniWalletResponseListener
import ctrip.android.pay.view.listener.WeChatPayResponseListener
import ctrip.android.pay.view.sdk.thirdpay.UniWalletPayActivity
import ctrip.android.reactnative.manager.CRNPluginManager
import org.json.JSONObject

/**
 * describe：处理RN端的支付调用的功能
 */
class CRNPayHelper {

    fun nativeThirdPay(activity: Activity?, function: String, param: ReadableMap?, callback: Callback) {
        val jsonParam = CRNPayCommonUtil.parseMapToJson(param)
        var thirdPayType: String? = null
        var signature: String? = null
        var isUnionPay = false
        var isGuarantee = false

        // Fields are read only when parsing succeeded. Otherwise thirdPayType stays null, the
        // whole dispatch below is skipped, and this method invokes no callback. optString returns
        // an empty string for a missing key, so a request without thirdPayType reaches the else
        // branch below.
        if(jsonParam != null) {
            thirdPayType = jsonParam.optString("thirdPayType")
            signature = jsonParam.optString("signature")
            isUnionPay = jsonParam.optBoolean("isUnionPay", false)
            isGuarantee = jsonParam.optBoolean("isGuarantee", false)
        }

        // The cache bean is used only by the wechatPay branch, which stores the request in it and
        // reads it back when building the interpolator.
        val paymentCacheBean = PaymentCacheBean()
        // The request carries a LogTraceViewModel built from zero and empty values. The same
        // thirdPayRequest object is shared by whichever branch runs.
        val logTraceViewModel = LogTraceViewModel(0L, "", 0, "", "")
        val thirdPayRequest = ThirdPayRequestViewModel(logTraceViewModel)

        // jumpUrl is overwritten only for a non-empty signature, so an empty one leaves jumpUrl as
        // the view model set it.
        if(!TextUtils.isEmpty(signature)) {
            thirdPayRequest.jumpUrl = signature?:""
        }
        thirdPayRequest.source = ViewUtil.checkString(jsonParam?.optString("source"))
        thirdPayRequest.appName = ViewUtil.checkString(jsonParam?.optString("appName"))
        thirdPayRequest.ijaakey = ViewUtil.checkString(jsonParam?.optString("ijaakey"))

        // The warning is only a trace and execution continues, so a request without a signature
        // still reaches the chosen payment flow.
        if(TextUtils.isEmpty(signature) || TextUtils.isEmpty(thirdPayType)) {
            PayLogUtil.logDevTraceWithWarn("o_pay_ThirdPay_param_null", "三方支付参数为空", "P1", param?.toHashMap())
        }

        // Each branch pairs a listener with an interpolator. The listener later turns the
        // third-party result into a status code and JSON for the callback.
        if(thirdPayType != null) {
            PayLogUtil.logDevTrace("o_pay_crn_thirdpay_start", param?.toHashMap())
            when(thirdPayType) {
                "aliPay"->{
                    val aliPayListener = createAliPayCallback(function, callback, isGuarantee)
                    // activity as? FragmentActivity yields null for a null or non-fragment
                    // activity, and goPay is still called. The cmbPay, unionPay and douyinpay
                    // branches use the same cast.
                    AliPayInterpolator2(aliPayListener, thirdPayRequest, activity as? FragmentActivity, 0).goPay()
                }
                "wechatPay"->{
                    paymentCacheBean.thirdPayRequestViewModel = thirdPayRequest
                    val weChatPayListener = createWeChatPayCallback(function, callback, isGuarantee)
                    val thirdPayInterpolator = WeChatPayInterpolator2(weChatPayListener, paymentCacheBean.thirdPayRequestViewModel, true)
                    // The listener is created before this check, so with a null activity nothing
                    // is launched and this method sends no callback; unionPay behaves the same
                    // way.
                    if(activity != null) {
                        ThirdPayHelper.startThirdPayActivity2(activity, thirdPayInterpolator)
                    }
                }
                "cmbPay"->{
                    val cmbPayListener = createCmbPayCallback(function, callback)
                    CRNCmbInterpolator(cmbPayListener, thirdPayRequest, activity as? FragmentActivity, false).goPay()
                }
                "unionPay"->{
                    val unionPayListener = createUnionPayCallback(function, callback, isUnionPay)
                    // isUnionPay picks the source tag for the interpolator: true gives
                    // "UnionPayTask" and false gives "HuaweiPay". The same flag later decides the
                    // brandId in createUnionPayCallback.
                    val sourceFrom = if (isUnionPay) "UnionPayTask" else "HuaweiPay"

                    val unionPayInterpolator = UnionPayInterpolator2(sourceFrom, thirdPayRequest, activity as? FragmentActivity, unionPayListener)
                    if(activity != null) {
                        ThirdPayHelper.startUnionPayActivity(activity, unionPayInterpolator)
                    }
                }
                "douyinpay"->{
                    // Here the listener is built only once activity is known to be non-null.
                    if(activity != null) {
                        val dyPayListener = createDyPayCallback(function, callback)
                        DyPayInterpolator(dyPayListener, thirdPayRequest, activity as? FragmentActivity).goPay()
                    }
                }
                "uniWalletPay"->{
                    if(activity != null) {
                        val uniWalletPayListener = createUniWalletCallback(function, callback)
                        val uniWalletInterpolator = UniWalletInterpolator(uniWalletPayListener, thirdPayRequest, false)
                        UniWalletPayActivity.jumpEntryActivity(activity, uniWalletInterpolator)
                    }
                }

                "ccbPay", "baiduPay", "qqPay"->{
                    // These three types are only logged. No interpolator runs and this branch
                    // sends no callback.
                    payFullLinkLog("o_pay_deprecated_method", thirdPayType)
                }
                else->{
                    // Any other value, including an empty thirdPayType, shows a toast and answers
                    // with STATUS_CODE_PAYYTPE_ERROR (3) and no result data.
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_third_pay_type_error))
                    val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_PAYYTPE_ERROR, function, "")
                    CRNPayCommonUtil.invokeCallback(callback, failedMap, null)
                }
            }
        }
    }

    /**
     * Base trace map for the callback logs. isUnionPay is added only when true, so for false the
     * key is absent rather than false. Example: getLogParams("aliPay") gives {payway=aliPay}.
     */
    private fun getLogParams(payway: String = "wechatPay", isUnionPay: Boolean = false): HashMap<String, Any?> {
        val paramMap = hashMapOf<String, Any?>()
        paramMap["payway"] = payway
        if(isUnionPay) {
            paramMap["isUnionPay"] = isUnionPay
        }
        return paramMap
    }

    /**
     * Calls getLogParams with its defaults, so this map always carries payway "wechatPay". status
     * defaults to STATUS_CODE_OPENAPP_ERROR (4).
     */
    private fun getPayFailLogParams(status: Int = STATUS_CODE_OPENAPP_ERROR): HashMap<String, Any?> {
        val paramMap = getLogParams()
        paramMap["status"] = status
        return paramMap
    }

    /**
     * Example: a resp with errCode -2 and a null errStr gives {payway=wechatPay, status=4,
     * errCode=-2, errStr=null}. A null resp puts null for both keys, and HashMap keeps null
     * values.
     */
    private fun getPayCallbackLogParams(resp: BaseResp?): HashMap<String, Any?> {
        val paramMap = getPayFailLogParams()
        paramMap["errCode"] = resp?.errCode
        paramMap["errStr"] = resp?.errStr
        return paramMap
    }

    /**
     * String-keyed variant used by the union and cmb listeners. cmb passes its Int code through
     * toString(), so code 5 becomes "5" and a null code stays null.
     */
    private fun getPayCallbackLogParam(errCode: String?, errStr: String?): HashMap<String, Any?> {
        val paramMap = getPayFailLogParams()
        paramMap["errCode"] = errCode
        paramMap["errStr"] = errStr
        return paramMap
    }

    /**
     * 封装一个UniWallet的调用结果回调
     */
    private fun createUniWalletCallback(function: String, callback: Callback): UniWalletResponseListener {
        // Each method first closes the activity passed in, if any, and then reports. onResult
        // forwards resultCode unchanged as the status code, onErrorResult maps to
        // STATUS_CODE_BACK, and signatureError maps to STATUS_CODE_SIGNATURE_ERROR.
        return object : UniWalletResponseListener {
            override fun onResult(resultCode: Int, result: String?, activity: CtripBaseActivity?) {
                finishActivity(activity)

                //组装下啊数据给CRN
                val failedMap = CRNPluginManager.buildFailedMap(resultCode, function, "")
                val jsonObject = JSONObject()
                // With org.json, putting a null value removes the key, so a null result produces
                // an empty object rather than {"result":null}.
                jsonObject.put("result", result)
                CRNPayCommonUtil.invokeCallback(callback, failedMap, jsonObject)
            }

            override fun onErrorResult(activity: CtripBaseActivity?) {
                finishActivity(activity)
                thirdPayNotCallback(function, callback)
            }

            override fun signatureError(activity: CtripBaseActivity?) {
                finishActivity(activity)
                // Qualified so that it reaches the class-level two-argument helper rather than
                // this listener's own signatureError.
                this@CRNPayHelper.signatureError(function, callback)
            }

        }
    }

    /**
     * 封装一个wechatpay的回调
     */
    private fun createWeChatPayCallback(function: String, callback: Callback, isGuarantee: Boolean? = false): WeChatPayResponseListener {
        // skipThirdPayFail maps to STATUS_CODE_OPENAPP_ERROR through skipThirdPayFailed, and
        // xmlParseError maps to STATUS_CODE_SIGNATURE_ERROR. Each closes the activity first.
        return object : WeChatPayResponseListener {
            override fun skipThirdPayFail(activity: CtripBaseActivity) {
                finishActivity(activity)
                skipThirdPayFailed(function, callback)
            }

            override fun xmlParseError(activity: CtripBaseActivity) {
                finishActivity(activity)
                signatureError(function, callback)
            }

            override fun onResult(activity: CtripBaseActivity, resultCode: Int, resp: BaseResp) {
                finishActivity(activity)

                val errCode = resp.errCode
                // buildThirdPayResultJson always returns an object; the ?. below only follows its
                // nullable declared type.
                val responseJson = buildThirdPayResultJson(errCode, resp.errStr)

                //增加brandId
                ViewUtil.customTry(this) {
                    // isGuarantee is a nullable Boolean, so only an explicit true selects
                    // "OGP_WechatScanCode". null or false gives "WechatScanCode".
                    responseJson?.put(THIRD_BRAND_ID, if (isGuarantee == true) "OGP_WechatScanCode" else "WechatScanCode")
                }


                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParams(resp))

                // Only errCode 1 is reported as STATUS_CODE_BACK. Every other value is sent as
                // STATUS_CODE_SUCCESS, with the raw errCode carried in responseJson; for example,
                // errCode -2 gives status 0 with {"errCode":-2,...}.
                val failedCode = when(errCode) {
                    1 -> STATUS_CODE_BACK
                    else -> STATUS_CODE_SUCCESS
                }

                val failedMap = CRNPluginManager.buildFailedMap(failedCode, function, "")
                CRNPayCommonUtil.invokeCallback(callback, failedMap, responseJson)
            }
        }
    }

    private fun createDyPayCallback(function: String, callback: Callback): DyPayResponseListener {
        // No activity is involved here, so nothing is finished. The failure paths use codes 4 and
        // 2.
        return object : DyPayResponseListener {
            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError() {
                signatureError(function, callback)
            }

            override fun onResult(result: Int?, resultStr: String?) {
                // result is ignored. A non-empty resultStr is parsed as the JSON payload and sent
                // with status 0, while a null or empty one is reported like a failed app launch
                // (4).
                if(!TextUtils.isEmpty(resultStr)) {
                    val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                    CRNPayCommonUtil.invokeCallback(callback, failedMap, JSONObject(resultStr!!))
                } else {
                    skipThirdPayFailed(function, callback)
                }
            }
        }
    }

    private fun createAliPayCallback(function: String, callback: Callback, isGuarantee: Boolean? = false): AliPayResponseListener {
        return object : AliPayResponseListener {
            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError() {
                signatureError(function, callback)
            }

            override fun onAliPayResult(resultCode: Int?, resultStr: HashMap<String, String>?) {
                // This trace carries no parameters.
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", null)

                var resultJson: JSONObject? = null
                // resultCode is not consulted, and the status is always STATUS_CODE_SUCCESS. Each
                // map entry becomes a string field of resultJson, and when resultStr is null the
                // callback gets no data.
                val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                if(resultStr != null) {
                    resultJson = JSONObject(resultStr)
                    //增加brandId
                    ViewUtil.customTry(this) {
                        resultJson.put(THIRD_BRAND_ID, if (isGuarantee == true) "OGP_Alipay" else "EB_MobileAlipay")
                    }
                }


                CRNPayCommonUtil.invokeCallback(callback, failedMap, resultJson)
            }
        }
    }

    private fun createUnionPayCallback(function: String, callback: Callback, isUnionPay: Boolean? = false): UnionPayResponseListener {
        return object : UnionPayResponseListener {
            /**
             * The status is always STATUS_CODE_SUCCESS. The SDK's code and data go into "code" and
             * "data" as given, and a null value drops its key.
             */
            override fun onPayResult(resultCode: String?, resultStr: String?) {
                val resultJson = JSONObject()
                try {
                    resultJson.put("code", resultCode)
                    resultJson.put("data", resultStr)

                    if(isUnionPay == true) {
                        resultJson.put(THIRD_BRAND_ID, "QuickPass")
                    } else {
                        // The three device checks are independent and each overwrites brandId. If
                        // more than one matches, the last wins, so Samsung beats Xiaomi and Xiaomi
                        // beats Huawei; if none matches, brandId is absent.
                        if(FingerPassUtil.isHuaWeiDevice()) {
                            resultJson.put(THIRD_BRAND_ID, "HuaweiPay")
                        }
                        if(FingerPassUtil.isXiaoMiDevice()) {
                            resultJson.put(THIRD_BRAND_ID, "MiPay")
                        }
                        if(FingerPassUtil.isSamSungDevice()) {
                            resultJson.put(THIRD_BRAND_ID, "SXPAY")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParam(resultCode, resultStr))

                val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                CRNPayCommonUtil.invokeCallback(callback, failedMap, resultJson)
            }

            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError() {
                signatureError(function, callback)
            }
        }
    }

    private fun createCmbPayCallback(function: String, callback: Callback): CmbPayResponseListener {
        return object : CmbPayResponseListener {
            /**
             * The code and message are wrapped under respCode and respMessage with a fixed brandId
             * and are always sent with STATUS_CODE_SUCCESS. A null code or message drops that key,
             * because org.json's put removes null values.
             */
            override fun onCmbPayResult(resultCode: Int?, resultStr: String?) {
                val jsonObj = JSONObject()
                try {
                    jsonObj.put("respCode", resultCode)
                    jsonObj.put("respMessage", resultStr)
                    jsonObj.put(THIRD_BRAND_ID, "EB_CMB_ONENET")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParam(resultCode?.toString(), resultStr))
                CRNPayCommonUtil.invokeCallback(callback, failedMap, jsonObj)
            }

            /**
             * The activity argument is not used on any of the three failure paths, which map to
             * codes 4, 2 and 1.
             */
            override fun skipThirdPayFail(activity: Activity?) {
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError(activity: Activity?) {
                signatureError(function, callback)
            }

            override fun thirdPayNotCallback(activity: Activity?) {
                // Qualified so that it reaches the class-level two-argument helper rather than
                // this listener method of the same name.
                this@CRNPayHelper.thirdPayNotCallback(function, callback)
            }
        }
    }

    /**
     * Shared by the uniWallet error path and cmb. It reports STATUS_CODE_BACK with no data.
     */
    private fun thirdPayNotCallback(function: String, callback: Callback) {
        val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_BACK, function, "")
        CRNPayCommonUtil.invokeCallback(callback, failedMap, null)
    }

    /**
     * Reached from each listener's signature or XML parse failure, always with no result data.
     */
    private fun signatureError(function: String, callback: Callback) {
        val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SIGNATURE_ERROR, function, "")
        CRNPayCommonUtil.invokeCallback(callback, failedMap, null)
    }

    /**
     * The only error helper that also writes a trace, using getPayFailLogParams, before it reports
     * STATUS_CODE_OPENAPP_ERROR.
     */
    private fun skipThirdPayFailed(function: String, callback: Callback) {
        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_failed", getPayFailLogParams())
        val failedMap = CRNPluginManager.buildFailedMap(STATUS_CODE_OPENAPP_ERROR, function, "")
        CRNPayCommonUtil.invokeCallback(callback, failedMap, null)
    }

    /**
     * Accepts null, which only the uniWallet listener's nullable parameter can pass in.
     */
    private fun finishActivity(activity: CtripBaseActivity?) {
        if(activity != null) {
            activity.finishCurrentActivity()
        }
    }

    /**
     * 构建三方回调的Object
     */
    private fun buildThirdPayResultJson(errCode: Int?, errStr: String?): JSONObject? {
        // The object is created eagerly, so the result is never null despite the declared type. A
        // null errCode or errStr leaves that key out.
        var resultJson: JSONObject? = JSONObject()
        try {
            resultJson?.put("errCode", errCode)
            resultJson?.put("errStr", errStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultJson
    }

    /**
     * Each code is the first argument to CRNPluginManager.buildFailedMap. Status 0 is also sent
     * for normal results whose payload holds a third-party error code, as in the wechat mapping.
     */
    companion object {
        /**
         * 正常支付完成回调给RN的Base状态码
         */
        const val STATUS_CODE_SUCCESS = 0

        /**
         * 返回按钮，关闭，取消的回调状态码
         */
        const val STATUS_CODE_BACK = 1

        /**
         * 支付请求中签名/Url校验出错的回调状态码
         */
        const val STATUS_CODE_SIGNATURE_ERROR = 2

        /**
         * 支付方式异常的回调状态码
         */
        const val STATUS_CODE_PAYYTPE_ERROR = 3

        /**
         * 唤端失败的回调状态码
         */
        const val STATUS_CODE_OPENAPP_ERROR = 4

        /**
         * 三方的Brand标识
         */
        const val THIRD_BRAND_ID = "brandId"
    }
}
