/*
 * Builds a PayInstallmentView inside a caller-supplied FrameLayout as soon as the holder is
 * constructed, replacing whatever the frame held and making the frame visible. The created view is
 * kept privately and exposed read-only through payInstallmentView. When the check is on, it also
 * records in PayDataStore whether the screen is short, then has the view's grid set up its layout
 * manager.
 */
package ctrip.android.pay.fastpay.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import ctrip.android.pay.business.utils.UIUtils
import ctrip.android.pay.fastpay.widget.PayInstallmentView
import ctrip.android.pay.foundation.data.PayDataStore

/**
 * 分期View容器
 */
class PayInstallmentViewHolder(
    private val payOuterInstallmentView: FrameLayout?,
    private val isTakeSpend: Boolean,
    val context: Context?,
    val activity: Activity?,
    private val isNeedCheck: Boolean = true
) {
    private var mPayInstallmentView: PayInstallmentView? = null

    /**
     * Stays null when construction was skipped because the frame, activity or context was null, so
     * callers must handle null.
     */
    val payInstallmentView get() = mPayInstallmentView

    init {
        createPayInstallmentView()
    }

    private fun createPayInstallmentView() {
        if (payOuterInstallmentView != null && activity != null && context != null) {
            // Clearing first leaves the new installment view as the frame's only child, even if
            // the frame was filled before.
            payOuterInstallmentView.removeAllViews()
            val innerPayInstallmentView = PayInstallmentView(context, isTakeSpend)
            mPayInstallmentView = innerPayInstallmentView
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            payOuterInstallmentView.addView(innerPayInstallmentView, layoutParams)
            payOuterInstallmentView.visibility = View.VISIBLE
            //是否是小分辨率手机界面
            if (isNeedCheck) {
                val sreenHeight = UIUtils.getSreenHeight(activity)
                // Stored as a shared flag rather than kept here; a height of 667 gives true and
                // 668 gives false.
                PayDataStore.putValue("IS_NEED_SMALL_SCREEN_FIT", (sreenHeight <= 667))
            }
            // Runs last, once the new view has been added to the frame.
            mPayInstallmentView?.takeSpendGridView?.initLayoutManager()
        }
    }

}
