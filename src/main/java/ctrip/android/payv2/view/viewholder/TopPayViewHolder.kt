/*
 * Holds one rounded container inflated from a layout and stacks the given pay views in it, with a
 * one-pixel divider between neighbours. initView must run first, because before it the container
 * is null and addChildView drops its view.
 */
package ctrip.android.payv2.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.payv2.R
import ctrip.android.payv2.interceptor.IPayInterceptor

class TopPayViewHolder(private val payData: IPayInterceptor.Data) : IPayBaseViewHolder {

    private var tripPayContainer: RoundLinearLayout? = null

    override fun initView(): View? {
        payData.fragmentActivity?.let {
            val inflate = LayoutInflater.from(it).inflate(R.layout.payv2_type_ordinary_trip_pay_layout_v2, null)
            tripPayContainer = inflate as? RoundLinearLayout
            // Without an activity the container stays null and null is returned.
            return tripPayContainer
        }
        return null
    }

    override fun getView(): View? {
        return tripPayContainer
    }

    private fun addDivider() {
        tripPayContainer?.let {
            val view = View(it.context)
            view.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
            it.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1)
        }

    }

    fun addChildView(payView: View?) {
        payView ?: return
        // No divider goes before the first child, so dividers only separate views.
        if (tripPayContainer?.childCount != 0) {
            addDivider()
        }

        tripPayContainer?.addView(payView)
    }

    override fun refreshView() {
    }
}
