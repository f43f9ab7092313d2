/*
 * Works as a standard LinearLayoutManager, passing each constructor's arguments straight to the
 * parent. The only change is that the child layout pass is guarded, so a failure there is reported
 * instead of propagating.
 */
package ctrip.android.payv2.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.foundation.util.PayLogUtil

open class PayLinearLayoutManager: LinearLayoutManager {
    constructor(context: Context) : super(context)

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            // Any Throwable, errors included, is printed and logged under the given tag, and the
            // method then returns without rethrowing.
            super.onLayoutChildren(recycler, state)
        } catch (t: Throwable){
            t.printStackTrace()
            PayLogUtil.logExceptionWithDevTrace(t, "o_pay_recyclerview_crash")
        }
    }
}
