/*
 * Holds HTTP and SOTP requests that the Flipper reporter's proxy rules mark for interception, and
 * later completes them with the result the proxy sends back. needInterceptRequest and
 * getNetworkProxyRule match a URL against those rules by substring. addInterceptRequest parks a
 * request and its callback under a request id. proxyCallback finds the request by that id, removes
 * it, and passes the result into CTHTTPClient's success or failure path. All of these methods run
 * on the one shared instance's lock.
 */
package ctrip.android.httpv2.triptools

import android.util.Base64

import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPClient
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.httpv2.CTHTTPResponse
import ctrip.flipper.bean.NetworkProxyRule
import ctrip.flipper.bean.NetworkProxyRuleType
import ctrip.flipper.bean.NetworkResponseResult
import ctrip.flipper.business.FlipperBusinessUtil
import ctrip.foundation.ProguardKeep

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

@ProguardKeep
class NetworkProxyManager {

    /**
     * Requests waiting for a proxy result. An entry leaves only through proxyCallback, so a
     * request whose result never arrives stays here.
     */
    private val interceptNetworkRequestList = CopyOnWriteArrayList<NetworkRequestBaseInfo>()

    companion object {
        @JvmStatic
        fun getInstance(): NetworkProxyManager {
            // The Holder object is created the first time getInstance reads it, which gives every
            // caller the same instance.
            return Holder.instance
        }
    }

    private object Holder {
        val instance = NetworkProxyManager()
    }

    /**
     * 判断请求是否需要走协议穿透
     */
    @Synchronized
    fun needInterceptRequest(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val reporter = FlipperBusinessUtil.initHttpInfoReporter() ?: return false
        val ruleList = reporter.getNetworkProxyRuleList()
        if (ruleList.isNullOrEmpty()) {
            return false
        }
        return ruleList.any {
            url.contains(it.url)
        }
    }

    /**
     * 获取有ruleId的协议穿透Rule规则
     */
    @Synchronized
    fun getNetworkProxyRule(url: String?): NetworkProxyRule? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val reporter = FlipperBusinessUtil.initHttpInfoReporter() ?: return null
        val ruleListAll = reporter.getNetworkProxyRuleList()
        if (ruleListAll.isNullOrEmpty()) {
            return null
        }
        // Only the first matching entry is checked, even if a later entry also matches. Inside it,
        // the first sub-rule whose type maps to anything other than TYPE_NO_PROXY is returned.
        val ruleList = ruleListAll.firstOrNull {
            url.contains(it.url)
        }?.rule ?: return null
        for (rule in ruleList) {
            if (NetworkProxyRuleType.generateNetworkProxyRuleType(rule.type) != NetworkProxyRuleType.TYPE_NO_PROXY) {
                return rule
            }
        }
        return null
    }

    /**
     * 添加拦截请求
     */
    @Synchronized
    fun <T, M> addInterceptRequest(
        requestId: String?,
        type: String?,
        url: String?,
        request: CTHTTPRequest<T>?,
        callBack: CTHTTPCallback<M>?,
        requestDetail: CTHTTPClient.RequestDetail?
    ) {
        // A request with no id or no url is not recorded, so a later proxyCallback for it finds
        // nothing and returns.
        if (requestId.isNullOrEmpty() || url.isNullOrEmpty()) {
            return
        }
        interceptNetworkRequestList.add(
            NetworkRequestBaseInfo(
                requestId,
                type,
                url,
                request,
                callBack,
                requestDetail
            )
        )
    }

    /**
     * 回调拦截网络请求
     */
    @Throws(Throwable::class)
    @Synchronized
    fun proxyCallback(requestId: String?, status: String?, resultData: NetworkResponseResult?) {
        if (resultData == null) {
            return
        }
        if (requestId.isNullOrEmpty() || status.isNullOrEmpty()) {
            return
        }
        // An unknown id returns here. A repeated callback for the same id also ends here, because
        // the first callback already removed the entry.
        val interceptRequest = interceptNetworkRequestList.firstOrNull {
            it.requestId == requestId
        } ?: return
        // The entry is removed before dispatch, so each parked request is completed at most once,
        // even if parsing below throws.
        interceptNetworkRequestList.remove(interceptRequest)
        // Success means status 200 for HTTP or 0 for SOTP. Any other pairing, including an
        // unrecognised type, goes to the failure callback with the proxy's status code.
        if (("HTTP" == interceptRequest.type && 200 == resultData.statusCode)
            || ("SOTP" == interceptRequest.type && resultData.statusCode == 0)
        ) {
            val headers: Map<String, String?> = resultData.headers
            val body = resultData.body
            // The body is Base64-decoded with NO_WRAP. If the body is not valid Base64,
            // Base64.decode throws IllegalArgumentException, which leaves this method.
            val response: CTHTTPResponse<*> = CTHTTPClient.getInstance()
                .parseResponse(
                    interceptRequest.requestDetail,
                    headers,
                    true,
                    resultData.statusCode,
                    null,
                    Base64.decode(body, Base64.NO_WRAP)
                )
            CTHTTPClient.getInstance()
                .invokeSuccessCallback(
                    interceptRequest.requestDetail,
                    interceptRequest.callback,
                    interceptRequest.request,
                    response
                )
        } else {
            CTHTTPClient.getInstance()
                .invokeFailedCallback(
                    interceptRequest.requestDetail,
                    interceptRequest.callback,
                    null,
                    resultData.statusCode
                )
        }
    }
}
