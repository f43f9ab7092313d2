/*
 * Draws a camera framing overlay. It dims everything outside a clip rectangle, tints the inside,
 * draws corner brackets and a thin border, and places one icon inside the frame. onMeasure
 * computes the framing rectangle and both icon rectangles from the measured size, and onDraw reads
 * those rectangles, so a measure pass must happen before a useful draw. setType picks the icon and
 * triggers a redraw: "back" draws the back icon near the top-right of the frame, and any other
 * string draws the front icon near the top-left.
 */
package ctrip.android.finance.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import ctrip.android.finance.util.CameraViewUtil
import ctrip.android.pay.common.R
import ctrip.android.pay.foundation.util.ViewUtil

class CameraFocusView : View {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // frameDistance is how far each corner bracket sticks out past the frame edge, and
        // cornerWidth is the bracket thickness; both are 3dp.
        frameDistance = ViewUtil.dp2px(3f).toFloat()
        cornerWidth = ViewUtil.dp2px(3f).toFloat()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The cast throws ClassCastException if either resource does not load as a BitmapDrawable.
        bitmapBack = resources.getDrawable(R.drawable.payv2_finance_camera_people) as BitmapDrawable
        bitmapFront = resources.getDrawable(R.drawable.payv2_finance_china_icon) as BitmapDrawable
    }

    private lateinit var bitmapFront: BitmapDrawable
    private lateinit var bitmapBack: BitmapDrawable

    private var slideLeft: Int = 0
    private var isFirst: Boolean = false
    /**
     * With this default, the back icon is drawn until setType is called with another value.
     */
    private var cardType = "back"
    private var framingRect = Rect()
    private var iconRectFront = Rect()
    private var iconRectBack = Rect()

    /**
     * Length of each corner bracket arm, 18dp, reaching inward from the outer corner.
     */
    private var screenRate = ViewUtil.dp2px(18F).toFloat()
    private var frameDistance = 0F
    private var cornerWidth = 0F
    private lateinit var paint: Paint

    private var middleLineWidth: Int = 0

    fun setType(type: String) {
        cardType = type
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        // The back icon rect is a square of side 0.4 × height, inset 3% of the width from the
        // frame's right edge and 11% of the height from its top. The front icon is 0.25 × height
        // tall, and its width is scaled by 166/184; with height 1000 that gives 250 tall and about
        // 225 wide.
        framingRect.set(CameraViewUtil.getClipRect(measuredWidth, measuredHeight, 0.7f))

        // 人像
        iconRectBack.set((framingRect.right - measuredWidth * 0.03 - measuredHeight * 0.4).toInt(),
                (framingRect.top + measuredHeight * 0.11).toInt(),
                (framingRect.right - measuredWidth * 0.03).toInt(),
                (framingRect.top + measuredHeight * 0.11 + measuredHeight * 0.4).toInt())

        // 国徽
        iconRectFront.set((framingRect.left + measuredWidth * 0.04).toInt(),
                (framingRect.top + measuredHeight * 0.06).toInt(),
                (framingRect.left + measuredWidth * 0.04 + measuredHeight * 0.25 / 184 * 166).toInt(),
                (framingRect.top + measuredHeight * 0.06 + measuredHeight * 0.25).toInt())


    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (!isFirst) {
            isFirst = true
            slideLeft = framingRect.left
        }

        val width = width
        val height = height


        middleLineWidth = framingRect.height() / 10

        // 遮掩
        paint.color = Color.parseColor("#990B090B")
        // These four rects stop 1px short of framingRect on every side, so a 1px band around the
        // frame stays undimmed.
        canvas.drawRect(0f, 0f, width.toFloat(), (framingRect.top - 1).toFloat(), paint)//上
        canvas.drawRect(0f, (framingRect.top - 1).toFloat(), (framingRect.left - 1).toFloat(), (framingRect.bottom + 1).toFloat(), paint)//左
        canvas.drawRect((framingRect.right + 1).toFloat(), (framingRect.top - 1).toFloat(), width.toFloat(), (framingRect.bottom + 1).toFloat(), paint)//右
        canvas.drawRect(0f, (framingRect.bottom + 1).toFloat(), width.toFloat(), height.toFloat(), paint)//下


        // 背景
        paint.color = Color.WHITE
        // Alpha must be set after color, because setting color also resets alpha; the result is
        // white at 20/255 opacity.
        paint.alpha = 20
        canvas.drawRect(framingRect.left.toFloat(), framingRect.top.toFloat(), framingRect.right.toFloat(), framingRect.bottom.toFloat(), paint)

        // 矩形框
        paint.color = Color.WHITE
        // Each corner is two rects, one horizontal arm and one vertical arm. With frameDistance
        // and cornerWidth both 3dp, this arm spans from top − 3dp to top, so it sits just outside
        // the frame edge.
        canvas.drawRect(framingRect.left - frameDistance, framingRect.top - frameDistance, framingRect.left + screenRate, framingRect.top + cornerWidth - frameDistance, paint)
        canvas.drawRect(framingRect.left - frameDistance, framingRect.top - frameDistance, framingRect.left + cornerWidth - frameDistance, framingRect.top + screenRate, paint)

        canvas.drawRect(framingRect.right - screenRate, framingRect.top - frameDistance, framingRect.right + frameDistance, framingRect.top + cornerWidth - frameDistance, paint)
        canvas.drawRect(framingRect.right - cornerWidth + frameDistance, framingRect.top - frameDistance, framingRect.right + frameDistance, framingRect.top + screenRate, paint)

        canvas.drawRect(framingRect.left - frameDistance, framingRect.bottom - cornerWidth + frameDistance, framingRect.left + screenRate, framingRect.bottom + frameDistance, paint)
        canvas.drawRect(framingRect.left - frameDistance, framingRect.bottom - screenRate, framingRect.left + cornerWidth - frameDistance, framingRect.bottom + frameDistance, paint)

        canvas.drawRect(framingRect.right - screenRate, framingRect.bottom - cornerWidth + frameDistance, framingRect.right + frameDistance, framingRect.bottom + frameDistance, paint)
        canvas.drawRect(framingRect.right - cornerWidth + frameDistance, framingRect.bottom - screenRate, framingRect.right + frameDistance, framingRect.bottom + frameDistance, paint)


        // Each group of four values is one segment (x0, y0, x1, y1): top, left, right and bottom
        // edges in that order.
        val points: FloatArray = floatArrayOf(
                framingRect.left.toFloat(), framingRect.top.toFloat(), framingRect.right.toFloat(), framingRect.top.toFloat(),
                framingRect.left.toFloat(), framingRect.top.toFloat(), framingRect.left.toFloat(), framingRect.bottom.toFloat(),
                framingRect.right.toFloat(), framingRect.top.toFloat(), framingRect.right.toFloat(), framingRect.bottom.toFloat(),
                framingRect.left.toFloat(), framingRect.bottom.toFloat(), framingRect.right.toFloat(), framingRect.bottom.toFloat()

        )

        // 线
        paint.color = Color.WHITE
        // strokeWidth persists on the shared paint into later draws; it does not change the filled
        // rects.
        paint.strokeWidth = 2F
        canvas.drawLines(points, paint)


        // 国徽,人像图标
        if (bitmapBack != null && cardType == "back") {
            // A null source rect draws the whole bitmap scaled into the destination rect, using
            // the opaque white paint set above.
            canvas.drawBitmap(bitmapBack.bitmap, null, iconRectBack, paint)
        } else {
            canvas.drawBitmap(bitmapFront.bitmap, null, iconRectFront, paint)
        }

    }

}
