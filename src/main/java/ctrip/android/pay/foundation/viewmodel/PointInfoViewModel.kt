/*
 * Mutable state for point handling: queried point data, an integer status, support and switch
 * flags, a bind-ID requirement defaulting to true, and pointID "001".
 */
package ctrip.android.pay.foundation.viewmodel

import ctrip.android.pay.foundation.server.model.PointQueryInformationModel
import ctrip.business.ViewModel

class PointInfoViewModel : ViewModel() {
    @JvmField
    var pointData: PointQueryInformationModel? = null
    @JvmField
    var pointStatus = 0
    @JvmField
    var pointSupported = false // 是否支持
    @JvmField
    var switchChecked = false
    @JvmField
    var bindIdRequired = true
    @JvmField
    var pointID = "001"
}
