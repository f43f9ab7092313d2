/*
 * Opens a withholding H5 page and, on pay base activities, calls the caller's callback when the
 * activity resumes. It also decides whether to guide fingerprint pay from a stored skip count.
 */
package ctrip.android.pay.verifycomponent.util

import android.app.Activity
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.listener.PayOnResumeListener
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.verifycomponent.http.PayVerifyHttp
import ctrip.common.view.dialog.CtripDialogHandleEvent

object VerifyUtils {

    fun go2H5WithHolding(context: Activity?, url: String?, callback: CtripDialogHandleEvent?) {
        // A null or blank url opens nothing and registers no callback.
        if (url.isNullOrBlank()) return
        PayJumpUtil.openUrl(context, url, "")
        // Only PayBaseActivity can take a resume listener; on other activities the page opens but
        // the callback never runs.
        if (context is PayBaseActivity) {
            val resumeCallback = object : PayOnResumeListener {
                override fun onResumeHandle(): Boolean {
                    callback?.callBack()
                    return true
                }
            }
            context.addOnResumeListener(resumeCallback)
        }

    }

    fun shouldGuideFingerPay(): Boolean {
        val skipTime = PayKVStorageUtil.getInt("ctrip_payment_setting", "CTRIP_PAY_FINGER_GUIDE_SKIP_TIME", 0)
        PayLogUtil.payLogDevTrace("c_pay_should_guide_finger", "skipTime = $skipTime")
        // A count of 0 or 1 returns true. At 2 or more it sends the guidance request with an empty
        // token and returns false.
        if (skipTime > 1) {
            skipTimePlus()
            return false
        }
        return true
    }

    /**
     * Only sends the guidance callback request with the given token; nothing is stored or counted
     * here.
     */
    fun skipTimePlus(payToken: String = "") {
        PayVerifyHttp.guidanceCallbackRequest(payToken)
    }
}
