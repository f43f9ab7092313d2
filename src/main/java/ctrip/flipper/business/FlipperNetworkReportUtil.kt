/*
 * Builds request and response records from raw network data and sends them to two places. The
 * in-app console gets them through DevClientManager when the console switch is on, and the
 * debug-tool reporter gets them when one is available. Fields are filled only if at least one of
 * these will receive them. A response whose extra info asks not to be reported still reaches the
 * console but skips the reporter.
 */
package ctrip.flipper.business

import com.alibaba.fastjson.JSON
import ctrip.flipper.appconsole.DevClientManager
import ctrip.flipper.format.CTNetworkReporter

object FlipperNetworkReportUtil {

    @JvmStatic
    fun reportRequest(requestId: String?, type: String?, serverCode: String?, timeStamp: Long?, headers: MutableMap<String, String>?, method: String?, uri: String?, body: ByteArray?) {
        val appConsoleEnable = FlipperBusinessUtil.isAppConsoleEnable()
        val requestInfo = CTNetworkReporter.RequestInfo()
        // Fills the record only if the console or the reporter will use it; otherwise the record
        // stays empty.
        if (!appConsoleEnable && FlipperBusinessUtil.initHttpInfoReporter() == null){
            //直接不创建Header列表了
        } else {
            requestInfo.requestId = requestId
            requestInfo.type = type
            requestInfo.serverCode = serverCode
            // A missing timestamp is stored as 0.
            requestInfo.timeStamp = timeStamp ?: 0
            requestInfo.headers = convertHeader(headers)
            requestInfo.method = method
            requestInfo.uri = uri
            requestInfo.body = body
            // The console gets the request before the reporter does.
            if (appConsoleEnable){
                DevClientManager.getInstance().addRequestData(requestInfo)
            }
        }
        val httpInfoReporter = FlipperBusinessUtil.initHttpInfoReporter()
        if (httpInfoReporter == null){
            return
        }
        httpInfoReporter.reportHttpRequest(requestInfo)
    }

    /**
     * Sends only to the reporter, through its immediate path, and never to the console; with no
     * reporter, no record is built.
     */
    @JvmStatic
    fun reportRequestImmediately(requestId: String?, type: String?, serverCode: String?, timeStamp: Long?, headers: MutableMap<String, String>?, method: String?, uri: String?, body: ByteArray?) {
        val httpInfoReporter = FlipperBusinessUtil.initHttpInfoReporter()
        if (httpInfoReporter == null){
            return
        }
        val requestInfo = CTNetworkReporter.RequestInfo()
        requestInfo.requestId = requestId
        requestInfo.type = type
        requestInfo.serverCode = serverCode
        requestInfo.timeStamp = timeStamp ?: 0
        requestInfo.headers = convertHeader(headers)
        requestInfo.method = method
        requestInfo.uri = uri
        requestInfo.body = body
        httpInfoReporter.reportHttpRequestImmediately(requestInfo)
    }

    @JvmStatic
    fun reportResponse(requestId: String?, type: String?, serverCode: String?, timeStamp: Long?, statusCode: Int?, extInfo: Map<String?, Any?>?, headers: MutableMap<String, String>?, gatewayTime: String?, body: ByteArray?) {
        val responseInfo = CTNetworkReporter.ResponseInfo()
        val appConsoleEnable = FlipperBusinessUtil.isAppConsoleEnable()
        if (!appConsoleEnable && FlipperBusinessUtil.initHttpInfoReporter() == null){

        } else {
            responseInfo.requestId = requestId
            responseInfo.type = type
            responseInfo.serverCode = serverCode
            responseInfo.timeStamp = timeStamp ?: 0
            responseInfo.headers = convertHeader(headers)
            responseInfo.body = body
            // A missing status code is stored as -1.
            responseInfo.statusCode = statusCode ?: -1
            // Extra info is stored as a JSON string only when it has entries; otherwise extInfo
            // keeps its default.
            if (!extInfo.isNullOrEmpty()){
                responseInfo.extInfo = JSON.toJSONString(extInfo)
            }
            responseInfo.gatewayTime = gatewayTime

            if (appConsoleEnable){
                DevClientManager.getInstance().updateResponseData(responseInfo)
            }
        }

        val httpInfoReporter = FlipperBusinessUtil.initHttpInfoReporter()
        if (httpInfoReporter == null){
            return
        }
        // Checked after the console update, so an intercepted response still shows in the console
        // but not in the reporter.
        if (needInterceptHttpDataReport(extInfo)) return
        httpInfoReporter.reportHttpResponse(responseInfo)
    }

    @JvmStatic
    fun needInterceptHttpDataReport(extInfo: Map<String?, Any?>?): Boolean {
        var needIntercept = false
        try {
            // Only the String "1" matches; an Integer 1 or "true" under the same key does not
            // intercept. Errors from the lookup are printed and count as no intercept.
            if (extInfo != null && "1" == extInfo["htl_not_report_service_info"]) {
                needIntercept = true
            }
        }catch (e:Exception) {
            println(e)
        }
        return needIntercept
    }

    private fun convertHeader(headers: MutableMap<String, String>?): List<CTNetworkReporter.Header> {
        // A null or empty map gives an empty list; otherwise each entry becomes one Header, in the
        // map's iteration order.
        if (headers.isNullOrEmpty()){
            return emptyList()
        }
        val ctHeaders : MutableList<CTNetworkReporter.Header> = mutableListOf()
        for (entry in headers) {
            val key = entry.key
            val value = entry.value
            ctHeaders.add(CTNetworkReporter.Header(key, value))
        }

        return ctHeaders
    }



}
