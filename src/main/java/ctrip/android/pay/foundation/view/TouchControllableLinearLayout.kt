/*
 * LinearLayout with a flag that, when set, makes it intercept every touch event from its children;
 * when clear, the LinearLayout default decides.
 */
package ctrip.android.pay.foundation.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

open class TouchControllableLinearLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private var mInterceptTouch = false

    // Returning true sends the gesture to this view's onTouchEvent instead of to the children.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (mInterceptTouch) true else super.onInterceptTouchEvent(ev)
    }

    fun setInterceptTouch(intercept: Boolean) {
        mInterceptTouch = intercept
    }

    fun isInterceptTouch(): Boolean {
        return mInterceptTouch
    }
}
