/*
 * A LinearLayoutManager with the usual constructors whose child layout pass is wrapped in a
 * catch-all, so an exception thrown while laying out rows ends that pass instead of propagating.
 */
package ctrip.android.pay.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.foundation.util.PayLogUtil

open class PayLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    // Layout failures are logged instead of crashing the app
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Throwable) {
            // Throwable is caught, which includes errors, and each failure is both printed and
            // reported under the o_pay_recyclerview_crash tag.
            e.printStackTrace()
            PayLogUtil.logExceptionWithDevTrace(e,"o_pay_recyclerview_crash")
        }
    }
}
