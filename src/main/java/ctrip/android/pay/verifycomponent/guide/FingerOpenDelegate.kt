/*
 * Declares what a fingerprint-enabling guide needs from its host: a Context, display texts
 * including a protocol title and URL and two button labels, a way to send the open request with
 * device info and a typed HTTP callback, and a trace map.
 */
package ctrip.android.pay.verifycomponent.guide

import android.content.Context
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationResponseType
import java.util.HashMap

interface FingerOpenDelegate {
    fun getContext(): Context?

    fun getProtocalTitle(): String?

    fun getProtocalUrl(): String?

    fun getMessage(): String?

    fun getLeftButtonText(): String?

    fun getRightButtonText(): String?


    fun getTitle(): String?

    fun sendOpenRequest(
            mDeviceInfo: CtripPaymentDeviceInfosModel?,
            mHttpCallback: PayHttpAdapterCallback<FingerPrintOperationResponseType>?
    );

    fun getLogTraceModel(): HashMap<String, Any>?
}
