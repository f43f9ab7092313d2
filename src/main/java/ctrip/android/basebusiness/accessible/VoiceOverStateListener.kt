/*
 * Forwards touch-exploration state changes into CTAccessibleManger, storing the new flag before
 * notifying listeners so that isVoiceOverRunning already returns the new value when they run.
 */
package ctrip.android.basebusiness.accessible

import android.view.accessibility.AccessibilityManager
import ctrip.foundation.util.LogUtil

internal object VoiceOverStateListener : AccessibilityManager.TouchExplorationStateChangeListener {
    override fun onTouchExplorationStateChanged(enable: Boolean) {
        LogUtil.d(CTAccessibleManger.TAG, " VoiceOver state changed: $enable")
        CTAccessibleManger.voiceOver.isVoiceOverRunning = enable
        CTAccessibleManger.notifyVoiceOverChange(enable)
    }
}
