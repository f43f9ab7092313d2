/*
 * Holds a PayMoreDiscountView created at construction. It passes on the click listener and
 * visibility changes and exposes its view for a caller to add.
 */
package ctrip.android.pay.fastpay.viewholder

import android.content.Context
import android.view.View
import ctrip.android.pay.fastpay.widget.PayMoreDiscountView

class PayDiscountMoreHolder(val context: Context) {

    private var payMoreDiscountView: PayMoreDiscountView? = null

    init {
        payMoreDiscountView = createView()
    }

    fun setClickMoreListener(listener: View.OnClickListener?) {
        // A null listener is ignored, so any listener set earlier stays attached.
        listener?.let { payMoreDiscountView?.setClickMoreListener(it) }
    }

    private fun createView(): PayMoreDiscountView {
        return PayMoreDiscountView(context)
    }

    /**
     * 获取view
     */
     fun getView(): View? {
        return payMoreDiscountView?.getView()
    }

    /**
     * 设置显示隐藏
     */
    fun setMoreViewVisibility(visibility: Int) {
        payMoreDiscountView?.setMoreViewVisibility(visibility)
    }
}
