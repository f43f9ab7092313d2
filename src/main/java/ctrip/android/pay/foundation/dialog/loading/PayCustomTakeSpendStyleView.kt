/*
 * A RelativeLayout that inflates a layout holding an SVG image and two text views. Callers set the
 * SVG source and its fill colour, start an endless rotation on the image, and fill a tip text and
 * a name text. Blank text hides the matching view instead of leaving empty space.
 */
package ctrip.android.pay.foundation.dialog.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.R

class PayCustomTakeSpendStyleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val animationSVGImg: SVGImageView
    private val tipText: TextView
    private val takeSpendText: TextView

    init {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById lookups below can find them; they would fail if run before inflation.
        LayoutInflater.from(context).inflate(R.layout.pay_custom_takespand_layout, this)
        animationSVGImg = findViewById(R.id.pay_animation_svg_image)
        tipText = findViewById(R.id.pay_tip_text)
        takeSpendText = findViewById(R.id.pay_take_spend_name)
    }

    fun startAnimationByType() {
        context ?: return
        // The rotation resource is loaded again on every call, and starting it replaces any
        // animation already running on the image.
        animationSVGImg.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.pay_foundation_progress_anim_rotate_always
            )
        )
    }

    fun setSVGImageView(svgSrc: Int) {
        // The fixed colour from resources is applied on every call, so every SVG source passed in
        // is drawn in that colour.
        animationSVGImg.setSvgPaintColor(context.resources.getColor(R.color.color_fdfdfd))
        animationSVGImg.setSvgSrc(svgSrc, context)
    }

    fun setText(text: CharSequence) {
        // Blank covers empty and whitespace-only text: "  " hides the tip view, while "Paying"
        // shows it with that text.
        if (text.isBlank()) {
            tipText.visibility = GONE
        } else {
            tipText.visibility = VISIBLE
            tipText.text = text
        }
    }

    fun setTakeSpendName(text: CharSequence) {
        if (text.isBlank()) {
            takeSpendText.visibility = GONE
        } else {
            takeSpendText.visibility = VISIBLE
            takeSpendText.text = text
        }
    }
}
