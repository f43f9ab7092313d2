/*
 * Shows a temporary text banner centred over an activity's content frame, in place of a system
 * toast. The message is split on "**" into two segments, each wrapped in its own font colour and
 * rendered as HTML in a padded TextView. The view is added through a post on the content view and
 * removed three seconds later if the activity is still alive.
 */
package ctrip.android.pay.widget

import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

object PayCustomToast {
    /**
     * 自定义Toast，目标View的父布局为disableTouchView
     */
    fun showToast(fragmentActivity: FragmentActivity?, content: String?) {
        fragmentActivity ?: return
        if (content.isNullOrBlank()) return
        val disableTouchView = fragmentActivity.findViewById(android.R.id.content) as FrameLayout?
                ?: return

        // Only the first two segments are used. "Save **5" gives ["Save ", "5"], and any text
        // after a second "**" is dropped. With no marker, the whole text is shown in the first
        // colour.
        val contentArray = content.split("**")
        if (contentArray.isEmpty()) return
        val textView = TextView(fragmentActivity)
        val toastText =
        if (contentArray.size > 1) {
            "<font color='#ffffff'>${contentArray[0]}</font><font color='#ff7701'>${contentArray[1]}</font>"
        } else {
            "<font color='#ffffff'>$content</font>"
        }
        textView.text = Html.fromHtml(toastText)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        textView.setPadding(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_10),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20),
                PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_10))
        textView.background = PayResourcesUtil.getDrawable(R.drawable.payv2_toast_discount_bg)

        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        // Adding inside post runs on the content view's queue. The 3000 ms removal timer starts
        // only once the view is added, and the removal is skipped if the activity is finishing or
        // destroyed by then.
        disableTouchView.post {
            disableTouchView.addView(textView, layoutParams)
            ThreadUtils.postDelayed({
                if (!fragmentActivity.isDestroyed && !fragmentActivity.isFinishing) {
                    disableTouchView.removeView(textView)
                }
            }, 3000)
        }
    }
}
