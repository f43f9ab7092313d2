/*
 * Passes activity key events to the registered delegates in the order they were added, and the
 * first delegate that returns true consumes the key. If no delegate consumes it, a back key sets
 * close source 3 and reports cancellation through the callback service. In every unconsumed case
 * the method returns false to its caller.
 */
package ctrip.business.cityselectorv2.business.service.activitydelegate

import android.view.KeyEvent
import ctrip.business.cityselectorv2.base.business.root.CitySelectorContext

/**
 * Activity监听服务
 */
class ActivityDelegateService(val context: CitySelectorContext) {
    private val activityDelegateList = mutableListOf<CsActivityDelegate>()
    fun addActivityDelegate(activityDelegate: CsActivityDelegate) {
        activityDelegateList.add(activityDelegate)
    }

    fun onKeyDownBefore(keyCode: Int, event: KeyEvent): Boolean {
        activityDelegateList.forEach {
            if (it.onKeyDownBefore(keyCode, event)) {
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            context.traceManager.closeSource = 3
            context.callbackService.onCancel()
        }
        return false
    }

    fun onKeyDownAfter(keyCode: Int, event: KeyEvent): Boolean {
        performCloseAnim()
        return false
    }

    private fun performCloseAnim() {
    }

    fun onFinish() {
        performCloseAnim()
    }
}
