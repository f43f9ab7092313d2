/*
 * Runs a payment service request by marking it for protocol-buffer encoding, reading its numeric
 * service code, and passing both to a subclass's execCommandImpl. When the subclass returns null,
 * the call is traced and replaced by an error response carrying code 91002. A separate helper
 * writes the request and response beans as JSON to a file log, and only does so outside the
 * production environment.
 */
package ctrip.android.pay.foundation.server

import com.alibaba.fastjson.JSON
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.business.BusinessRequestEntity
import ctrip.business.BusinessResponseEntity
import ctrip.business.ServerExceptionDefine

abstract class BusinessPaymentBase {

    private val SERVICE_LOG_TAG = "SERVICE_LOG_TAG | "

    fun execCommand(requestEntity: BusinessRequestEntity?): BusinessResponseEntity {
        requestEntity?.isProtocolBuffer = true
        requestEntity?.isSupportExtention = true

        // A missing request or bean yields code "0"; a non-numeric realServiceCode makes toInt
        // throw NumberFormatException before any subclass runs.
        val realServiceCode = requestEntity?.requestBean?.realServiceCode ?: "0"
        val serviceCode = realServiceCode.toInt()

        var responseEntity = execCommandImpl(serviceCode, requestEntity)
        // Null means the subclass produced nothing, so the fallback sets responseState "1", error
        // code 91002 and that code's message.
        if (null == responseEntity) {
            PayUbtLogUtil.payLogTrace("o_pay_exec_default", "" + serviceCode, "", "", "", "")
            responseEntity = BusinessResponseEntity.getInstance()
            responseEntity.responseState = "1"
            responseEntity.errorCode = 91002
            responseEntity.errorInfo = ServerExceptionDefine.getExceptionMsg(91002)
        }
        return responseEntity!!
    }

    /**
     * Here the service code defaults to an empty string, not "0", and the response is logged even
     * when the request bean is null.
     */
    fun wirteToSdCard(requestEntity: BusinessRequestEntity?, responsety: BusinessResponseEntity?) {
        if (!Env.isProductEnv()) {
            val serviceCode = requestEntity?.requestBean?.realServiceCode ?: ""
            if (requestEntity?.requestBean != null) {
                PayFileLogUtil.payFileWritePaymentLog(SERVICE_LOG_TAG + "=" + serviceCode + "-Request:" + JSON.toJSONString(requestEntity.requestBean))
            }
            if (responsety != null) {
                PayFileLogUtil.payFileWritePaymentLog(SERVICE_LOG_TAG + "=" + serviceCode + "-Response:" + JSON.toJSONString(responsety.responseBean))
            }
        }
    }

    abstract fun execCommandImpl(realServiceCode: Int, requestEntity: BusinessRequestEntity?): BusinessResponseEntity?

}
