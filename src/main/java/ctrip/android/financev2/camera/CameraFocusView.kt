/*
 * Draws the scan overlay for a camera screen: it dims everything outside a fixed framing
 * rectangle, tints the inside faintly, marks its corners with white L-shaped bars, outlines it and
 * places a guide image chosen by cardType. The framing rectangle is computed once in init from the
 * screen size, not the view size. It uses the same 0.7, 0.63 and 0.4 factors that
 * CustomCameraActivity.getCorpRect uses to crop the captured photo, so both must change together.
 * setType swaps the guide image and invalidates, and onDraw then repaints everything from the
 * stored fields.
 */
package ctrip.android.financev2.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.foundation.util.DeviceUtil

class CameraFocusView(context: Context, attrs: AttributeSet) :
        View(context, attrs) {

    /**
     * Set on the first onDraw so the one-time step there runs only once per view.
     */
    private var isFirst = false
    private var middleLineWidth: Int = 0
    private val paint: Paint
    private var slideLeft: Int = 0
    // 屏幕中的矩形框
    private val framingRect: Rect
    /**
     * "back" selects the person image in onDraw; any other value selects the other icon.
     */
    private var cardType: String = "back"
    /**
     * Length of each corner bar, measured along the frame edge from the corner point.
     */
    private var screenRate: Float = ViewUtil.dp2px(18f).toFloat()
    // 扫描框4个直角边框的偏移与厚度（单位：dp）
    private var frameDistance: Float = ViewUtil.dp2px(3f).toFloat()
    private var cornerWidth: Float = ViewUtil.dp2px(3f).toFloat()

    /**
     * Stores the type and requests a redraw so the new guide image appears; the value is not
     * checked.
     */
    fun setType(type: String) {
        cardType = type
        invalidate()
    }

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Example for a 1920 by 1080 screen (w by h): height 756, width 756 / 0.63 = 1200, top
        // offset (1080 - 756) * 0.4 = 129.6. That gives Rect(360, 129, 1560, 885), centred
        // horizontally and placed above the vertical centre.
        val h = DeviceUtil.getScreenHeight()
        val w = DeviceUtil.getScreenWidth()
        val height = h * 0.7
        val width = height / (0.63)
        val yTopBottom = (h - height) * 0.4
        framingRect = Rect(((w - width) / 2).toInt(), yTopBottom.toInt(), ((w - width) / 2 + width).toInt(), ((yTopBottom + height).toInt()));
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (!this.isFirst) {
            this.isFirst = true
            this.slideLeft = framingRect.left
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        // 获取控件宽和高
        val width = width
        val height = height
        this.middleLineWidth = framingRect.height() / 10
        // The four dark rectangles cover the strips above, left of, right of and below the frame.
        // Each reaches 1 px past the frame edge so no unshaded seam remains; the ARGB colour is
        // partly transparent.
        paint.color = Color.parseColor("#990B090B")
        canvas?.drawRect(0f, 0f, width.toFloat(), (framingRect.top - 1).toFloat(), paint)
        canvas?.drawRect(
                0f,
                (framingRect.top - 1).toFloat(),
                (framingRect.left - 1).toFloat(),
                (framingRect.bottom + 1).toFloat(),
                paint
        )
        canvas?.drawRect(
                (framingRect.right + 1).toFloat(),
                (framingRect.top - 1).toFloat(),
                width.toFloat(),
                (framingRect.bottom + 1).toFloat(),
                paint
        )
        canvas?.drawRect(
                0f,
                (framingRect.bottom + 1).toFloat(),
                width.toFloat(),
                height.toFloat(),
                paint
        )
        // Faint white wash over the frame interior, with alpha 20 out of 255.
        paint.color = Color.WHITE
        paint.alpha = 20
        canvas?.drawRect(
                framingRect.left.toFloat(),
                framingRect.top.toFloat(),
                framingRect.right.toFloat(),
                framingRect.bottom.toFloat(),
                paint
        )
        // Setting the colour again also resets alpha to opaque, which the corner bars need after
        // the wash. With frameDistance and cornerWidth both 3 dp, a horizontal bar spans from top
        // - 3 dp to top, so each bar sits just outside the frame edge and runs screenRate (18 dp)
        // inward.
        paint.color = Color.WHITE
        // 左上角
        canvas?.drawRect(
                framingRect.left - frameDistance,
                framingRect.top - frameDistance,
                framingRect.left + screenRate,
                framingRect.top + cornerWidth - frameDistance,
                paint
        )
        // Vertical bar of the same corner; each corner is one horizontal and one vertical
        // rectangle that overlap at the corner point.
        canvas?.drawRect(
                framingRect.left - frameDistance,
                framingRect.top - frameDistance,
                framingRect.left + cornerWidth - frameDistance,
                framingRect.top + screenRate,
                paint
        )
        // 右上角
        canvas?.drawRect(
                framingRect.right - screenRate,
                framingRect.top - frameDistance,
                framingRect.right + frameDistance,
                framingRect.top + cornerWidth - frameDistance,
                paint
        )
        // right - cornerWidth + frameDistance equals right here, so the right-hand vertical bars
        // also sit just outside the frame.
        canvas?.drawRect(
                framingRect.right - cornerWidth + frameDistance,
                framingRect.top - frameDistance,
                framingRect.right + frameDistance,
                framingRect.top + screenRate,
                paint
        )
        // 左下角
        canvas?.drawRect(
                framingRect.left - frameDistance,
                framingRect.bottom - cornerWidth + frameDistance,
                framingRect.left + screenRate,
                framingRect.bottom + frameDistance,
                paint
        )
        canvas?.drawRect(
                framingRect.left - frameDistance,
                framingRect.bottom - screenRate,
                framingRect.left + cornerWidth - frameDistance,
                framingRect.bottom + frameDistance,
                paint
        )
        // 右下角
        canvas?.drawRect(
                framingRect.right - screenRate,
                framingRect.bottom - cornerWidth + frameDistance,
                framingRect.right + frameDistance,
                framingRect.bottom + frameDistance,
                paint
        )
        canvas?.drawRect(
                framingRect.right - cornerWidth + frameDistance,
                framingRect.bottom - screenRate,
                framingRect.right + frameDistance,
                framingRect.bottom + frameDistance,
                paint
        )

        // drawLines reads four floats per segment (x0, y0, x1, y1), so these 16 values give the
        // top, left, right and bottom edges of the frame.
        val lineCoordinates = floatArrayOf(
                //左上
                framingRect.left.toFloat(), framingRect.top.toFloat(), framingRect.right.toFloat(), framingRect.top.toFloat(),
                framingRect.left.toFloat(), framingRect.top.toFloat(), framingRect.left.toFloat(), framingRect.bottom.toFloat(),
                //右下
                framingRect.right.toFloat(), framingRect.top.toFloat(), framingRect.right.toFloat(), framingRect.bottom.toFloat(),
                framingRect.left.toFloat(), framingRect.bottom.toFloat(), framingRect.right.toFloat(), framingRect.bottom.toFloat()
        )
        paint.color = Color.WHITE
        paint.strokeWidth = 2f
        canvas?.drawLines(lineCoordinates, paint)

        // Guide image geometry is based on screen size, like framingRect.
        val h = DeviceUtil.getScreenHeight()
        val w = DeviceUtil.getScreenWidth()
        // Back type: a square of side h * 0.4 whose right edge sits w * 0.03 inside the frame's
        // right edge and whose top is h * 0.11 below the frame top. On a 1920 by 1080 screen that
        // is a 432 px square ending at x = 1502.
        if ("back" == cardType){
            val height = h * 0.4
            val right = framingRect.right - w * 0.03
            val rect = Rect((right - height).toInt(), (framingRect.top + h * 0.11).toInt(), right.toInt(), (framingRect.top + h * 0.11 + height).toInt())
            if (canvas != null) {
                // The drawable is fetched and scaled into rect on every draw; the null source rect
                // means the whole bitmap is drawn.
                val drawable = resources.getDrawable(R.drawable.payv2_finance_camera_people) as BitmapDrawable
                canvas.drawBitmap(drawable.bitmap, null, rect, paint)
            }
        } else {
            // Other types: an image h * 0.25 tall and 166/184 of that wide, starting w * 0.04
            // right of the frame's left edge and h * 0.06 below its top. For h = 1080 that is 270
            // px tall and about 244 px wide.
            val height = h * 0.25
            val right = framingRect.left + w * 0.04
            val rect = Rect((framingRect.left + w * 0.04).toInt(), (framingRect.top + h * 0.06).toInt(), (right + height / 184 * 166).toInt(), (framingRect.top + h * 0.06 + height).toInt())
            if (canvas != null) {
                val drawable = resources.getDrawable(R.drawable.payv2_finance_china_icon) as BitmapDrawable
                canvas.drawBitmap(drawable.bitmap, null, rect, paint)
            }
        }
    }
}
