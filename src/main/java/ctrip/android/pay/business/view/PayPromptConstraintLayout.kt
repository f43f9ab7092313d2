package ctrip.android.pay.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Root of a prompt dialog: while loading it takes every touch, so its buttons can't be tapped twice.
 */
class PayPromptConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        ConstraintLayout(context, attrs, defStyle) {

    private var loading = false

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = loading || super.onInterceptTouchEvent(ev)
}
