/*
 * Draws a small filled triangle rising from the bottom edge of a LinearLayout, used as a pointer
 * under the content. Setters change position, size, color or visibility and ask for a redraw only
 * when the value actually changes. onDraw builds the shape from two paths each time: a triangle
 * with rounded corners, then a trapezoid filling its lower half so the base stays square against
 * the bottom edge.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

class TriangleLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Distance in pixels from the layout's left edge to the triangle's left base corner; defaults
     * to 42dp.
     */
    private var mTriangleLeftMargin = ViewUtil.dp2px(42f).toFloat()
    /**
     * Only this field changes in setTriangleColor; onDraw copies it into the paint.
     */
    private var mTriangleColor = PayResourcesUtil.getColor(R.color.pay_color_ecf6ff)
    private var mPaint = Paint()
    private var mTriangleHeight = ViewUtil.dp2px(8f).toFloat()
    private var mTriangleWidth = ViewUtil.dp2px(16f).toFloat()
    private var mShowTriangle = true

    fun setTriangleLeftMargin(value: Float) {
        if (mTriangleLeftMargin == value) return
        mTriangleLeftMargin = value
        invalidate()
    }

    fun setTriangleColor(value: Int) {
        if (mTriangleColor == value) return
        mTriangleColor = value
        invalidate()
    }

    fun setTriangleHeight(value: Float) {
        if (mTriangleHeight == value) return
        mTriangleHeight = value
        invalidate()
    }

    fun setTriangleWidth(value: Float) {
        if ( mTriangleWidth == value) return
        mTriangleWidth = value
        invalidate()
    }

    fun showTriangle(show: Boolean) {
        if (mShowTriangle != show) {
            mShowTriangle = show
            invalidate()
        }
    }

    fun isShowTriangle(): Boolean {
        return mShowTriangle
    }

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.color = mTriangleColor
        // LinearLayout skips onDraw by default, so without this the triangle would never appear.
        setWillNotDraw(false)
    }

    /**
     * Runs before children are drawn, so child views cover the triangle where they overlap it.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!mShowTriangle) return
        if (mPaint.color != mTriangleColor) {
            mPaint.color = mTriangleColor
        }
        val triangleLeft = mTriangleLeftMargin
        // The base sits on the bottom edge, and the apex is mTriangleHeight above it at the
        // horizontal middle; with the defaults the base spans 42dp to 58dp and the apex is at
        // 50dp, 8dp up.
        val triangleHeight = height.toFloat()
        val triangleRight = triangleLeft + mTriangleWidth
        val path = Path()
        path.moveTo(triangleLeft, triangleHeight)
        path.lineTo(triangleLeft + mTriangleWidth / 2, triangleHeight - mTriangleHeight)
        path.lineTo(triangleRight, triangleHeight)
        path.close()
        // 设置角度的弧度
        mPaint.pathEffect = CornerPathEffect(TRIANGLE_CORNER)
        canvas?.drawPath(path, mPaint)
        // Cleared so the filler below is drawn with sharp corners.
        mPaint.pathEffect = null
        path.reset()
        // A trapezoid from the base up to half height (4dp by default, spanning 46dp to 54dp)
        // fills the gaps left by the rounded base corners.
        path.moveTo(triangleLeft, triangleHeight)
        path.lineTo(triangleLeft + mTriangleWidth / 4, triangleHeight - mTriangleHeight / 2)
        path.lineTo(triangleLeft + mTriangleWidth * 3 / 4, triangleHeight - mTriangleHeight / 2)
        path.lineTo(triangleRight, triangleHeight)
        path.close()
        canvas?.drawPath(path, mPaint)
    }

    companion object {
        private val TRIANGLE_CORNER = ViewUtil.dp2px(3f).toFloat()
    }
}
