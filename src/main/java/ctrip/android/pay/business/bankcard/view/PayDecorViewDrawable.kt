/*
 * Paints a background that dims the top part of the view and fills the bottom part with white, so
 * a half-screen panel appears over a translucent mask. The white band is half the view's measured
 * height, capped just below halfScreenHeight. Sizes come from the view's measured width and
 * height, not from the drawable's bounds.
 */
package ctrip.android.pay.business.bankcard.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayDecorViewDrawable(val view: View, val halfScreenHeight: Int) : Drawable() {

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.color = PayResourcesUtil.getColor(R.color.pay_color_b3000000)
        // Example: a measured height of 2000 with halfScreenHeight 800 gives 1000, which exceeds
        // 800. The white band then becomes 800 minus 10dp, and the dim colour covers everything
        // above it.
        var halfheight = view.measuredHeight/2
        if(halfheight > halfScreenHeight){
            halfheight = halfScreenHeight - PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_10dp)
        }
        canvas.drawRect(0F,0f, view.measuredWidth.toFloat(), (view.measuredHeight - halfheight).toFloat(),paint)
        paint.color = PayResourcesUtil.getColor(R.color.white)
        // The white rectangle starts exactly where the dim one ends and runs to the measured
        // bottom, so the two cover the full height with no gap.
        canvas.drawRect(0F, (view.measuredHeight - halfheight).toFloat(), view.measuredWidth.toFloat(), view.measuredHeight.toFloat(),paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(cf: ColorFilter?) {
    }

    /**
     * Reports translucent because of the dim color; alpha and color filters are ignored.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
