/*
 * Supplies the text, protocol link, context and log fields for a prompt that offers to turn on
 * fingerprint payment, and sends the open request for it. Every value is fixed at construction,
 * and the getters only read it. sendOpenRequest forwards the stored tokens and fingerprint data to
 * PayVerifyHttp.operateFingerPrint, together with the device info and callback the caller passes
 * in.
 */
package ctrip.android.pay.verifycomponent.verify

import android.content.Context

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.guide.FingerOpenDelegate
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationResponseType

/**
 * lifeText is the source for the left button's text and rightText for the right button's text.
 */
class VerifyFingerOpenDelegate(
        val mContext: Context?, val token: String, val sourceToken: String,
        val requestID: String, val ext: String? = null, val source: String?,
        val logType: String, val proTitle: String?, val proUrl: String?,
        val isFullScreen: Boolean = false,
        val fingerPrintType: Int = 0,
        val sdata: String? = "",
        val nonce: String? = "",
        val pwdVerifyToken: String? = "",
        val orderInfo: PayOrderCommModel?,
        private val title: String? = "",
        private val message: String? = "",
        private val lifeText: String? = "",
        private val rightText: String? = ""
) : FingerOpenDelegate {

    override fun sendOpenRequest(deviceInfo: CtripPaymentDeviceInfosModel?, block: PayHttpAdapterCallback<FingerPrintOperationResponseType>?) {
        // Only deviceInfo and block come from the caller; either may be null and is passed on
        // unchanged.
        PayVerifyHttp.operateFingerPrint(token, sourceToken, source, fingerPrintType, sdata, nonce, pwdVerifyToken, deviceInfo, block)
    }

    override fun getLogTraceModel(): HashMap<String, Any>? {
        // The as? cast makes logModel null if getTraceExt returns something other than a HashMap;
        // the method then returns null and adds none of the fields below.
        val logModel = PayLogUtil.getTraceExt(orderInfo) as? HashMap<String, Any>
        logModel?.run {
            this["token"] = token
            this["sourceToken"] = sourceToken
            this["openRequestID"] = requestID
            // Null ext and source are stored as empty strings, so these keys are always present
            // when logModel exists.
            this["ext"] = ext ?: ""
            this["logType"] = logType
            this["source"] = source ?: ""
            // Records the layout: "full" when isFullScreen is true, otherwise "half".
            this["type"] = if (isFullScreen) "full" else "half"
        }
        return logModel
    }

    override fun getContext(): Context? {
        return this.mContext
    }

    override fun getTitle(): String? {
        // The title is checked by ViewUtil.checkString, with the open-fingerprint resource string
        // given as its second argument.
        return ViewUtil.checkString(this.title, PayResourcesUtil.getString(R.string.pay_open_fingerprint_to_payment))
    }

    override fun getProtocalTitle(): String? {
        return this.proTitle
    }

    override fun getProtocalUrl(): String? {
        return this.proUrl
    }

    override fun getMessage(): String? {
        return ViewUtil.checkString(this.message)
    }

    override fun getRightButtonText(): String? {
        // A null, empty or whitespace-only rightText (the default is "") falls back to the
        // upgrade-remind resource string; any other value is returned verbatim.
        return if (this.rightText.isNullOrBlank()) PayResourcesUtil.getString(R.string.pay_finger_protocol_upgrade_remind)
        else this.rightText
    }

    override fun getLeftButtonText(): String? {
        // Same rule as the right button: a blank lifeText falls back to the give-up-upgrade
        // resource string.
        return if (this.lifeText.isNullOrBlank()) PayResourcesUtil.getString(R.string.pay_finger_protocol_give_up_upgrade_remind)
        else this.lifeText
    }
}
