/*
 * Loading indicator made of a looping Lottie animation, 32dp square, above a small grey caption.
 * show and hide toggle visibility and start or stop the animation, and the container calls them
 * when it changes state.
 */
package ctrip.business.cityselectorv2.business.activity.loading

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils
import ctrip.foundation.util.threadUtils.ThreadUtils

internal class CsLoadingWidget(context: Context) : LinearLayout(context) {
    private val lottieView: LottieAnimationView

    private val tvDesc: TextView

    init {
        lottieView = LottieAnimationView(context).also {
            // The INFINITE repeat keeps the animation looping until hide cancels it.
            it.repeatCount = LottieDrawable.INFINITE
            it.setAnimation("lottie/cloading.json")

            val width = CustomLayoutUtils.dp(32, context)
            it.layoutParams = LayoutParams(width, width).also { p ->
                p.gravity = Gravity.CENTER_HORIZONTAL
            }

            addView(it)
        }

        tvDesc = TextView(context).also {
            CustomLayoutUtils.setTextColor(it, "#666666")
            CustomLayoutUtils.setTextSizeRes(it, R.dimen.city_selector_text_size_12)

            it.text = "精彩即将呈现"
            it.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { p ->
                p.topMargin = CustomLayoutUtils.dp(15, context)
                p.gravity = Gravity.CENTER_HORIZONTAL
            }

            addView(it)
        }

        orientation = VERTICAL
    }

    fun show() {
        visibility = VISIBLE
        // Starting the animation is handed to ThreadUtils.post instead of being called inline,
        // while hide stops it directly.
        ThreadUtils.post() {
            lottieView.playAnimation()
        }
    }

    fun hide() {
        visibility = GONE
        lottieView.cancelAnimation()
    }
}
