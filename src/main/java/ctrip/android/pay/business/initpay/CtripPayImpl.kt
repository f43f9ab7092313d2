/*
 * Runs an ICtripPayTransaction by calling preCheck and then doOperate, and turns payment
 * exceptions into user feedback.
 */
package ctrip.android.pay.business.initpay

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.exception.CtripPayException
import ctrip.android.pay.foundation.exception.CtripPayNeedAlertException
import ctrip.android.pay.foundation.util.AlertUtils

open class CtripPayImpl(private val mCtripPayTransaction: ICtripPayTransaction) : ICtripPay {
    @Throws(CtripPayException::class)
    override fun commit(activity: Activity) {
        try {
            // preCheck must pass before doOperate runs, so a failing check stops the operation.
            mCtripPayTransaction.preCheck()
            mCtripPayTransaction.doOperate(activity)
        } catch (e: CtripPayNeedAlertException) {
            // On a FragmentActivity the error appears as an alert and is swallowed; otherwise a
            // toast is shown and a CtripPayException is thrown, with an empty message when none
            // exists.
            if (activity is FragmentActivity) {
                AlertUtils.showErrorInfo(activity, e.message, e.bottomMsg, "params_error", null);
            } else {
                CommonUtil.showToast(e.message)
                throw CtripPayException(e.message ?: "")
            }
        } catch (e: CtripPayException) {
            CommonUtil.showToast(e.message)
            throw e
        }
    }
}
