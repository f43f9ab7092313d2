/*
 * Holds the device information read for fingerprint payment, plus the secret key GUID.
 */
package ctrip.android.pay.business.common.model

import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.business.ViewModel

class CtripPaymentDeviceInfosModel : ViewModel() {
    // 指纹相关
    var mPayDeviceInformationModel = PayDeviceInformationModel()
    var mKeyGUID: String = ""
}
