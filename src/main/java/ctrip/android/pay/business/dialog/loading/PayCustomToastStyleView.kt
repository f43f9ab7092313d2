/*
 * Shows a toast-style panel that either spins an SVG icon or plays a check-mark animation, above
 * an optional line of text. The constructor inflates the layout into this view and looks up the
 * icon, text and check-mark children, which every other method then uses. `startAnimationByType`
 * shows exactly one of the two indicators, and `setSVGImageView` tints the icon and sets its
 * source.
 */
package ctrip.android.pay.business.dialog.loading

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.foundation.FoundationContextHolder

class PayCustomToastStyleView : RelativeLayout {

    private val animationSVGImg: SVGImageView
    private val tipText: TextView
    private val rightMark: RightMarkView

    constructor(context: Context): super(context){
        // Passing this as root attaches the inflated children to this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(
            R.layout.pay_custom_toast_layout, this)
        animationSVGImg = findViewById(R.id.pay_animation_svg_image)
        tipText = findViewById(R.id.pay_tip_text)
        rightMark = findViewById(R.id.pay_animation_svg_right_mark)
    }

    /**
     * 根据类型展示不同的动画，type == 0 表示是 支付动画
     */
    public fun startAnimationByType(type: Int) {
        // Only 0 selects the spinning icon; any other value hides it and plays the check mark.
        if(type == 0) {
            // 开始动画
            val animation = AnimationUtils.loadAnimation(
                FoundationContextHolder.context,
                ctrip.android.pay.foundation.R.anim.pay_foundation_progress_anim_rotate_always)
            animationSVGImg.startAnimation(animation)
            animationSVGImg.visibility = View.VISIBLE
            rightMark.visibility = View.GONE
        }else {
            // 开始打勾动画
            animationSVGImg.visibility = View.GONE
            rightMark.visibility = View.VISIBLE
            rightMark.startAnimator()
        }
    }

    public fun setSVGImageView(svgSrc:Int){
        // 设置透明背景下白色图标
        animationSVGImg.setSvgPaintColor(context.resources.getColor(R.color.color_fdfdfd))
        animationSVGImg.setSvgSrc(svgSrc, context)
    }

    fun setText(text: CharSequence) {
        // Empty or whitespace-only text hides the view without updating it, so earlier text stays
        // set but unseen.
        if(text.isBlank()) {
            tipText.visibility = View.GONE
        }else {
            tipText.visibility = View.VISIBLE
            tipText.text = text
        }
    }
}
