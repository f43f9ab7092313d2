/*
 * Groups three independent payment helpers: launching a consult widget through the Bus by its
 * route string, showing a two-button bank prompt dialog, and writing a developer trace for the
 * call widget. The methods share no state and need no call order. Each forwards its arguments to
 * another component, with nulls guarded or replaced by defaults.
 */
package ctrip.android.pay.business.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

object PayCallUtil {
    fun startCallWidget(context: Context, listener: BusObject.AsyncCallResultListener?, param: String?) {
        // The listener and param are passed through unchanged, and any result arrives
        // asynchronously through the listener.
        Bus.asyncCallData(context, "call/consultwidget", listener, param)
    }

    fun showBankPrompt(activity: FragmentActivity?, msg: String?, callBack: CtripDialogHandleEvent?, cancelCallBack: CtripDialogHandleEvent? = null) {
        // Returns without showing anything when the activity is missing, finishing or destroyed,
        // because a dialog cannot be attached to such an activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        AlertUtils.showExcute(activity,
                msg,
                PayResourcesUtil.getString(R.string.pay_change_pay_type),
                PayResourcesUtil.getString(R.string.pay_cancel),
                CtripDialogHandleEvent {
                    callBack?.callBack()
                },
                CtripDialogHandleEvent {
                    cancelCallBack?.callBack()
                }, false, "")
    }

    fun printCallWidgetTrace(keyId: String?, logTraceViewModel: LogTraceViewModel?, reason: String?) {
        // A null keyId becomes an empty key, and a missing view model gives order id 0. The reason
        // is appended to "reason" with no separator, so "timeout" logs as "reasontimeout" and null
        // logs as "reasonnull".
        PayLogUtil.logDevTrace(keyId.orEmpty(),
                logTraceViewModel?.mOrderID ?: 0L,
                logTraceViewModel?.mRequestID,
                logTraceViewModel?.mMerchantId,
                logTraceViewModel?.mPayToken,
                "reason$reason")
    }
}
