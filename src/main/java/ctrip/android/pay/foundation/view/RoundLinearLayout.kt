/*
 * Clips this layout's children to rounded corners, with a separate radius for each corner taken
 * from XML attributes or from setRadius. In dispatchDraw the children are drawn into an offscreen
 * layer. Each corner helper then paints the wedge between the corner point and its quarter arc
 * with an erasing paint. Restoring the layer puts the trimmed result on screen. Radius changes
 * take effect on the next draw, which setRadius requests through invalidate.
 */
package ctrip.android.pay.foundation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import ctrip.android.pay.foundation.R

class RoundLinearLayout
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : TouchControllableLinearLayout(context, attrs, defStyleAttr) {

    // Erasing paint: under DST_OUT only its alpha counts, so the opaque white colour clears every
    // layer pixel it covers.
    private val mRoundPaint = Paint()

    // Layer paint with no transfer mode, so the layer is blended normally when it is restored.
    private val mImagePaint = Paint()

    // Corner radii are in pixels; a value of 0 or less turns off rounding for that corner.
    private var mTopLeftRadius = 0F

    private var mTopRightRadius = 0F

    private var mBottomLeftRadius = 0F

    private var mBottomRightRadius = 0F

    init {
        mRoundPaint.color = Color.WHITE
        mRoundPaint.isAntiAlias = true
        mRoundPaint.style = Paint.Style.FILL
        mRoundPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        mImagePaint.xfermode = null

        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout)
            // The uniform radius sets all four corners first. The per-corner attributes default to
            // -1 and override it only when greater than 0. So radius 8 with topLeft 12 gives 12 at
            // the top left and 8 elsewhere, and a per-corner value of 0 cannot remove the uniform
            // rounding.
            val radius = array?.getDimension(R.styleable.RoundLinearLayout_pay_roundLayout_radius, 0F) ?: 0F
            mTopLeftRadius = radius
            mTopRightRadius = radius
            mBottomLeftRadius = radius
            mBottomRightRadius = radius
            array?.getDimension(R.styleable.RoundLinearLayout_pay_roundLayout_radius_topLeft, -1F)?.let { r ->
                if (r > 0) mTopLeftRadius = r
            }
            array?.getDimension(R.styleable.RoundLinearLayout_pay_roundLayout_radius_topRight, -1F)?.let { r ->
                if (r > 0) mTopRightRadius = r
            }
            array?.getDimension(R.styleable.RoundLinearLayout_pay_roundLayout_radius_bottomLeft, -1F)?.let { r ->
                if (r > 0) mBottomLeftRadius = r
            }
            array?.getDimension(R.styleable.RoundLinearLayout_pay_roundLayout_radius_bottomRight, -1F)?.let { r ->
                if (r > 0) mBottomRightRadius = r
            }
            array?.recycle()
        }
    }

    // Arguments go clockwise from the top left. A negative value leaves that corner unchanged,
    // while 0 turns its rounding off.
    fun setRadius(lt: Float, tr: Float, rb: Float, bl: Float) {
        if (lt >= 0) mTopLeftRadius = lt
        if (tr >= 0) mTopRightRadius = tr
        if (rb >= 0) mBottomRightRadius = rb
        if (bl >= 0) mBottomLeftRadius = bl
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Without this layer, DST_OUT would erase what the parent already drew beneath this view,
        // not just the children's pixels.
        canvas.saveLayer(
            RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()),
            mImagePaint, Canvas.ALL_SAVE_FLAG
        )

        super.dispatchDraw(canvas)

        // Corners are erased after the children draw, so the cut goes through child content as
        // well.
        drawTopLeft(canvas)
        drawTopRight(canvas)
        drawBottomLeft(canvas)
        drawBottomRight(canvas)

        // Pops the layer and blends it onto the canvas.
        canvas.restore()
    }

    private fun drawTopLeft(canvas: Canvas?) {
        if (mTopLeftRadius <= 0) return

        val path = Path()
        path.moveTo(0F, mTopLeftRadius)
        path.lineTo(0F, 0F)
        path.lineTo(mTopLeftRadius, 0F)
        // For radius 10 the path runs (0,10) to (0,0) to (10,0), then arcs on the oval (0,0,20,20)
        // from -90° sweeping back to 180°, ending at (0,10). Closing it gives the corner wedge
        // outside the circle.
        path.arcTo(RectF(0F, 0F, mTopLeftRadius * 2F, mTopLeftRadius * 2F), -90F, -90F)
        path.close()
        canvas?.drawPath(path, mRoundPaint)
    }

    private fun drawTopRight(canvas: Canvas?) {
        if (mTopRightRadius <= 0) return

        val right = width.toFloat()
        val path = Path()
        path.moveTo(right - mTopRightRadius, 0F)
        path.lineTo(right, 0F)
        path.lineTo(right, mTopRightRadius)
        // The arc starts at 0°, point (right, r), and sweeps counterclockwise to (right - r, 0),
        // where the path began.
        path.arcTo(RectF(right - 2 * mTopRightRadius, 0F, right, mTopRightRadius * 2F), 0F, -90F)
        path.close()
        canvas?.drawPath(path, mRoundPaint)
    }

    private fun drawBottomLeft(canvas: Canvas?) {
        if (mBottomLeftRadius <= 0) return

        val bottom = height.toFloat()
        val path = Path()
        path.moveTo(0f, bottom - mBottomLeftRadius)
        path.lineTo(0f, bottom)
        path.lineTo(mBottomLeftRadius, bottom)
        // Sweeps from (r, bottom) at 90° to (0, bottom - r) at 180°, closing the lower-left wedge.
        path.arcTo(RectF(0f, bottom - mBottomLeftRadius * 2f, mBottomLeftRadius * 2f, bottom), 90f, 90f)
        path.close()
        canvas?.drawPath(path, mRoundPaint)
    }

    private fun drawBottomRight(canvas: Canvas?) {
        if (mBottomRightRadius <= 0) return

        val bottom = height.toFloat()
        val right = width.toFloat()
        val path = Path()
        path.moveTo(right - mBottomRightRadius, bottom)
        path.lineTo(right, bottom)
        path.lineTo(right, bottom - mBottomRightRadius)
        // Sweeps from (right, bottom - r) at 0° to (right - r, bottom) at 90°, closing the
        // lower-right wedge.
        path.arcTo(
            RectF(right - mBottomRightRadius * 2f, bottom - mBottomRightRadius * 2f, right, bottom),
            0f, 90f
        )
        path.close()
        canvas?.drawPath(path, mRoundPaint)
    }
}
