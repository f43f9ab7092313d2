/*
 * Inflates the same rounded container layout, then mounts a logo view and a 1-pixel divider line
 * with 3dp side margins. initView must call mountLogo before addDivider so that the line sits
 * under the logo.
 */
package ctrip.android.pay.view.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.foundation.FoundationContextHolder

class TripPayViewHolder : IPayBaseViewHolder {

    private val payData: IPayInterceptor.Data
    private var tripPayContainer: RoundLinearLayout? = null
    private var tripPayLogo: View? = null

    constructor(payData: IPayInterceptor.Data) {
        this.payData = payData
    }

    override fun initView(): View? {
        // Without an activity the holder returns null and never inflates the logo.
        payData.fragmentActivity ?: return null
        val payView = LayoutInflater.from(payData.fragmentActivity)
                .inflate(R.layout.payv2_type_ordinary_trip_pay_layout_v2, null)
        tripPayContainer = payView as? RoundLinearLayout
        mountLogo()
        addDivider()
        return tripPayContainer
    }

    private fun mountLogo() {
        // The logo is inflated without a parent and added with the container's default layout
        // parameters.
        tripPayLogo = LayoutInflater.from(payData.fragmentActivity)
                .inflate(R.layout.payv2_type_ordinary_trip_pay_logo_v2, null)
        tripPayContainer?.addView(tripPayLogo)
    }

    override fun getView(): View? {
        return tripPayContainer
    }

    override fun refreshView() {

    }

    private fun addDivider() {
        // 预付受限且非黑名单限制时不添加分割线
        if (payData.paymentCacheBean?.isPayRestrict!! && !payData.paymentCacheBean?.isPayRestrictBlack!!) {
            return
        }

        tripPayContainer?.also {
            val line = View(it.context)
            line.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
            // The line fills the container's width and is one pixel high.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
            layoutParams.setMargins(ViewUtil.dp2px(FoundationContextHolder.context, 3),
                    0,
                    ViewUtil.dp2px(FoundationContextHolder.context, 3), 0)
            line.layoutParams = layoutParams
            it.addView(line)
        }
    }
}
