/*
 * Builds the failure view used by the loading container: a vertical column holding a 170dp error
 * image, a bold title saying loading did not succeed, and a blue rounded retry label. Everything
 * is created in init and the class exposes no methods. Clicks are therefore handled by whatever
 * listener is set on the widget as a whole.
 */
package ctrip.business.cityselectorv2.business.activity.loading

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import ctrip.android.cityselector.R
import ctrip.base.ui.base.widget.CustomLayoutUtils

internal class CsFailWidget(context: Context) : LinearLayout(context) {
    private val rootLayout: CsFailWidget

    /**
     * IC
     */
    private val ivPic: ImageView

    /**
     * TEXT
     */
    private val tvTitle: AppCompatTextView

    /**
     * BUTTON
     */
    private val tvContent: AppCompatTextView

    init {
        orientation = VERTICAL
        rootLayout = this

        ivPic = ImageView(context).also {
            it.setImageResource(R.drawable.city_selector_error_ic)

            val size = CustomLayoutUtils.dp(170, context)
            it.layoutParams = LayoutParams(size, size).also { layoutParams ->
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }

            addView(it)
        }

        // The title spans the full width and centres its own text, with 16dp above it to separate
        // it from the image.
        tvTitle = AppCompatTextView(context).also {
            CustomLayoutUtils.setTextSizeRes(it, R.dimen.city_selector_text_size_17)
            CustomLayoutUtils.setTextColorRes(it, R.color.city_selector_text_color_light_city)
            it.gravity = Gravity.CENTER_HORIZONTAL
            CustomLayoutUtils.setBold(it)

            it.text = "加载未成功"
            it.layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { layoutParams ->
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layoutParams.topMargin = CustomLayoutUtils.dp(16, context)
            }

            addView(it)
        }

        // Despite its field name, this is the retry button: a fixed 120 by 36dp label with white
        // text on a drawable that has 4dp corners and is filled with the blue colour resource. It
        // has no click listener of its own, so a tap on it reaches the listener set on the whole
        // widget.
        tvContent = AppCompatTextView(context).also {
            CustomLayoutUtils.setTextSizeRes(it, R.dimen.city_selector_text_size_15)
            it.setTextColor(Color.WHITE)
            it.gravity = Gravity.CENTER

            it.text = "再试一次"
            it.background = GradientDrawable().apply {
                cornerRadius = CustomLayoutUtils.dpF(4, context)
                setColor(CustomLayoutUtils.getColor(it, R.color.city_selector_blue_color))
            }

            it.layoutParams =
                LayoutParams(CustomLayoutUtils.dp(120, context), CustomLayoutUtils.dp(36, context)).also { layoutParams ->
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                    layoutParams.topMargin = CustomLayoutUtils.dp(16, context)
                }

            addView(it)
        }
    }

}
