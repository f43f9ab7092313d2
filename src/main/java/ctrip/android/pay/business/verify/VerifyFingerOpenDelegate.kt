/*
 * Gives the fingerprint-opening choice page the data and network call it needs after a password
 * check. sendOpenRequest sends a fingerprint operation through PayBusinessSOTPClient with the
 * stored request ID and tokens, then passes the typed response or the error on to the caller's
 * generic callback. getLogTraceModel adds these values to the base trace info, and the other
 * getters return the constructor values.
 */
package ctrip.android.pay.business.verify

import android.content.Context
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.presenter.FingerOpenDelegate
import ctrip.android.pay.business.server.PayBusinessSOTPClient
import ctrip.android.pay.business.utils.payTraceBaseInfo
import ctrip.android.pay.foundation.server.model.PayDeviceInformationModel
import ctrip.android.pay.foundation.server.service.FingerPrintOperationResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient

/**
 * 验证指纹开通引导页的委托
 * @param mContext Context?
 * @param token String
 * @param proTitle String?
 * @param proUrl String?
 */
class VerifyFingerOpenDelegate(val mContext: Context?, val token: String, val sourceToken: String, val requestID: String, val ext: String? = null,
                               val source: String?, val proTitle: String?, val proUrl: String?, val isDefalutOpenFinger: Boolean? = true,val isFullScreen: Boolean = false) : FingerOpenDelegate {

    override fun sendOpenRequest(deviceInfo: PayDeviceInformationModel, callback: PaySOTPCallback<CtripBusinessBean>) {
        // The fragment manager passed is null when mContext is not a FragmentActivity.
        PayBusinessSOTPClient.operateFingerPrint((mContext as? FragmentActivity)?.supportFragmentManager,requestID, token, sourceToken,
            object : PaySOTPCallback<FingerPrintOperationResponse> {
                override fun onSucceed(t: FingerPrintOperationResponse) {
                    callback.onSucceed(t)
                }

                override fun onFailed(error: SOTPClient.SOTPError) {
                    callback.onFailed(error)
                }
            })
    }

    override fun getLogTraceModel(): HashMap<String, Any?>? {
        // Returns null when payTraceBaseInfo does; a null ext or source is logged as an empty
        // string.
        return payTraceBaseInfo()?.apply {
            this["token"] = token
            this["sourceToken"] = sourceToken
            this["openRequestID"] = requestID
            this["ext"] = ext ?: ""
            this["source"] = source ?: ""
            // Version "A" only when the flag is true, "B" for false or null; type is "full" or
            // "half" from isFullScreen.
            this["version"] = if (isDefalutOpenFinger == true) "A" else "B"
            this["type"] = if (isFullScreen) "full" else "half"
        }
    }

    override fun getContext(): Context? {
        return mContext
    }

    override fun getProtocalTitle(): String? {
        return proTitle
    }

    override fun getProtocalUrl(): String? {
        return proUrl
    }
}
