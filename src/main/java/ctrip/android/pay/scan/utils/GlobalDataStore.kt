/*
 * Holds process-wide scan-pay state in a singleton: the trace model used for logging, a source
 * string, and the device info cached by FunctionUtils.initDeviceInfo. destroy resets all three.
 */
package ctrip.android.pay.scan.utils

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel

/**
 *  @ClassName : GlobalDataStore
 *  @Description : 存在全局data
 */
object GlobalDataStore {

    var logTraceViewModel: LogTraceViewModel? = null
    var source: String = ""
    var deviceInfo: CtripPaymentDeviceInfosModel? = null

    fun destroy(){
        source = ""
        deviceInfo = null
        logTraceViewModel = null
    }
}
