/*
 * Routes mock requests to the mock server as HTTP GETs to the URL built by
 * PayMockConfig.buildBaffleURl, and turns the outcome into either a CTHTTPCallback call or a
 * filled BusinessResponseEntity. Each entry point first checks the network, then gets a fresh
 * client and hands it a listener that maps the SUCCESS, FAIL or any other status to a response or
 * an error. The entity variant writes into the entity from inside the listener and returns that
 * same entity, which callers read right after startHttpJob returns. Any state other than success
 * or FAIL is marked BAFFLE_NOT_SELECTED, which MockServer turns into an SOTP error.
 */
package ctrip.android.pay.foundation.mock

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPException
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.business.BusinessRequestEntity
import ctrip.business.BusinessResponseEntity
import ctrip.business.ServerExceptionDefine
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

object CtripPayHttpManager {
    /**
     * A new client is made for every job, so the URL, timeout and listener set on one job never
     * leak into another.
     */
    private fun getHttpClient(): CtripPayHttpClient {
        return CtripPayHttpUrlConnection()
    }

    fun startHttpJob(serviceCode: String?, responseBean: Class<*>?, callBack: CTHTTPCallback<PayHttpBaseResponse>?) {
        // When offline, only a toast is shown and the callback is never invoked, so callers get
        // neither onResponse nor onError.
        if (!NetworkStateUtil.checkNetworkState()) {
            CommonUtil.showToast("请检查网络状态")
            return
        }
        val httpClient = getHttpClient()
        val resultListener: HttpResultListener = object : HttpResultListener {
            override fun onResult(status: Int, result: String?) {
                // The listener may be called on the worker thread that ran the GET, so results are
                // handed to the callback on the UI thread.
                ThreadUtils.runOnUiThread {
                    if (status == CtripPayHttpClient.SUCCESS) {
                        val paHttpBaseResponse = CtripPayDataWrapper.fillResponseEntity(result, responseBean)
                        // A body that cannot be parsed into responseBean is reported with the same
                        // "unsupported service" error as an unknown status.
                        if (paHttpBaseResponse == null) {
                            val error = CTHTTPError<PayHttpBaseResponse>()
                            error.statusCode = 1
                            error.exception = CTHTTPException(-1, "此服务挡板服务器上不支持", null)
                            callBack?.onError(error)
                        } else {
                            callBack?.onResponse(paHttpBaseResponse)
                        }
                    } else if (status == CtripPayHttpClient.FAIL) {
                        val error = CTHTTPError<PayHttpBaseResponse>()
                        error.statusCode = 1
                        error.exception = CTHTTPException(-1, "挡板失败请重试", null)
                        callBack?.onError(error)
                    } else {
                        val error = CTHTTPError<PayHttpBaseResponse>()
                        error.statusCode = 1
                        error.exception = CTHTTPException(-1, "此服务挡板服务器上不支持", null)
                        callBack?.onError(error)
                    }
                }
            }
        }
        // The 5000 value becomes the connection's connect timeout in milliseconds.
        httpClient.setHttpGetParam(PayMockConfig.buildBaffleURl(serviceCode), 5000, resultListener)
        httpClient.startHttpJob()
    }

    fun startHttpJob(businessEntity: BusinessRequestEntity?, responseBean: Class<*>?): BusinessResponseEntity {
        // The offline case returns at once with state "1" and error code 90001, without any
        // network call.
        val responseEntity = BusinessResponseEntity.getInstance()
        if (!NetworkStateUtil.checkNetworkState()) {
            responseEntity.setResponseState("1")
            responseEntity.setErrorCode(90001)
            responseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(90001))
            return responseEntity
        }
        val httpClient = getHttpClient()
        val resultListener: HttpResultListener = object : HttpResultListener {
            override fun onResult(status: Int, result: String?) {
                if (status == CtripPayHttpClient.SUCCESS) {
                    // 手动调用fillResponseEntity填充数据
                    CtripPayDataWrapper.fillResponseEntity(responseEntity, result, responseBean)
                    // A null bean after filling means the server had no data for this service, so
                    // the entity is marked not selected rather than failed.
                    if (responseEntity.getResponseBean() == null) {
                        buildResponseEntityNoBaffle(responseEntity)
                    } else {
                        // State "0" with error code 0 and empty info is the success form that
                        // callers check.
                        responseEntity.setResponseState("0")
                        responseEntity.setErrorCode(0)
                        responseEntity.setErrorInfo("")
                    }
                } else if (status == CtripPayHttpClient.FAIL) {
                    responseEntity.setResponseState("1")
                    responseEntity.setErrorCode(90004)
                    responseEntity.setErrorInfo("挡板失败请重试")
                } else {
                    buildResponseEntityNoBaffle(responseEntity)
                }
            }
        }
        // A null entity or request bean gives an empty service code, and buildBaffleURl then
        // leaves out the servicecode parameter.
        val serviceCode = businessEntity?.getRequestBean()?.getRealServiceCode() ?: ""
        httpClient.setHttpGetParam(PayMockConfig.buildBaffleURl(serviceCode), 5000, resultListener)
        httpClient.startHttpJob()
        // If the GET cannot connect, the listener gets FAIL and the entity comes back in the failed
        // state.
        return responseEntity
    }

    // 构造没有挡板的BusinessResponseEntity
    fun buildResponseEntityNoBaffle(responseEntity: BusinessResponseEntity?) {
        if (responseEntity == null) {
            return
        }
        // MockServer compares the state against this marker to swap the entity for a NOT_SELECTED
        // SOTP error.
        responseEntity.setResponseState(PayMockConfig.BAFFLE_NOT_SELECTED)
        responseEntity.setErrorCode(90004)
        responseEntity.setErrorInfo("此服务挡板服务器上不支持")
    }
}
