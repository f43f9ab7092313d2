/*
 * Bridges a React Native payment request to native third-party payment flows. nativeThirdPay turns
 * the ReadableMap into JSON and reads thirdPayType, signature and isUnionPay from it. It places
 * the signature on a fresh ThirdPayRequestViewModel, picks the interpolator for the requested
 * channel and starts it. Each channel gets a listener that captures the caller's function name and
 * callback, maps the channel's outcome to a status code from the companion object plus an optional
 * JSON payload, and passes both to CRNPayUtil.invokeCallback. No state outlives a call, because
 * every request builds its own view model, cache bean and listener.
 */
package ctrip.android.pay.thirdpay

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import com.tencent.mm.opensdk.modelbase.BaseResp
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.listener.AliPayResponseListener
import ctrip.android.pay.business.listener.BaiduResponseListener
import ctrip.android.pay.business.listener.CCBPayResponseListener
import ctrip.android.pay.business.listener.CmbPayResponseListener
import ctrip.android.pay.business.listener.QQPayResponseListener
import ctrip.android.pay.business.listener.UnionPayResponseListener
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.interpolator.AliPayInterpolator2
import ctrip.android.pay.view.interpolator.CRNBaiduWalletInterpolator
import ctrip.android.pay.view.interpolator.CRNCCBInterpolator
import ctrip.android.pay.view.interpolator.CRNCmbInterpolator
import ctrip.android.pay.view.interpolator.QQWalletInterpolator2
import ctrip.android.pay.view.interpolator.UnionPayInterpolator2
import ctrip.android.pay.view.interpolator.WeChatPayInterpolator2
import ctrip.android.pay.view.listener.WeChatPayResponseListener
import ctrip.android.pay.view.utils.CRNPayUtil
import ctrip.android.reactnative.manager.CRNPluginManager
import org.json.JSONObject

class CRNPayHelper {

    /**
     * Entry point for one payment. If the parsed map is null, thirdPayType is null, the let block
     * is skipped, and the callback is never invoked. A missing key gives an empty string from
     * optString instead, which lands in the else branch and reports STATUS_CODE_PAYYTPE_ERROR.
     */
    fun nativeThirdPay(activity: Activity?, function: String?, param: ReadableMap?, callback: Callback?) {
        val paramMap = CRNPayUtil.parseMapToJson(param)
        val thirdPayType = paramMap?.optString("thirdPayType")
        val signature = paramMap?.optString("signature")
        // The default is false when the key is absent, and the elvis covers a null paramMap. The
        // value only matters for the log params and for the union pay task tag.
        val isUnionPay = paramMap?.optBoolean("isUnionPay", false) ?: false
        val cacheBean = PaymentCacheBean()
        // One view model per call. Every interpolator below receives this same instance, so the
        // jumpUrl set next is what each channel reads.
        val tviewModel = ThirdPayRequestViewModel(LogTraceViewModel(0L, "", 0, "", ""))
        // isEmpty is true for both null and "", so in those cases jumpUrl keeps the view model's
        // own default. The elvis below exists only to satisfy the nullable type.
        if (!TextUtils.isEmpty(signature)) {
            tviewModel.jumpUrl = signature ?: ""
        }
        thirdPayType?.let {
            // The start trace is logged before dispatch, including for unknown pay types that end
            // in the error branch.
            PayLogUtil.logDevTrace("o_pay_crn_thirdpay_start", getLogParams(it, isUnionPay))
            when (it) {

                "baiduPay" -> {
                    val qqwalletInterpolator = CRNBaiduWalletInterpolator(
                        createBaiduPayCallback(function, callback),
                        tviewModel, activity as? FragmentActivity,false
                    )
                    qqwalletInterpolator.goPay()
                }
                "aliPay" -> {
                    val alipayInterpolator = AliPayInterpolator2(
                        createAliPayCallback(function, callback),
                        tviewModel, activity as? FragmentActivity, 0
                    )
                    alipayInterpolator.goPay()
                }
                "ccbPay" -> {
                    val qqwalletInterpolator = CRNCCBInterpolator(
                        createCCBPayCallback(function, callback),
                        tviewModel, activity as? FragmentActivity,false
                    )
                    qqwalletInterpolator.goPay()
                }
                "cmbPay" -> {
                    val cmbInterpolator = CRNCmbInterpolator(
                        createCmbPayCallback(function, callback),
                        tviewModel, activity as? FragmentActivity,false
                    )
                    cmbInterpolator.goPay()
                }
                "unionPay" -> {
                    // The tag is "UnionPayTask" when isUnionPay is true and "HuaweiPay" otherwise,
                    // so a request with no isUnionPay key runs under the second tag.
                    val unionTaskTag = if (isUnionPay) "UnionPayTask" else "HuaweiPay"
                    val unionPayInterpolator = UnionPayInterpolator2(
                        unionTaskTag, tviewModel, activity as? FragmentActivity,
                        createUnionPayCallback(function, callback)
                    )
                    // The interpolator is already built, but without an activity the method
                    // returns here. Neither startUnionPayActivity nor the callback is reached.
                    activity ?: return
                    ThirdPayHelper.startUnionPayActivity(activity, unionPayInterpolator)
                }
                "qqPay" -> {
                    // Only the qqPay and wechatPay branches store the view model on the local
                    // cache bean. The wechatPay branch reads it back from there.
                    cacheBean.thirdPayRequestViewModel = tviewModel
                    val qqwalletInterpolator = QQWalletInterpolator2(
                        createQQPayCallback(function, callback),
                        tviewModel, activity as? FragmentActivity,false
                    )
                    qqwalletInterpolator.goPay()
                }
                "wechatPay" -> {
                    cacheBean.thirdPayRequestViewModel = tviewModel
                    // This local shadows the method's callback parameter. From here on, callback
                    // refers to the WeChat listener, while the original is captured inside it.
                    val callback = createWeChatPayCallback(function, callback)
                    val weChatPayInterpolator = WeChatPayInterpolator2(
                        callback,
                        cacheBean.thirdPayRequestViewModel,true
                    )
                    // As in the unionPay branch, a null activity ends the call without starting
                    // WeChat and without invoking the callback.
                    activity ?: return
                    ThirdPayHelper.startThirdPayActivity2(activity, weChatPayInterpolator)
                }
                else -> {
                    // The toast and the callback both fire, and the callback carries status 3 with
                    // no JSON payload.
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_third_pay_type_error))
                    val resultMap = CRNPluginManager.buildFailedMap(STATUS_CODE_PAYYTPE_ERROR, function, "")
                    CRNPayUtil.invokeCallback(callback, resultMap, null)
                }
            }
        }
    }

    /**
     * The isUnionPay key is added only when true, so false never appears in the map. Calls with no
     * arguments produce a map whose payway is "wechatPay".
     */
    private fun getLogParams(thirdPayType: String = "wechatPay", isUnionPay: Boolean = false):HashMap<String, Any?>{
        val map = HashMap<String, Any?>()
        map["payway"] = thirdPayType
        if(isUnionPay){
            map["isUnionPay"] = isUnionPay
        }
        return map
    }

    /**
     * Starts from getLogParams() with its default arguments and adds a status. Calls with no
     * argument record STATUS_CODE_OPENAPP_ERROR (4).
     */
    private fun getPayFailLogParams(statusCode: Int = STATUS_CODE_OPENAPP_ERROR) : HashMap<String, Any?>{
        val map = getLogParams()
        map["status"] = statusCode
        return map
    }

    /**
     * Used only by the WeChat listener. A null resp stores null for errCode and errStr.
     */
    private fun getPayCallbackLogParams(resp: BaseResp?): HashMap<String, Any?>{
        val map = getPayFailLogParams()
        map["errCode"] = resp?.errCode
        map["errStr"] = resp?.errStr
        return map
    }

    /**
     * Overload chosen when the caller has string codes. The union, cmb and baidu listeners land
     * here; cmb and baidu first convert their Int codes with toString.
     */
    private fun getPayCallbackLogParam(errorCode: String?, errStr: String?): HashMap<String, Any?>{
        val map = getPayFailLogParams()
        map["errCode"] = errorCode
        map["errStr"] = errStr
        return map
    }

    /**
     * Overload chosen for Int codes, used by the QQ listener. It writes the key "code" rather than
     * "errCode".
     */
    private fun getPayCallbackLogParam(code: Int?, message: String?): HashMap<String, Any?>{
        val map = getPayFailLogParams()
        map["code"] = code
        map["errStr"] = message
        return map
    }

    /**
     * Every branch finishes the hosting activity before reporting, so the JS side is called back
     * only after that activity is gone.
     */
    private fun createWeChatPayCallback(function: String?, callback: Callback?): WeChatPayResponseListener{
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
                val errStr = resp.errStr
                val json = buildThirdPayResultJson(errCode, errStr)
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParams(resp))
                // Status comes from errCode alone. errCode 1 maps to STATUS_CODE_BACK (1), and any
                // other value, for example 0 or -2, maps to STATUS_CODE_SUCCESS (0). The raw code
                // is still available to JS in the json payload.
                val resultMap = CRNPluginManager.buildFailedMap(
                    if (errCode == 1) STATUS_CODE_BACK else STATUS_CODE_SUCCESS,
                    function,
                    ""
                )
                CRNPayUtil.invokeCallback(callback, resultMap, json)
            }
        }
    }

    private fun createAliPayCallback(function: String?, callback: Callback?): AliPayResponseListener{
        return object : AliPayResponseListener {
            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }
            override fun signatureParseError() {
                signatureError(function, callback)
            }
            /**
             * resultCode is not read. Every AliPay result reports STATUS_CODE_SUCCESS, and the
             * outcome travels only in the result map converted to JSON, or as a null payload when
             * the map is null. The trace is logged without params.
             */
            override fun onAliPayResult(resultCode: Int?, resultStr: HashMap<String, String>?) {
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", null)
                val resultMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                val json = if (resultStr != null) JSONObject(resultStr) else null
                CRNPayUtil.invokeCallback(callback, resultMap, json)
            }
        }
    }

    private fun createUnionPayCallback(function: String?, callback: Callback?): UnionPayResponseListener{
        return object : UnionPayResponseListener {
            override fun onPayResult(resultCode: String?, resultStr: String?) {
                // With org.json, putting a null value removes the key. So if resultCode is null,
                // the payload has no errCode key at all rather than an explicit null.
                val resultMap = JSONObject()
                try {
                    resultMap.put("errCode", resultCode)
                    resultMap.put("errStr", resultStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParam(resultCode, resultStr))
                // The status is SUCCESS for every reported result. JS must inspect errCode and
                // errStr in the payload to tell the real outcome.
                val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                CRNPayUtil.invokeCallback(callback, callbackMap, resultMap)
            }
            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }
            override fun signatureParseError() {
                signatureError(function, callback)
            }
        }
    }

    private fun createQQPayCallback(function: String?, callback: Callback?): QQPayResponseListener{
        return object : QQPayResponseListener {
            override fun onPayResult(code: Int?, message: String?) {
                val resultMap = JSONObject()
                try {
                    // The same null rule applies: a null code or message leaves that key out of
                    // the payload.
                    resultMap.put("code", code)
                    resultMap.put("message", message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PayLogUtil.logDevTrace("o_pay_crn_thirdpay_callback", getPayCallbackLogParam(code, message))
                val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                CRNPayUtil.invokeCallback(callback, callbackMap, resultMap)
            }
            override fun skipThirdPayFail() {
                skipThirdPayFailed(function, callback)
            }
            override fun signatureParseError() {
                signatureError(function, callback)
            }
        }
    }

    private fun createCCBPayCallback(function: String?, callback: Callback?): CCBPayResponseListener{
        return object : CCBPayResponseListener {
            /**
             * Neither argument is read. A CCB result always reports SUCCESS with no payload and no
             * callback trace, unlike the other channels.
             */
            override fun onCCBPayResult(resultCode: Int?, resultStr: String?) {
                val resultMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                CRNPayUtil.invokeCallback(callback, resultMap, null)
            }
            override fun skipThirdPayFail(activity: Activity?) {
                skipThirdPayFailed(function, callback)
            }
            override fun signatureParseError(activity: Activity?) {
                signatureError(function, callback)
            }
            /**
             * Delegates to the shared helper, which reports STATUS_CODE_BACK.
             */
            override fun thirdPayNotCallback(activity: Activity?) {
                thirdPayNotCallback(function, callback)
            }
        }
    }

    private fun createCmbPayCallback(function: String?, callback: Callback?): CmbPayResponseListener{
        return object : CmbPayResponseListener {
            override fun onCmbPayResult(resultCode: Int?, resultStr: String?) {
                val resultMap = JSONObject()
                try {
                    // Keys here are respCode and respMessage, unlike the errCode and errStr used
                    // by the union and WeChat payloads. A null value again leaves its key out.
                    resultMap.put("respCode", resultCode)
                    resultMap.put("respMessage", resultStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                // The log converts the Int code to a string so the errCode overload is used. A
                // null code stays null.
                PayLogUtil.logDevTrace(
                    "o_pay_crn_thirdpay_callback",
                    getPayCallbackLogParam(resultCode?.toString(), resultStr)
                )
                CRNPayUtil.invokeCallback(callback, callbackMap, resultMap)
            }

            override fun skipThirdPayFail(activity: Activity?) {
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError(activity: Activity?) {
                signatureError(function, callback)
            }

            override fun thirdPayNotCallback(activity: Activity?) {
                thirdPayNotCallback(function, callback)
            }

        }
    }
    private fun createBaiduPayCallback(function: String?, callback: Callback?): BaiduResponseListener{
        return object : BaiduResponseListener {
            override fun onBaiduPayResult(statusCode: Int?, payDescs: String?) {
                val resultMap = JSONObject()
                try {
                    // The fallbacks mean both keys are always present. A null status becomes -1
                    // and null descriptions become "", unlike the null-dropping payloads of the
                    // other channels.
                    resultMap.put("statusCode", statusCode ?: -1)
                    resultMap.put("payDescs", payDescs ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                PayLogUtil.logDevTrace(
                    "o_pay_crn_thirdpay_callback",
                    getPayCallbackLogParam(statusCode?.toString(), payDescs)
                )
                val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SUCCESS, function, "")
                CRNPayUtil.invokeCallback(callback, callbackMap, resultMap)
            }

            override fun skipThirdPayFail(activity: Activity?) {
                //跳转第三方失败
                skipThirdPayFailed(function, callback)
            }

            override fun signatureParseError(activity: Activity?) {
                //签名信息解析错误
                signatureError(function, callback)
            }

            override fun thirdPayNotCallback(activity: Activity?) {
                //没有回调
                thirdPayNotCallback(function, callback)
            }

        }
    }

    /**
     * Reports status 1, the same code the WeChat listener uses for errCode 1, so JS cannot tell
     * "no callback from the app" apart from a user close by status alone.
     */
    private fun thirdPayNotCallback(function: String?, callback: Callback?) {
        val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_BACK, function, "")
        CRNPayUtil.invokeCallback(callback, callbackMap, null)
    }

    /**
     * Signature failures from every channel end here with status 2 and no payload. No trace is
     * logged, unlike skipThirdPayFailed.
     */
    private fun signatureError(function: String?, callback: Callback?) {
        val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_SIGNATURE_ERROR, function, "")
        CRNPayUtil.invokeCallback(callback, callbackMap, null)
    }

    /**
     * Logs the failure trace before invoking the callback. Both the trace and the callback use
     * status 4.
     */
    private fun skipThirdPayFailed(function: String?, callback: Callback?) {
        PayLogUtil.logDevTrace("o_pay_crn_thirdpay_failed", getPayFailLogParams(STATUS_CODE_OPENAPP_ERROR))
        val callbackMap = CRNPluginManager.buildFailedMap(STATUS_CODE_OPENAPP_ERROR, function, "")
        CRNPayUtil.invokeCallback(callback, callbackMap, null)
    }

    /**
     * Shared by the WeChat listener's three branches so each closes the hosting activity the same
     * way.
     */
    private fun finishActivity(activity: CtripBaseActivity) {
        activity.finishCurrentActivity()
    }

    /**
     * Builds the WeChat payload. A null errCode or errStr omits that key, following org.json's
     * rule for null values.
     */
    private fun buildThirdPayResultJson(errCode: Int?, errStr: String?): JSONObject {
        val json = JSONObject()
        try {
            json.put("errCode", errCode)
            json.put("errStr", errStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * These values are the status codes passed to buildFailedMap throughout the class. Channel
     * listeners send 0 for any result they receive, and put the channel's own outcome in the JSON
     * payload.
     */
    companion object Obj {
        /** 成功  */
        const val STATUS_CODE_SUCCESS = 0

        /** 用户点击关闭 */
        const val STATUS_CODE_BACK = 1

        /** 签名错误 */
        const val STATUS_CODE_SIGNATURE_ERROR = 2

        /** 第三方支付类型不存在 */
        const val STATUS_CODE_PAYYTPE_ERROR = 3

        /** 第三方跳转不成功 */
        const val STATUS_CODE_OPENAPP_ERROR = 4
    }
}
