/*
 * A hook for intercepting key presses; by default it returns false and consumes nothing.
 */
package ctrip.business.cityselectorv2.business.service.activitydelegate

import android.view.KeyEvent

/**
 * Activity操作服务
 */
interface CsActivityDelegate {
    fun onKeyDownBefore(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
