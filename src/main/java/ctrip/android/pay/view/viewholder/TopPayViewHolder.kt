/*
 * Inflates a rounded container and stacks the payment views it is given inside it, with a 1-pixel
 * line between neighbours. initView must run before addChildView, because while the container is
 * null any views passed in are dropped.
 */
package ctrip.android.pay.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.interceptor.IPayInterceptor

class TopPayViewHolder : IPayBaseViewHolder {

    private val payData: IPayInterceptor.Data
    private var tripPayContainer: RoundLinearLayout? = null
    constructor(payData: IPayInterceptor.Data) {
        this.payData = payData
    }

    override fun initView(): View? {
        // Without an activity there is nothing to inflate from, so no view is produced.
        payData.fragmentActivity ?: return null
        val payView = LayoutInflater.from(payData.fragmentActivity)
                .inflate(R.layout.payv2_type_ordinary_trip_pay_layout_v2, null)
        tripPayContainer = payView as? RoundLinearLayout
        return tripPayContainer
    }

    override fun getView(): View? {
        return tripPayContainer
    }

    override fun refreshView() {

    }

    private fun addDivider() {
        tripPayContainer?.also {
            val line = View(it.context)
            line.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
            it.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1)
        }
    }

    fun addChildView(payView: View?) {
        payView ?: return
        // The first child gets no divider, and each later child gets one above it.
        if (tripPayContainer?.childCount != 0) {
            addDivider()
        }
        tripPayContainer?.addView(payView)
    }
}
