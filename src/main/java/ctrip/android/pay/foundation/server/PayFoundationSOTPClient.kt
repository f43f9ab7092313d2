/*
 * Reports payment errors to a monitoring service over SOTP and writes page errors to the dev trace
 * log. Callers either build a PayMonitorErrorModel with buildPayMonitorErrorModel and pass it to
 * sendMonitorErrorLogService, or call sendMonitorErrorLogServiceAndOrderInfo. That method fills in
 * the merchant, request and order IDs from CtripPaySOTPClient.payOrderCommModel and the client ID
 * before sending. The network outcome is recorded only as a dev trace, and nothing is returned to
 * the caller. sendWriteLogRequset makes no network call and logs directly.
 */
package ctrip.android.pay.foundation.server

import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.model.PayMonitorErrorModel
import ctrip.android.pay.foundation.server.service.MonitorErrorLogRequest
import ctrip.android.pay.foundation.server.service.MonitorErrorLogResponse
import ctrip.android.pay.foundation.server.sotp.CtripPaySOTPClient
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.service.clientinfo.ClientID
import ctrip.business.comm.SOTPClient

object PayFoundationSOTPClient {

    /**
     * Copies each model field into a new request and uses 0, an empty string or platform 2 when
     * the model or field is null, so a null model still sends a request made only of these
     * defaults.
     */
    public fun sendMonitorErrorLogService(payMonitorErrorModel: PayMonitorErrorModel?) {
        val monitorErrorLogRequest = MonitorErrorLogRequest()
        monitorErrorLogRequest.busType = payMonitorErrorModel?.busType ?: 0
        monitorErrorLogRequest.merchantId = payMonitorErrorModel?.merchantId ?: ""
        monitorErrorLogRequest.requestId= payMonitorErrorModel?.requestId ?: ""
        monitorErrorLogRequest.orderId = payMonitorErrorModel?.orderId ?: ""
        monitorErrorLogRequest.errType = payMonitorErrorModel?.errModel?.errorType ?: 0
        monitorErrorLogRequest.errMsg = payMonitorErrorModel?.errModel?.errorMsg ?: ""
        monitorErrorLogRequest.pageid = payMonitorErrorModel?.pageid ?: ""
        monitorErrorLogRequest.userAgent = payMonitorErrorModel?.userAgent ?: ""
        monitorErrorLogRequest.clientId = payMonitorErrorModel?.clientId ?: ""
        monitorErrorLogRequest.extendInfo = payMonitorErrorModel?.extendInfo ?: ""
        // This fallback of 2 matches the platform default in buildPayMonitorErrorModel.
        monitorErrorLogRequest.platform = payMonitorErrorModel?.platform ?: 2

        SOTPCreator.getInstance(MonitorErrorLogResponse::class.java)
            .setRequestBean(monitorErrorLogRequest)
            .setSubThreadCallBack(object : PaySOTPCallback<MonitorErrorLogResponse> {
                override fun onSucceed(response: MonitorErrorLogResponse) {
                    // Only a result of 0 counts as success; any other value, for example 1, is
                    // traced as a failure even though the call itself completed.
                    if (response.result == 0) {
                        PayLogUtil.payLogDevTrace("o_pay_monitor_success")
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_monitor_fail")
                    }
                }

                // Network-level failures arrive here; the error, which may be null, is not
                // inspected.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_monitor_error_Networker")
                }

            })
            .cancelOtherSession("sendMonitorErrorLogService")
            .create()
            .send()
    }

    /**
     * Only errorModel is required, and the other defaults match the null fallbacks used when the
     * request is built.
     */
    fun buildPayMonitorErrorModel(
        busType: Int = 0,
        merchantId: String = "",
        requestId: String = "",
        orderId: String = "",
        errorModel: PayMonitorError,
        pageid: String = "",
        userAgent: String = "",
        clientId: String = "",
        extendInfo: String = "",
        platform: Int = 2

    ): PayMonitorErrorModel {
        return PayMonitorErrorModel(
                busType,
                merchantId,
                requestId,
                orderId,
                errorModel,
                pageid,
                userAgent,
                clientId,
                extendInfo,
                platform
        )
    }

    public fun sendMonitorErrorLogServiceAndOrderInfo(
        payMonitorError: PayMonitorError,
        extendInfo: String?) {
        // busType, pageid, userAgent and platform keep their defaults (0, "", "", 2). When
        // payOrderCommModel is null, all three IDs become empty strings. orderId is turned into
        // text with toString, so 12345 becomes "12345".
        sendMonitorErrorLogService(
            PayFoundationSOTPClient.buildPayMonitorErrorModel(
                merchantId = CtripPaySOTPClient.payOrderCommModel?.merchantId ?: "",
                requestId = CtripPaySOTPClient.payOrderCommModel?.requestId ?: "",
                orderId = CtripPaySOTPClient.payOrderCommModel?.orderId?.toString() ?: "",
                errorModel = payMonitorError,
                clientId = ClientID.getClientID(),
                extendInfo = extendInfo ?: ""
            )
        )
    }

    /**
     * Writes an error of a pay page (its code and message) to the pay log with the order's token.
     */
    @JvmStatic
    fun sendWriteLogRequset(payToken: String?, pageName: String?, errorType: String?, errorMessage: String?, extend: String?) {
        // The arguments are placed in a map under fixed keys and passed on as they are, nulls
        // included.
        PayLogUtil.logDevTrace("o_pay_write_log", hashMapOf<String, Any?>(
            "payToken" to payToken, "pageName" to pageName, "errorType" to errorType,
            "errorMessage" to errorMessage, "extend" to extend))
    }
}
