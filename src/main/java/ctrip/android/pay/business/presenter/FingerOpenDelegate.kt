/*
 * Lists what a host supplies to a presenter by delegation: a context, a protocol title and URL for
 * a link, trace fields for logging, and the call that sends the open request.
 */
package ctrip.android.pay.business.presenter

import android.content.Context
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.business.CtripBusinessBean

interface FingerOpenDelegate {
    val context: Context?
    val protocalTitle: String?
    val protocalUrl: String?
    val logTraceModel: HashMap<String, Any>
    fun sendOpenRequest(
        deviceInfo: PayDeviceInformationModel,
        callback: PaySOTPCallback<CtripBusinessBean>
    )
}
