/*
 * Opens a payment either in a native cashier through Bus or in a middle-platform page through
 * CTRouter, then hands the result back to the caller's IPayCallback. doOpen stamps each request
 * with a millisecond seqID, appends it to the URL, and stores the callback under that seqID in a
 * shared concurrent map once the launch succeeds. The event-center listener, registered when the
 * object is first used, takes the callback whose seqID matches an incoming
 * "finace-pay-sendPayResult" event out of the map and calls it. Launch failures go straight to the
 * callback as JSON with a negative resultStatus.
 */
package ctrip.android.pay.business.core

import android.content.Context
import android.text.TextUtils
import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.bus.Bus
import ctrip.android.pay.business.R
import ctrip.android.pay.business.core.middlepay.MiddlePayHelp
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.business.utils.PayAppSceneUtil
import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.business.utils.PayEnterAlarmUtils
import ctrip.android.pay.foundation.http.PayHttpServerHelper
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.foundation.crouter.CTRouter
import ctrip.foundation.crouter.core.CTUriRequest
import ctrip.foundation.crouter.core.CTUriRequestParams
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

object PayProcess {
    /**
     * Pending callbacks keyed by seqID; entries are added on a successful launch and removed only
     * when a result event carrying that seqID arrives.
     */
    @Volatile
    private var mPayCallbacks: ConcurrentHashMap<String, IPayCallback>? = null

    init {
        if (mPayCallbacks == null) {
            mPayCallbacks = ConcurrentHashMap()
        }
        // Registered once, when the object is initialised; each event is handled on the UI thread.
        CtripEventCenter.getInstance().register(this, "finace-pay-sendPayResult",
            CtripEventCenter.OnInvokeResponseCallback { event, data ->
                ThreadUtils.runOnUiThread {
                    // 自建链监控
                    payFullLinkLog("o_pay_callback_result","纯中台接收RN回调", hashMapOf("data" to (data?.toString()?:"empty")))
                    // A missing seqID becomes an empty string, so no callback is called and only a
                    // warning is logged.
                    val seqID = data?.optString("seqID") ?: ""
                    if (!TextUtils.isEmpty(seqID)) {
                        // remove, not get, so each stored callback fires at most once; a repeated
                        // event with the same seqID finds nothing.
                        val callback = mPayCallbacks?.remove(seqID)
                        callback?.onCallback(data.toString())
                    }else {
                        PayLogUtil.logDevTraceWithWarn("o_pay_middlePay_result_seqID_empty", "seqID为空","P2", hashMapOf("data" to (data?.toString()?:"")))
                    }
                    // Entries left after removal belong to other seqIDs; they are only logged and
                    // stay in the map.
                    if (mPayCallbacks?.isNotEmpty() == true) {
                        val cbs = Collections.list((mPayCallbacks?.keys()))
                        PayLogUtil.logDevTraceWithWarn("o_pay_middle_result_more_cb", "seqID不一致，可能存在多个收银台","P2", hashMapOf("data" to cbs.toString()))
                    }
                    // Scene data is cleared and the page check runs whether or not a matching
                    // callback was found.
                    PayAppSceneUtil.clearData()
                    // 兜底，检查并关闭CRN页面
                    PayCommonUtil.checkCRNPageClose(seqID)
                }
            })
    }

    fun doOpen(context: Context?, url: String?, callback: IPayCallback?): Boolean {
        // On missing input the callback, if present, gets resultStatus -7 and nothing is opened.
        if (null == context || TextUtils.isEmpty(url) || callback == null) {
            PayLogUtil.logDevTraceWithWarn("o_pay_dopay_param_null", "middlePay必传参数为空","P1", hashMapOf("contextIsNull" to (context == null), "url" to (url?:""), "callbackIsNull" to (callback == null)))
            callback?.onCallback(openMiddlePayFailResult())
            return false
        }
        // Two calls in the same millisecond get the same seqID, and the later put replaces the
        // earlier callback.
        val seqID = System.currentTimeMillis().toString()
        val _url = PayCheckUtil.urlAppendParam(url, "seqID=$seqID")
        // 是否走原生收银台
        if (callNativePay(context, _url, callback)) {
            // The native path stores the callback too, so a later result event for this seqID can
            // still reach it.
            mPayCallbacks?.put(seqID, callback)
            return true
        }
        // 日志治理
        PayEnterAlarmUtils.enterPayForScheme(_url)
        // Three handlers: a plain router open, a preload open that carries an instance key, and a
        // network-error path. The method returns whatever startMiddlePay reports.
        val isSuccess = MiddlePayHelp().startMiddlePay(context, _url, false,{ link, mContext ->
            val url = buildPayLink(ViewUtil.checkString(link), seqID)
            val openUri = CTRouter.openUri(mContext, url)
            payFullLinkLog("o_pay_native_open_crn","纯中台开始加载RN", hashMapOf("result" to openUri, "url" to url))
            if (openUri) {
                // The callback is stored only when the router opened the page; on failure it is
                // called with a fail result instead.
                mPayCallbacks?.put(seqID, callback)
            } else{
                PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败","P1")
                callback.onCallback(openMiddlePayFailResult())
            }
        },{ link, preLoadkey, mContext ->
            val url = buildPayLink(ViewUtil.checkString(link), seqID,preLoadkey)
            val openUri = openUri(mContext, url, preLoadkey)
            payFullLinkLog("o_pay_native_open_crn","纯中台开始加载RN_V2", hashMapOf("result" to openUri, "url" to url))
            if (openUri) {
                mPayCallbacks?.put(seqID, callback)
            } else{
                PayLogUtil.logDevTraceWithWarn("o_pay_open_middlePay_fail", "中台支付scheme跳转失败V2","P1")
                callback.onCallback(openMiddlePayFailResult())
            }
        }, {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_request_network_error))
            // Network errors report -2 instead of the default -7, so callers can tell them apart.
            callback.onCallback(openMiddlePayFailResult(-2))
        })
        return isSuccess
    }


    private fun callNativePay(context: Context, url: String?, callback: IPayCallback): Boolean {
        // The URL is matched by substring and "/pay_ordinary" is checked first, so a URL
        // containing both paths goes to the ordinary pay action.
        val action = if (url?.contains("/pay_ordinary") == true) {
            "payment/callOrdinaryPay"
        } else if (url?.contains("/pay_fast") == true) {
            "payment/callFastPay"
        } else {
            ""
        }
        if (TextUtils.isEmpty(action)) {
            return false
        }
        Bus.callData(context, action, PayCommonUtil.schemeFormatJsonString(url), callback)
        return true
    }

    /**
     * With the default argument the result is {"resultStatus":-7}.
     */
    fun openMiddlePayFailResult(resultStatus: Int = -7): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("resultStatus", resultStatus)
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_middle_pay_result_exception")
        }
        return jsonObject.toString()
    }

    /**
     * 改写支付原生跳转url
     */
    private fun buildPayLink(payLink: String, seqID: String?, instanceKey: String? = null): String {
        // Each parameter is appended only if its name is missing. For seqID "123" and key "k" on a
        // bare link, seqID=123, preLoadKey=k and pageTraceId are all added, while a link that
        // already holds seqID= keeps its own value.
        var url = payLink
        if (!url.contains("seqID=")) {
            url = PayCheckUtil.urlAppendParam(url, "seqID=$seqID")
        }
        // preLoadKey is skipped when instanceKey is null or empty, which is always the case for
        // the plain router path.
        if (!url.contains("preLoadKey=") && !TextUtils.isEmpty(instanceKey)) {
            url = PayCheckUtil.urlAppendParam(url, "preLoadKey=$instanceKey")
        }
        if (!url.contains("pageTraceId=")) {
            url = PayCheckUtil.urlAppendParam(url, "pageTraceId=" + PayHttpServerHelper.getPageTraceId())
        }
        return url
    }

    /**
     * Unlike the plain CTRouter.openUri(context, url) call, this puts instanceKey into the request
     * params.
     */
    fun openUri(context: Context?, url: String?, instanceKey: String?): Boolean {
        val params = CTUriRequestParams().also {
            it.instanceKey = instanceKey
        }
        return CTRouter.openUri(
            CTUriRequest.Builder().context(context)
                .url(url).params(params).build()
        )
    }
}
