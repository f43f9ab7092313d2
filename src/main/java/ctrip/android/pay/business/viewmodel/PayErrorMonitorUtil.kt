package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.model.PayMonitorErrorModel

object PayErrorMonitorUtil {
    /**
     * A must-have entry parameter is missing (PayOrderInfoParser.checkMustParam with its toast text,
     * FastPayParamParser with "2" for requestid, "9" for sback). PayMonitorError has no entry for
     * these, so it goes out as a dev trace with the order's ids when [model] is known.
     */
    fun checkAndSendErrorAfter102OrFastPay(model: ctrip.android.pay.foundation.viewmodel.PayOrderCommModel?, error: String?) {
        ctrip.android.pay.foundation.util.PayUbtLogUtil.payLogTraceMerchantId("o_pay_param_error_" + (error ?: ""),
            model?.orderId?.toString() ?: "", model?.requestId ?: "", model?.merchantId ?: "")
    }


    /**
     * Only errorModel is required; the rest default to empty strings, zero busType and platform 2.
     * Arguments pass positionally, so their order must match the constructor's.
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
}
