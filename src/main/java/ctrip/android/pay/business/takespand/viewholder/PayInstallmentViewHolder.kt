/*
 * Puts a fresh PayInstallmentView into the outer container when the holder is built, and can
 * record a small-screen flag for code that reads PayDataStore. Nothing is created if the
 * container, activity or context is null, and payInstallmentView then stays null.
 */
package ctrip.android.pay.business.takespand.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import ctrip.android.pay.fastpay.widget.PayInstallmentView
import ctrip.android.pay.business.utils.UIUtils
import ctrip.android.pay.foundation.data.PayDataStore

class PayInstallmentViewHolder(
    private val payOuterInstallmentView: FrameLayout?,
    private val isTakeSpend: Boolean,
    val context: Context?,
    val activity: Activity?,
    private val isNeedCheck: Boolean = true) {
    var payInstallmentView: PayInstallmentView? = null
        private set

    init {
        createPayInstallmentView()
    }

    private fun createPayInstallmentView() {
        if (payOuterInstallmentView != null && activity != null && context != null) {
            // Clears the container first, so building another holder on the same container
            // replaces the old view rather than stacking a second one.
            payOuterInstallmentView.removeAllViews()
            payInstallmentView = PayInstallmentView(context, isTakeSpend)
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            payOuterInstallmentView.addView(payInstallmentView, params)
            payOuterInstallmentView.visibility = View.VISIBLE
            if (isNeedCheck) {
                // The stored flag is true when the screen height is at most 667, so 640 stores
                // true and 800 stores false; with isNeedCheck off, any value already stored is
                // left unchanged.
                PayDataStore.putValue("IS_NEED_SMALL_SCREEN_FIT", UIUtils.getSreenHeight(activity) <= 667)
            }
            // Runs after the view has been added, once the grid exists inside the new view.
            payInstallmentView?.getTakeSpendGridView()?.initLayoutManager()
        }
    }
}
