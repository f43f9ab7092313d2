/*
 * Inflates a payment toast layout and switches its content between a rotating SVG image for
 * loading and an animated RightMarkView check mark, with a main and a small tip line below.
 * startAnimationByType shows one visual and hides the other, so only one is visible after each
 * call. Both text setters hide their TextView for blank input instead of leaving an empty line.
 */
package ctrip.android.pay.foundation.dialog.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.R

class PayCustomToastStyleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val animationSVGImg: SVGImageView
    private val tipText: TextView
    private val smallTipText: TextView
    /**
     * Check mark shown in place of the SVG image; its own animator draws the stroke once
     * startAnimator is called.
     */
    private val rightMark: RightMarkView

    init {
        LayoutInflater.from(context).inflate(R.layout.pay_custom_toast_layout, this)
        animationSVGImg = findViewById(R.id.pay_animation_svg_image)
        tipText = findViewById(R.id.pay_tip_text)
        smallTipText = findViewById(R.id.pay_tip_smallTip)
        rightMark = findViewById(R.id.pay_animation_svg_right_mark)
    }

    fun startAnimationByType(type: Int) {
        // type 0: rotating loading image, otherwise: animated check mark
        if (type == 0) {
            context?.apply {
                // The rotation is loaded anew on each call and replaces any animation already on
                // the image.
                val rotateAnim = AnimationUtils.loadAnimation(this, R.anim.pay_foundation_progress_anim_rotate_always)
                animationSVGImg.startAnimation(rotateAnim)
                animationSVGImg.visibility = View.VISIBLE
                rightMark.visibility = View.GONE
            }
        } else {
            animationSVGImg.visibility = View.GONE
            rightMark.visibility = View.VISIBLE
            rightMark.startAnimator()
        }
    }

    fun setSVGImageView(svgSrc: Int) {
        // The tint is set before the source so the SVG is drawn in this colour.
        animationSVGImg.setSvgPaintColor(context.resources.getColor(R.color.color_fdfdfd))
        animationSVGImg.setSvgSrc(svgSrc, context)
    }

    fun setText(text: CharSequence) {
        // isBlank treats whitespace-only text such as "  " as empty, so the line is hidden.
        if (text.isBlank()) {
            tipText.visibility = View.GONE
        } else {
            tipText.visibility = View.VISIBLE
            tipText.text = text
        }
    }

    fun setSmallTipText(text: CharSequence) {
        if (text.isBlank()) {
            smallTipText.visibility = View.GONE
        } else {
            smallTipText.visibility = View.VISIBLE
            smallTipText.text = text
        }
    }

}
