/*
 * A Switch whose click only runs listeners and whose thumb cannot be dragged.
 */
package ctrip.android.pay.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.accessibility.AccessibilityEvent
import android.widget.Switch

class PaySwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : Switch(context, attrs, defStyle) {

    //检测点击事件
    override fun performClick(): Boolean {
        // Unlike the Switch default, no toggle() happens here, so the checked state changes only
        // if a click listener sets it.
        val handled = callOnClick()
        if (handled) {
            playSoundEffect(SoundEffectConstants.CLICK)
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
        return handled
    }

    //禁止手动拖动switch
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.actionMasked
        // Consuming every move stops dragging; down and up still reach Switch.
        if (action != null && action == MotionEvent.ACTION_MOVE) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
