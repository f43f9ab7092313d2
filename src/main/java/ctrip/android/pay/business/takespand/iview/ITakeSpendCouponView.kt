/*
 * View contract for the take-spend free-coupon area: the coupon view, and one setter for its
 * texts, listeners and recommendation visibility.
 */
package ctrip.android.pay.business.takespand.iview

import android.view.View

interface ITakeSpendCouponView {
    val freeCouponView: View?

    fun setFreeCoupon(title: CharSequence?, statement: CharSequence?,
                      recTitle: String?, recUse: String?, listener: View.OnClickListener?,
                      recListener: View.OnClickListener?, isShowRecommend: Boolean?)
}
