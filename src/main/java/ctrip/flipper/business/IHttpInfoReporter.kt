/*
 * Contract for a debug-tool sink: it takes request and response records, can supply a mock
 * response for a partial request, and returns the current list of network proxy rules.
 */
package ctrip.flipper.business

import ctrip.flipper.bean.NetworkProxyRules
import ctrip.flipper.format.CTNetworkReporter
import ctrip.foundation.ProguardKeep

/**
 * Both getters may return null, as their nullable return types allow.
 */
@ProguardKeep
interface IHttpInfoReporter {

    /**
     * 添加网络的请求信息
     * @param requestInfo
     */
    fun reportHttpRequest(requestInfo: CTNetworkReporter.RequestInfo)

    /**
     * 添加请求的返回信息
     * @param response
     */
    fun reportHttpResponse(response: CTNetworkReporter.ResponseInfo)
    /**
     * 添加网络请求信息(直接上报请求信息,即时上报),避免 id 相同带来的数据覆盖
     * @param requestInfo
     */
    fun reportHttpRequestImmediately(requestInfo: CTNetworkReporter.RequestInfo)

    /**
     * 获取Mock请求
     * @param request
     */
    fun getMockResponse(request: CTNetworkReporter.PartialRequestInfo): CTNetworkReporter.ResponseInfo?

    /**
     * 获取NetworkProxyRules列表
     */
    fun getNetworkProxyRuleList() : MutableList<NetworkProxyRules>?

}
