/*
 * Sends payment service requests through CTHTTPClient and routes the outcome back to callers.
 * sendRequest fills the common request head, resolves the URL, builds the body (wrapped in a
 * payload envelope for adapter requests), and applies timeout, retry, header and extension
 * settings. It then shows a loading indicator, registers the request in serverMap under a tag, and
 * sends it. The response path unwraps adapter payloads and logs the result, or normalizes the
 * error. It then calls the optional sub callback on an IO thread before the main callback.
 * cancelRequest and removeCallBackedSession share serverMap, and haveTicket changes how every
 * later request is built.
 */
package ctrip.android.pay.foundation.http

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.env.Env
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.model.PayHttpBaseAdapterResponse
import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.android.pay.foundation.http.model.RequestHead
import ctrip.android.pay.foundation.http.model.ResponseHead
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.payFullLinkLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayMobileConfigV2
import ctrip.android.pay.foundation.util.PayNetUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.common.view.dialog.CtripDialogExchangeModel
import ctrip.common.view.dialog.CtripDialogType
import ctrip.common.view.dialog.CtripProcessDialogFragmentV2
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.io.Serializable
import java.lang.ref.WeakReference
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject

/**
 * Singleton, so serverMap and haveTicket are process-wide state shared by every caller of
 * sendRequest and cancelRequest.
 */
object PayNetworkClient {

    /**
     * Prefix for the local file log lines that are written only outside the production
     * environment.
     */
    private const val PAY_LOG_TAG = "PAY_LOG_TAG |"

    /**
     * One entry of serverMap. cancelCallBackHolder keeps a strong reference to the same callback
     * that cancelCallBack wraps weakly, so the weak reference read by cancelRequest stays filled
     * while the entry is in the map.
     */
    private data class PayHttpServer(
        val request: PayCTHttpRequest,
        val cancelCallBack: WeakReference<ResultCallback<Void, Void>>,
        val cancelCallBackHolder: ResultCallback<Void, Void>? = null,
    )

    /**
     * Read when each request is built, so calling setHaveTicket changes only requests sent
     * afterwards.
     */
    private var haveTicket = false
    /**
     * Keyed by request tag, and a null tag is stored under "". A second request with the same tag
     * overwrites the earlier entry unless mCancelSameServer made sendRequest cancel it first.
     */
    private val serverMap: HashMap<String, PayHttpServer> = HashMap()



    /**
     * Generic T is applied by unchecked casts of the deserialized response. mainCallback receives
     * the final result, and subCallback (when given) runs first on an IO thread before
     * mainCallback is posted to the UI thread.
     */
    fun <T : PayHttpBaseResponse> sendRequest(
        request: PayRequest?,
        mainCallback: PayHttpCallback<T>? = null,
        subCallback: PayHttpCallback<T>? = null
    ) {


        // Returning here invokes no callback at all, so a caller whose request has no body gets
        // neither success nor failure.
        if (request?.real()?.mBodyData == null) {
            PayLogUtil.payLogDevTrace("o_pay_http_server_request_null")
            return
        }
        // The tag is the explicit mTag when it is non-blank. Otherwise it is the simple class name
        // of the body of mPayRequest (not of this request's own body), or null when that chain is
        // missing. Example: blank mTag and a nested body of class OrderQuery give tag
        // "OrderQuery".
        val requestTag: String? = if (!request.real()?.mTag.isNullOrBlank()) {
            request.real()?.mTag
        } else {
            request.real()?.mPayRequest?.real()?.mBodyData?.javaClass?.simpleName
        }

        // The head is filled in place before buildRequestBody runs, so the serialized body already
        // carries the populated head.
        if (request.real()?.mBodyData is PayHttpBaseRequest) {
            buildBaseHead(request.real()?.mBodyData as? PayHttpBaseRequest)
        }

        // Cancels an earlier request with the same tag before the new entry is stored. That fires
        // the earlier request's cancel callback and dismisses its loading.
        if (request.real()?.mCancelSameServer == true) {
            cancelRequest(requestTag)
        }

        val serviceCode: String? = request.real()?.serviceCode
        // The URL comes from the request's own generator for this serviceCode. A blank result
        // returns without any callback, after the head was already filled and any same-tag request
        // already cancelled.
        val httpUrl: String? = request.real()?.payUrlGenerator?.generate(serviceCode)
        if (httpUrl.isNullOrBlank()) {
            return
        }
        // responseClass tells the HTTP client which class to deserialize into; onResponse later
        // treats that bean as a PayHttpBaseResponse.
        val cthttpRequest: PayCTHttpRequest = PayCTHttpRequest(
            requestTag,
            httpUrl,
            buildRequestBody(request),
            request.real()?.responseClass as? Class<*>
        )

        // A non-zero request timeout is applied here. With mTimeOut of 0 the retry policy's
        // timeOutMs may be used instead further down.
        if (request.real()?.mTimeOut != 0L) {
            request.real()?.mTimeOut?.let {
                cthttpRequest.timeout(it)
            }
        }
        cthttpRequest.setSendImmediately(true)

        //设置重试相关参数
        val retryConfig = CTHTTPClient.RetryConfig()

        // Without a payRetryPolicy the RetryConfig keeps its defaults, but it is still attached to
        // the request.
        val payRetryPolicy = request.real()?.payRetryPolicy
        payRetryPolicy?.let {
            retryConfig.maxRetryCount = it.maxRetryCount
        }

        payRetryPolicy?.let {
            retryConfig.increaseTimeOut = it.increaseTimeOutMillis
        }
        cthttpRequest.retryConfig(retryConfig)

        // The retry policy's timeout applies only when the request set none of its own.
        payRetryPolicy?.takeIf { request.real()?.mTimeOut == 0L }?.let {
            cthttpRequest.timeout(it.timeOutMs)
        }
        // The media type declares JSON, matching both the adapter envelope and a plain body object
        // serialized by the client.
        cthttpRequest.mediaType(("application/json; charset=utf-8").toMediaTypeOrNull())


        // Custom headers are passed through as given.
        request.real()?.customHttpHeaders?.let {
            cthttpRequest.httpHeaders(it)
        }

        // With haveTicket set, every request carries a single SOA extension named
        // "amp-product-type" with value "pay".
        if (haveTicket) {
            val baseExtension = CTHTTPRequest.SOAExtension()
            baseExtension.name = "amp-product-type"
            baseExtension.value = "pay"
            cthttpRequest.setSOAExtensions(arrayListOf(baseExtension))
        }

        // This call may also attach a default PayLoading to the request as a side effect, which
        // the cancel callback below reads.
        val payLoadingListener = getPayLoadingListener(request)

        // 内部回调，取消请求时关闭loading
        val cancelCallBack: ResultCallback<Void, Void> =
            object : ResultCallback<Void, Void> {
                // Runs only when cancelRequest finds this tag. It hides the loading and notifies
                // the request's cancelListener on the UI thread, and returns null because
                // ResultCallback requires a return value.
                override fun onResult(result: Result<Void>?): Void? {
                    ThreadUtils.runOnUiThread {
                        payLoadingListener?.dismissProgress()
                        request.real()?.mPayLoading?.cancelListener?.cancelProgress()
                    }
                    return null
                }
            }

        //外部调回调

        val fakeMainThreadCallBack = object : PayHttpCallback<T> {
            val startTime: Long = System.currentTimeMillis()
            // The map entry is removed before dismissing the loading, so a later cancelRequest
            // with this tag is a no-op. mainCallback runs last, on whatever thread calls this
            // method.
            override fun onSucceed(responseModel: T?) {
                removeCallBackedSession(requestTag)
                payLoadingListener?.dismissProgress()
                mainCallback?.onSucceed(responseModel)
            }

            // Mirrors onSucceed. The error is passed through as it stands and may be null when a
            // callback threw.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                removeCallBackedSession(requestTag)
                payLoadingListener?.dismissProgress()
                mainCallback?.onFailed(error)
            }
        }

        // The entry is stored before sending, so cancelRequest can reach the request while it is
        // still in flight.
        serverMap[requestTag ?: ""] = PayHttpServer(
            request = cthttpRequest,
            cancelCallBack = WeakReference(cancelCallBack),
            cancelCallBackHolder = cancelCallBack,
        )

        // showProgress is always posted to the UI thread, whereas dismissProgress runs on the
        // thread that delivers the result.
        ThreadUtils.runOnUiThread {
            payLoadingListener?.showProgress()
        }
        // Shared trace fields. onError adds code, message and detailMessage to this same map
        // before using it.
        val map = mutableMapOf("serviceCode" to request.real()?.serviceCode,"tag" to requestTag,"extendKey" to if(PayMobileConfigV2.isUseRestapi) "1" else "0")
        payFullLinkLog("o_pay_service_begin", "开始服务请求", hashMapOf("serviceCode" to  (request.real()?.serviceCode
                ?: ""), "extendKey" to (if (PayMobileConfigV2.isUseRestapi) "1" else "0")))

        // Reset right before sending, so the logged cost covers network time and excludes request
        // setup.
        var startTime = System.currentTimeMillis();
        cthttpRequest.sendRequest(object : CTHTTPCallback<Any> {

            // Response path: convert the bean, unwrap the adapter payload if needed, log, then
            // dispatch to the callbacks.
            override fun onResponse(httpResponse: CTHTTPResponse<Any>?) {
                if (!Env.isProductEnv()) {//非生产环境写本地log
                    PayFileLogUtil.payFileWritePaymentLog(PAY_LOG_TAG + if (httpResponse?.responseBean as PayHttpBaseResponse? == null) "RESPONSE TYPE IS ERROR" else "RESPONSE NORMAL")
                }
                var payResponse: PayHttpBaseResponse? =
                    httpResponse?.responseBean as PayHttpBaseResponse?
                val originData = httpResponse?.originData
                // The raw bytes are attached to the response so the UI test message below and
                // later consumers can read the original body.
                if (originData != null && payResponse != null) {
                    payResponse?.originData = originData
                }

                // A missing or mistyped bean becomes a synthetic error with statusCode -1. onError
                // skips the weak-network message rewrite for -1, so the callback gets an error
                // whose exception is null.
                if (payResponse == null) {
                    PayLogUtil.logDevTrace("o_pay_http_server_response_type_error", map)
                    val error = CTHTTPError<CTHTTPRequest<Any>>()
                    error.statusCode = -1
                    onError(error)
                    return
                }

                // Adapter responses carry the real response as a payload string, which is parsed
                // with fastjson into responseClass. The head code is taken from rc, except that rc
                // 0 becomes 100000. Example: rc 0 gives code 100000, rc 5 gives 5, a null rc gives
                // null. The message is always rmsg. A payload that parses to null leaves
                // payResponse null, and the success path still runs.
                if (request.real()?.isNeedAdapter == true && payResponse is PayHttpBaseAdapterResponse) {
                    try {
                        //适配
                        val adapterResponse = payResponse as PayHttpBaseAdapterResponse
                        payResponse = JSON.parseObject(
                            adapterResponse.payload,
                            request.real()?.responseClass as? Class<*>
                        ) as? PayHttpBaseResponse
                        if (payResponse != null) {
                            if ((payResponse as PayHttpBaseResponse).head == null) {
                                (payResponse as PayHttpBaseResponse).head = ResponseHead()
                            }
                            (payResponse as PayHttpBaseResponse).head.code = if (adapterResponse.rc == null || adapterResponse.rc != 0) adapterResponse.rc else 100000
                            (payResponse as PayHttpBaseResponse).head.message = adapterResponse.rmsg
                        }
                    } catch (e: Exception) {
                        // Any parse failure is reported like a missing bean, as an error with
                        // statusCode -1.
                        PayLogUtil.payLogDevTrace("o_pay_http_adapter_fail", e?.message.toString())
                        val error = CTHTTPError<CTHTTPRequest<Any>>()
                        error.statusCode = -1
                        onError(error)
                        return
                    }
                }

                var rootMessageIdMes: String = ""
                try {
                    // The RootMessageId extension is matched in either of the two spellings shown.
                    // Any failure during the lookup leaves the value empty and is ignored.
                    rootMessageIdMes = ViewUtil.checkString(payResponse?.responseStatus?.extension?.firstOrNull { it.id =="RootMessageId" ||  it.id =="rootmessageid" }?.Value)
                } catch (e: Exception) {
                }

                val cost = System.currentTimeMillis() - startTime
                payFullLinkLog("o_pay_service_success", "服务请求结束", hashMapOf(
                    "serviceCode" to (request.real()?.serviceCode ?: ""),
                    "rc" to (payResponse?.head?.code?.toString() ?: ""),
                    "extendKey" to (payResponse?.head?.message ?: ""),
                    "cost" to cost,
                    "extend" to (if (PayMobileConfigV2.isUseRestapi) "1" else "0"),
                    "rootMessageIdMes" to rootMessageIdMes
                ))

                // Raw body bytes are decoded with the platform default charset. A missing
                // originData sends an empty string.
                PayNetUtil.sendUITestMessage(
                    request.real()?.serviceCode,
                    String(payResponse?.originData ?: ByteArray(0))
                )

                // Without a subCallback, the main callback runs directly on the current thread.
                // With one, subCallback runs on an IO thread first and the main callback is posted
                // to the UI thread afterwards, so it sees anything subCallback changed on the
                // model.
                try {
                    if (subCallback == null) {
                        fakeMainThreadCallBack.onSucceed(payResponse as? T)
                        return
                    }
                    ThreadUtils.runOnIOThread {
                        subCallback.onSucceed(payResponse as? T)
                        ThreadUtils.runOnUiThread {
                            fakeMainThreadCallBack.onSucceed(payResponse as? T)
                        }
                    }
                } catch (error: Throwable) {
                    // If a callback throws, the failure path runs with a null error. A
                    // mainCallback that threw inside onSucceed can therefore also receive
                    // onFailed.
                    PayLogUtil.logExceptionWithDevTrace(error, "o_pay_http_callback_error")
                    fakeMainThreadCallBack.onFailed(null)
                }
            }

            override fun onError(error: CTHTTPError<*>?) {
                // Missing status or exception values are recorded as empty strings.
                map["code"] = error?.statusCode?.toString() ?: ""
                map["message"] = error?.exception?.errorCode?.toString() ?: ""
                map["detailMessage"] = error?.exception?.message ?: ""

                val cost = System.currentTimeMillis() - startTime
                payFullLinkLog("o_pay_service_fail", "服务请求失败", hashMapOf(
                    "serviceCode" to (request.real()?.serviceCode ?: ""),
                    "rc" to (if(error?.exception != null) error?.exception?.errorCode else ""),
                    "extendKey" to (error?.exception?.message ?: ""),
                    "cost" to cost,
                    "extend" to (if (PayMobileConfigV2.isUseRestapi) "1" else "0"))
                )

                if (!Env.isProductEnv()) {//非生产环境写本地log
                    PayFileLogUtil.payFileWritePaymentLog(PAY_LOG_TAG + "RESPONSE ERROR")
                }
                // Every error except the synthetic -1 gets the user-facing weak-network text, with
                // the exception's code in brackets (default -3). Example: errorCode -105 yields
                // text ending "(-105)" and keeps code -105. A null exception is replaced by code
                // -3. When error itself is null, the safe-call assignments do nothing.
                if(error == null || error.statusCode != -1) {
                    //弱网错误码
                    val errorDes: String =
                        "网络不给力，请重试(${error?.exception?.errorCode ?: -3})"
                    if (error?.exception == null) {
                        PayLogUtil.logDevTrace("o_pay_http_server_exception_null", map)
                        error?.exception = CTHTTPException(-3, errorDes, Throwable())
                    } else {
                        error?.exception = CTHTTPException(
                            error?.exception?.errorCode ?: -3,
                            errorDes,
                            error?.exception?.cause
                        )
                    }
                }
                // For these two codes, a monitor error is also sent, built from the current
                // payOrderCommModel. Missing merchantId, requestId or orderId are sent as empty
                // strings.
                val errorCode = error?.exception?.errorCode
                if (errorCode == -105 || errorCode == -106) { //反序列化错误
                    PayLogUtil.payLogDevTrace("o_pay_serialize_failed",
                        "serviceCode:${error?.exception?.errorCode}"
                    )
                    PayFoundationSOTPClient.sendMonitorErrorLogService(
                        PayFoundationSOTPClient.buildPayMonitorErrorModel(
                            0,
                            CtripPaySOTPClient.payOrderCommModel?.merchantId ?: "",
                            CtripPaySOTPClient.payOrderCommModel?.requestId ?: "",
                            CtripPaySOTPClient.payOrderCommModel?.orderId?.toString() ?: "",
                            PayMonitorError.SERIALIZE_RESPONSE_ERROR,
                            "",
                            "",
                            ClientID.getClientID(),
                            "",
                            2
                        )
                    )
                }
                // Same dispatch rules as the success path: subCallback on an IO thread first, then
                // the main callback on the UI thread.
                try {
                    @Suppress("UNCHECKED_CAST")
                    val payError = error as CTHTTPError<out CTHTTPRequest<*>>?
                    if (subCallback == null) {
                        fakeMainThreadCallBack.onFailed(payError)
                        return
                    }
                    ThreadUtils.runOnIOThread {
                        subCallback.onFailed(payError)
                        ThreadUtils.runOnUiThread {
                            fakeMainThreadCallBack.onFailed(payError)
                        }
                    }
                } catch (error: Throwable) {
                    // Any callback failure is logged and turned into onFailed(null).
                    PayLogUtil.logExceptionWithDevTrace(error, "o_pay_http_callback_error")
                    fakeMainThreadCallBack.onFailed(null)
                }
            }
        })
    }

    /**
     * Blank or unknown tags are ignored. For a known tag, the client request is cancelled and the
     * entry removed before the stored cancel callback runs, so the callback never sees its own
     * entry.
     */
    fun cancelRequest(tag: String?) {
        if (tag.isNullOrBlank()) {
            return
        }
        if (serverMap.containsKey(tag)) {
            CTHTTPClient.getInstance().cancelRequest(tag)
            val server: PayHttpServer? = serverMap.remove(tag)
            PayLogUtil.payLogDevTrace("o_pay_http_server_cancel", "requestTag=$tag")
            server?.let {
                val cancelResultCallback: ResultCallback<Void, Void>? = it.cancelCallBack.get()
                cancelResultCallback?.onResult(null)
            }
            return
        }
    }

    /**
     * Returns null unless mNeedLoading is set. A missing PayLoading is created first. A
     * caller-supplied loadingListener takes precedence. Otherwise loadingStyle 4 and 3 use
     * PayUiUtil listeners, and any other style uses the built-in dialog listener below.
     */
    private fun getPayLoadingListener(request: PayRequest?): LoadingProgressListener? {
        if (request != null && request.real()?.mNeedLoading == true && request.real()?.mPayLoading == null) {
            request.setPayLoading(PayRequest.PayLoading())
        }
        if (request != null && request.real()?.mNeedLoading == true && request.real()?.mPayLoading != null) {
            val listener = request.real()?.mPayLoading?.loadingListener
            val ret =  if (listener != null) {
                listener
            } else {
                val fragmentManager = request.real()?.mPayLoading?.fragmentManager
                val loadingTag = request.real()?.mPayLoading?.loadingTag ?: ""
                val loadingStyle = request.real()?.mPayLoading?.loadingStyle
                if(loadingStyle == 4){
                    //trip样式loading
                    PayUiUtil.getTripPayLoadingListener(fragmentManager)
                } else if (loadingStyle == 3) {
                    //带自定义文本的loading
                    PayUiUtil.getCustomPayLoadingListener(
                        fragmentManager,
                        request.real()?.mPayLoading?.loadingText
                    )
                } else {
                    //loading默认样式
                    object : LoadingProgressListener {
                        // 是否已展示loading
                        var showedProgress = false
                        // 是否已移除loading
                        var dissmissedProgress = false

                        /**
                         * Removes by loadingTag, so it finds only the fragment that showProgress
                         * added under the same tag. An unset tag falls back to "" for both. A null
                         * or destroyed fragment manager makes this a no-op.
                         */
                        override fun dismissProgress() {
                            if (fragmentManager == null
                                || fragmentManager!!.isDestroyed
                            ) {
                                return
                            }
                            dissmissedProgress = true
                            try {
                                CtripFragmentExchangeController.removeFragment(
                                    fragmentManager,
                                    loadingTag
                                )
                            } catch (e: Exception) {
                                PayLogUtil.logExceptionWithDevTrace(
                                    e,
                                    "o_pay_http_server_loading_remove_failed"
                                )
                            }
                        }
                        /**
                         * Adds a progress dialog fragment under loadingTag, unless there is no
                         * fragment manager or it is already destroyed.
                         */
                        override fun showProgress() {
                            if (fragmentManager == null
                                || fragmentManager!!.isDestroyed
                            ) {
                                return
                            }
                            showedProgress = true
                            val args = Bundle()
                            // The dialog cannot be cancelled by the business layer or with back,
                            // so it closes only through dismissProgress. The dialog text defaults
                            // to empty.
                            val model =
                                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(
                                    CtripDialogType.PROGRESS,
                                    ""
                                )
                                    .setBussinessCancleable(false)
                                    .setDialogContext(request.real()?.mPayLoading?.loadingText ?: "")
                            model.setBackable(false)
                            // The model reaches the dialog fragment through its arguments Bundle,
                            // under the key the fragment reads.
                            args.putSerializable(
                                "CtripHDBaseDialogFragment",
                                model as Serializable
                            )
                            val ctripProcessDialogFragmentV2D =
                                CtripProcessDialogFragmentV2.getInstance(args)
                            try {
                                fragmentManager?.let {
                                    it.beginTransaction()?.let { transation ->
                                        transation.add(
                                            ctripProcessDialogFragmentV2D,
                                            loadingTag
                                        )
                                        // commitAllowingStateLoss allows adding the fragment even
                                        // after the host saved its state.
                                        // executePendingTransactions then applies the add at once,
                                        // so a dismiss that follows right away can find the
                                        // fragment by tag.
                                        transation.commitAllowingStateLoss()
                                    }
                                }
                                fragmentManager?.executePendingTransactions()
                            } catch (e: Exception) {
                                PayLogUtil.logExceptionWithDevTrace(
                                    e,
                                    "o_pay_http_server_loading_show_failed"
                                )
                            }
                        }
                    }
                }
            }
            return ret
        }
        return null
    }


    /**
     * Fills the common head in place on every call, overwriting the listed fields and merging into
     * any existing extend JSON. A null request is ignored, and a missing head is created.
     */
    private fun buildBaseHead(request: PayHttpBaseRequest?) {

        if (request == null) {
            return
        }
        if (request.requestHead == null) {
            request.requestHead = RequestHead()
        }

        request.requestHead ?: return@buildBaseHead

        request.requestHead.locale = FoundationLibConfig.getBaseInfoProvider()?.locale

        request.requestHead.platform = "android"

        // Inside the app flagged by isCtripAPP, the version comes from the app's inner version
        // code. Otherwise it is the SDK's own INNER_VERSION.
        request.requestHead.version = if (CtripPayInit.isCtripAPP) AppInfoConfig.getAppInnerVersionCode() else CtripPayInit.INNER_VERSION

        request.requestHead.paySdkVersion = CtripPayInit.INNER_SDK_VERSION

        request.requestHead.applicationId = "B000001"

        request.requestHead.appId = AppInfoConfig.getAppId()

        //nonce 10位随机字符串+时间戳
        request.requestHead.nonce =
            PayCommonUtil.getRandomNickname(10) + System.currentTimeMillis()

        // clientId, keyGuid and fingerPrintType below are written onto whatever object
        // PayHttpServerHelper.deviceInfo returns.
        request.requestHead.deviceInfo = PayHttpServerHelper.deviceInfo

        request.requestHead.deviceInfo.clientId = AppInfoConfig.getClientId()

        // An empty clientId, or one containing the zero run, only raises a warning trace. The
        // request still goes out with that value.
        if (TextUtils.isEmpty(request.requestHead.deviceInfo.clientId)
            || request.requestHead.deviceInfo.clientId?.contains("00000000000000000000") == true

        ) {
            val clientId = request.requestHead.deviceInfo.clientId ?: ""
            PayLogUtil.logDevTraceWithWarn(
                "o_pay_get_clientId_abnormal",
                "调用基础API获取ClientId异常",
                "P2",
                hashMapOf("clientId" to clientId)
            )
        }

        request.requestHead.deviceInfo.keyGuid = PayHttpServerHelper.getKeyGUID() ?: ""

        // fingerPrintType is only ever set to "0" here. On devices without support, the field
        // keeps whatever value deviceInfo already held.
        if (PayHttpServerHelper.isDeviceSupportFinger) {
            request.requestHead.deviceInfo.fingerPrintType = "0"
        }

        try {
            // Existing extend JSON is kept and extended. Example: extend {"a":1} becomes
            // {"a":1,"pageTraceId":…,…}. Invalid JSON throws, the catch logs it, and extend stays
            // unchanged with none of the keys added.
            val extendJson =
                if (TextUtils.isEmpty(request.requestHead.extend)) JSONObject() else JSONObject(
                    request.requestHead.extend
                )
            // payuid is added only outside the isCtripAPP app.
            if(!CtripPayInit.isCtripAPP) {
                extendJson.put("payuid", AppInfoConfig.getUserId())
            }
            extendJson.put("pageTraceId", PayHttpServerHelper.pageTraceId)
            extendJson.put("paymentTraceId", PayHttpServerHelper.paymentTraceId)
            extendJson.put("pkgId", PayCommonUtil.getPaymentPkgId())
            extendJson.put("rnversion", PayCommonUtil.getRNVersion())
            extendJson.put("appcode", PayCommonUtil.getAppCode())
            request.requestHead.extend = extendJson.toString()
        } catch (e: Exception) {
            PayLogUtil.payLogDevTrace("o_pay_build_extend_error")
        }
        // uid is set even when building extend failed.
        request.requestHead.uid = AppInfoConfig.getUserId()
        request.requestHead.sysCode = "32" //android是32
    }

    /**
     * 对于需要适配的请求，将请求体包装为payload和requestHead<br/>
     */
    private fun buildRequestBody(request: PayRequest?): Any? {
        // Adapter requests are sent as an envelope whose payload is the body serialized to a
        // string with fastjson. requestHead is also a JSON string, not a nested object. Example
        // shape:
        // {"payload":"{…}","requestHead":"{\"serviceCode\":…,\"loginType\":\"CTRIP\",\"key\":…}"}.
        // loginType is "ZHIXING" only when isZXAPP is set.
        if (request != null && request.real()?.isNeedAdapter == true) {
            val orderJSONObject = JSONObject()
            orderJSONObject.put("payload", com.alibaba.fastjson.JSONObject.toJSONString(request.real()?.mBodyData))
            val requestHead = JSONObject()
            requestHead.put("serviceCode", request.real()?.serviceNumCode)
            requestHead.put("loginType", if (CtripPayInit.isZXAPP) "ZHIXING" else "CTRIP")
            requestHead.put("key", "200340")

            orderJSONObject.put("requestHead", requestHead.toString())
            return orderJSONObject
        }

        // Non-adapter requests send the body object unchanged, and the HTTP client serializes it.
        return request?.real()?.mBodyData
    }

    /**
     * Called from both success and failure before the main callback. A null tag looks up the null
     * key, so an entry that was stored under "" for a null tag stays until another request
     * overwrites it.
     */
    internal fun removeCallBackedSession(tag: String?) {
        if (serverMap.containsKey(tag)) {
            serverMap.remove(tag ?: "")
        }
    }

    /**
     * Reflects the latest setHaveTicket value, which sendRequest reads when building each request.
     */
    fun isHaveTicket(): Boolean {
        return haveTicket
    }

    fun setHaveTicket(haveTicket: Boolean) {
        this.haveTicket = haveTicket
    }
}
