/*
 * A LinearLayout that swallows every touch while a shared loading flag is set. When the context is
 * a FragmentActivity, each constructor observes isGlobalLoading on the activity-scoped
 * PayOrdinaryViewModel. As a result, every such layout in one activity follows the same flag, and
 * each observer is tied to the activity's lifecycle.
 */
package ctrip.android.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel

class PayLinearLayout : LinearLayout {
    /**
     * Starts false, and stays false when the context is not a FragmentActivity, because no
     * observer is registered in that case.
     */
    var isLoading = false

    constructor(context: Context?) : super(context) {
        val activity = getContext()
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[PayOrdinaryViewModel::class.java]
                    .isGlobalLoading.observe(activity, Observer { aBoolean ->
                this.isLoading = aBoolean
            })
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val activity = getContext()
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[PayOrdinaryViewModel::class.java]
                    .isGlobalLoading.observe(activity, Observer { aBoolean ->
                this.isLoading = aBoolean
            })
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        val activity = getContext()
        if (activity is FragmentActivity) {
            ViewModelProvider(activity)[PayOrdinaryViewModel::class.java]
                    .isGlobalLoading
                    .observe(activity, Observer { aBoolean -> this.isLoading = aBoolean })
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true reports the event as consumed, so it never reaches the child views.
        if (isLoading) {
            return true
        }
        // An IllegalArgumentException thrown during child dispatch is printed and reported as
        // unhandled instead of propagating.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }
}
