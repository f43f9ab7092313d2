/*
 * Sends SOTP business requests through the shared SOTPClient and routes each response to the
 * caller's PaySOTPCallbacks. sendSOTPRequest wraps those callbacks in an SOTPCallback. When a
 * response arrives, handleResponseFromServer logs the outcome and reports serialization failures
 * using the order fields held in payOrderCommModel. It then dispatches through callback, which
 * checks the bean against the expected class t. With a subThreadCallback, that callback runs first
 * on an IO thread and the main callback is then posted to the UI thread; otherwise the main
 * callback runs directly on the thread that delivered the response. Outside production, request
 * and response beans are also written to the payment file log as JSON.
 */
package ctrip.android.pay.foundation.server.sotp

import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayFileLogUtil.WriteToFileLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.service.clientinfo.ClientID
import ctrip.business.BusinessRequestEntity
import ctrip.business.BusinessResponseEntity
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient
import ctrip.business.comm.SOTPClient.SOTPCallback
import ctrip.business.comm.SOTPClient.SOTPError
import ctrip.business.comm.Task
import ctrip.foundation.util.threadUtils.ThreadUtils

object CtripPaySOTPClient {

    /**
     * Prefix added to every file-log line from this object so SOTP entries can be picked out.
     */
    private val SOTP_LOG_TAG = "SOTP_LOG_TAG |"

    /**
     * Read only when building a serialization-failure monitor report, so it must be set before
     * such a response arrives; the JvmName keeps the generated setter from clashing on the JVM
     * with the explicit setPayOrderCommModel below.
     */
    @set:JvmName("payOrderCommModelValue")
    var payOrderCommModel: PayOrderCommModel? = null

    @JvmStatic
    fun setPayOrderCommModel(model: PayOrderCommModel?) {
        payOrderCommModel = model
    }

    /**
     * Returns the string from SOTPClient.sendSOTPRequest, or an empty string if logging or sending
     * throws; in that case only mainThreadCallback is told, synchronously, with an EXCEPTION_ERROR
     * SOTPError, and subThreadCallback is never called.
     */
    fun <T : CtripBusinessBean> sendSOTPRequest(requestEntity: BusinessRequestEntity,
                                                mainThreadCallback: PaySOTPCallback<T>?,
                                                subThreadCallback: PaySOTPCallback<T>? = null,
                                                t: Class<T>? = null): String {
        return try {
            // Runs before the send, so an exception while serializing the request for the log also
            // skips the send and takes the catch path.
            wirteRequestToSdCard(requestEntity)
            SOTPClient.getInstance().sendSOTPRequest(requestEntity, sotpCallback(mainThreadCallback, subThreadCallback, t))
        } catch (ex: Throwable) {
            val sotpError = SOTPClient.SOTPError(PaymentSOPTCode.EXCEPTION_ERROR.errorCode, "网络不给力，请重试(" + PaymentSOPTCode.EXCEPTION_ERROR.errorCode + ")")
            mainThreadCallback?.onFailed(sotpError)
            PayFileLogUtil.payFileWritePaymentLog(SOTP_LOG_TAG + ex.message)
            PayLogUtil.logExceptionWithDevTrace(ex, "o_pay_sotp_error")
            ""
        }
    }

    private fun <T : CtripBusinessBean> sotpCallback(mainThreadCallback: PaySOTPCallback<T>?,
                                                     subThreadCallback: PaySOTPCallback<T>?,
                                                     t: Class<T>? = null): SOTPCallback {
        return object : SOTPCallback {
            override fun onResponse(responseEntity: BusinessResponseEntity?, error: SOTPError?) {
                handleResponseFromServer(responseEntity = responseEntity, error = error,
                    mainThreadCallback = mainThreadCallback, subThreadCallback = subThreadCallback, t = t)
            }
        }
    }

    private fun <T : CtripBusinessBean> handleResponseFromServer(responseEntity: BusinessResponseEntity?,
                                                                 error: SOTPError?,
                                                                 mainThreadCallback: PaySOTPCallback<T>?,
                                                                 subThreadCallback: PaySOTPCallback<T>?,
                                                                 t: Class<T>? = null) {
        var log = ""
        val responseBean = responseEntity?.responseBean
        log = "${responseBean?.realServiceCode}, 服务结果是: "
        // Gives "succeed", "succeed without cost" when t is null, or a type-mismatch text naming
        // both classes; this text only feeds the logs, and the real success decision is made again
        // in callback.
        log += if (error == null && responseBean != null) {
            if (t != null && t.isInstance(responseBean)) {
                "succeed"
            } else if (t == null) {
                "succeed without cost"
            } else {
                "cost type error,origin type:" + responseBean.javaClass + "except type : " + t
            }
        } else {
            "failed errorCode:${error?.errorCode} errorInfo:${error?.errorInfo}"
        }
        // The file log and the response JSON are written only outside production, while the dev
        // trace below is always sent.
        if (!Env.isProductEnv()) {
            PayFileLogUtil.payFileWritePaymentLog(SOTP_LOG_TAG + log)
            wirteResponseToSdCard(responseEntity)
        }

        PayLogUtil.payLogDevTrace("o_pay_sotp_onResponse", log)

        // A fail detail that maps to -209, or error info containing (-209) or (-210), is reported
        // to the monitor service as SERIALIZE_RESPONSE_ERROR; the callbacks are still invoked
        // afterwards.
        if (error != null && error?.failDetail != null
                && (Task.getFailCodeDesc(error?.failDetail) == "-209"
                        || error?.errorInfo?.contains("(-209)") == true
                        || error?.errorInfo?.contains("(-210)") == true)) {
            // monitor
            PayLogUtil.payLogDevTrace("o_pay_serialize_failed", log)
            // Without payOrderCommModel these ids become empty strings and the report is still
            // sent.
            val merchantId = payOrderCommModel?.merchantId ?: ""
            val requestId = payOrderCommModel?.requestId ?: ""
            val orderId = payOrderCommModel?.orderId?.toString() ?: ""
            val errorType = PayMonitorError.SERIALIZE_RESPONSE_ERROR
            val clientId = ClientID.getClientID()
            val payMonitorErrorModel = PayFoundationSOTPClient.buildPayMonitorErrorModel(0, merchantId, requestId, orderId,
                    errorType, "", "", clientId, "", 2)
            PayFoundationSOTPClient.sendMonitorErrorLogService(payMonitorErrorModel)
        }
        try {
            if (subThreadCallback == null) {
                if (mainThreadCallback != null) {
                    PayLogUtil.payLogDevTrace("o_pay_sotp_maincallback1")
                    // Because of type erasure, the as? T cast does not filter by type; the real
                    // check against t happens inside callback.
                    callback(mainThreadCallback, responseBean as? T, error, t)
                }
            } else {
                // The main callback is posted from inside this IO task, so it always runs after
                // the sub-thread callback has returned.
                ThreadUtils.runOnIOThread(object : Runnable {
                    override fun run() {
                        PayLogUtil.payLogDevTrace("o_pay_sotp_subcallback")
                        callback(subThreadCallback, responseBean as? T, error, t)
                        mainThreadCallback?.let {
                            ThreadUtils.runOnUiThread(object : Runnable {
                                override fun run() {
                                    PayLogUtil.payLogDevTrace("o_pay_sotp_maincallback")
                                    callback(mainThreadCallback, responseBean as? T, error, t)
                                }
                            })
                        }
                    }

                })
            }
        } catch (e: Throwable) {
            // This catch covers only code that runs synchronously here, such as the direct main
            // call or scheduling; the main callback gets the original server error, which is null
            // when the server call itself reported none.
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_sotp_callback_error")
            mainThreadCallback?.onFailed(error)
        }
    }

    /**
     * Success needs both a null error and a non-null response, so error null with response null
     * ends in onFailed(null); a null t skips the type check, and a bean that is not an instance of
     * t becomes an INVALID_TYPE_COST failure. Exceptions thrown by the caller's handlers are
     * logged and swallowed.
     */
    private fun <T : CtripBusinessBean> callback(callback: PaySOTPCallback<T>,
                                                 response: T?,
                                                 error: SOTPError?,
                                                 t: Class<T>?) {
        try {
            // 处理结果通知成功/失败
            if (error == null && response != null) {
                if (t == null) {
                    callback.onSucceed(response)
                } else if (t.isInstance(response)) {
                    callback.onSucceed(response)
                } else {
                    val sotpError = SOTPError(PaymentSOPTCode.INVALID_TYPE_COST.errorCode, "网络不给力，请重试(" + PaymentSOPTCode.INVALID_TYPE_COST.errorCode + ")")
                    callback.onFailed(sotpError)
                }
            } else {
                callback.onFailed(error)
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_sotp_onResponse_ERROR")
        }
    }

    /**
     * The log content is supplied through a WriteToFileLog object whose getContent builds the JSON
     * string of the request bean.
     */
    fun wirteRequestToSdCard(requestEntity: BusinessRequestEntity?) {
        if (!Env.isProductEnv() && requestEntity != null) {
            val realServiceCode = requestEntity.requestBean.realServiceCode
            if (requestEntity.requestBean != null) {
                PayFileLogUtil.payFileWritePaymentLog(object : WriteToFileLog{
                    override fun getContent(): String {
                        return SOTP_LOG_TAG + "=" + realServiceCode + "-Request:" + JSON.toJSONString(requestEntity.requestBean)
                    }
                })
            }
        }
    }

    /**
     * Logs whenever the entity is non-null, even with a null responseBean, in which case the
     * service code and the bean both print as null.
     */
    fun wirteResponseToSdCard(responsety: BusinessResponseEntity?) {
        if (!Env.isProductEnv()) {
            val responseBean = responsety?.responseBean
            val realServiceCode = responseBean?.realServiceCode
            if (responsety != null) {
                PayFileLogUtil.payFileWritePaymentLog(object : PayFileLogUtil.WriteToFileLog {
                    override fun getContent(): String {
                        return SOTP_LOG_TAG + "=" + realServiceCode + "-Response:" + JSON.toJSONString(responsety.responseBean)
                    }
                })
            }
        }
    }
}
