package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.model.PayMonitorError
import ctrip.android.pay.foundation.server.model.PayMonitorErrorModel

object PayErrorMonitorUtil {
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
