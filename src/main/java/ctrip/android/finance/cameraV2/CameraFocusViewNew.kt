/*
 * Draws an ID-card capture overlay: a dimmed mask around a framing rectangle, a tinted fill,
 * corner brackets, a thin outline and a card-side icon. onMeasure works out the framing rectangle
 * and both icon rectangles from the measured size, and onDraw only reads them, so drawing relies
 * on a measure pass having run first. setType, setError and setLoading store state and invalidate.
 * Error state switches the fill, bracket and outline colors and thickens the outline, and error or
 * loading hides the icon. frameRect hands the live framing rectangle to the hosting layout.
 */
package ctrip.android.finance.cameraV2

import android.content.Context
import android.content.res.Resources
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

class CameraFocusViewNew(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Thickness of each corner bar, 3dp from init; with frameDistance also 3dp, the inner edge of
     * each bar lands exactly on the frame edge.
     */
    private var cornerWidth: Float
    /**
     * Length of each corner bar, measured inward from the frame edge; the bars also reach
     * frameDistance outside that edge.
     */
    private var screenRate: Float
    private var framingRect: Rect
    /**
     * How far the corner brackets stick out past framingRect.
     */
    private var frameDistance: Float
    /**
     * Single paint shared by every shape; its color is reset before each group, and strokeWidth
     * only matters for the outline lines because the rectangles use the default fill style.
     */
    private var paint: Paint

    /**
     * 定位线高度
     */
    private var middleLineWidth = 0
    /**
     * Only "back" selects the back icon in onDraw; every other value draws the front icon.
     */
    private var cardType: String
    private var mErrorState: Boolean
    private var mLoadingState: Boolean
    private var iconRectBack: Rect
    private var iconRectFront: Rect
    /**
     * Loaded in init as bitmap resources, so both are assigned before the first draw.
     */
    private var bitmapBack: BitmapDrawable?
    private var bitmapFront: BitmapDrawable?
    private var slideLeft = 0
    /**
     * Guards the one-time copy of framingRect.left into slideLeft on the first draw.
     */
    private var isFirst = false

    /**
     * 设置证件类型
     *
     * @param type :front/back
     */
    fun setType(type: String) {
        cardType = type
        // Each setter only stores state and invalidates; the visible change happens in the next
        // onDraw.
        invalidate()
    }

    /**
     * 识别失败显示的红色
     *
     * @param error :true/false
     */
    fun setError(error: Boolean) {
        mErrorState = error
        invalidate()
    }

    /**
     * 开始上传图片loading
     */
    fun setLoading(loading: Boolean) {
        mLoadingState = loading
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 设置取景框
        framingRect.set(
            CameraViewUtil.getClipRect(
                measuredWidth,
                measuredHeight,
                0.7f
            )
        )
        val rectRatio = 0.4
        val rectSize = measuredHeight * rectRatio
        // Kotlin's indexed assignment calls Rect.set(left, top, right, bottom), and the assigned
        // value is the bottom. The back icon is a square of side 0.4 × measuredHeight. Its right
        // edge sits 3% of the width inside the frame's right edge, and its top sits 11% of the
        // height below the frame's top. For a 1000×800 view it is a 320px square whose right edge
        // is at frameRight − 30.
        iconRectBack[(framingRect.right - measuredWidth * 0.03 - rectSize).toInt(), (framingRect.top + measuredHeight * 0.11).toInt(), (framingRect.right - measuredWidth * 0.03).toInt()] =
            (framingRect.top + measuredHeight * 0.11 + rectSize).toInt()
        val rectRatioFront = 0.25
        val rectSizeFront = measuredHeight * rectRatioFront
        // The front icon is 0.25 × measuredHeight tall, with its width scaled by 166/184. It sits
        // 4% of the width and 6% of the height inside the frame's top-left corner; at a height of
        // 800 it is 200px tall and about 180px wide.
        iconRectFront[(framingRect.left + measuredWidth * 0.04).toInt(), (framingRect.top + measuredHeight * 0.06).toInt(), (framingRect.left + measuredWidth * 0.04 + rectSizeFront / 184 * 166).toInt()] =
            (framingRect.top + measuredHeight * 0.06 + rectSizeFront).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isFirst) {
            isFirst = true
            slideLeft = framingRect.left
        }
        val width = width
        val height = height

        // A tenth of the frame height, recomputed on each draw, e.g. 30 for a 300px frame.
        middleLineWidth = framingRect.height() / 10
        // 绘制取景框之外的背景
        paint.color = Color.parseColor("#990B090B")
        // Four strips dim everything outside framingRect grown by one pixel: the top strip and
        // bottom strip run full width, and the left and right strips sit beside the frame. The
        // one-pixel band left undimmed lies under the outline drawn later.
        canvas.drawRect(0F, 0F, width.toFloat(), (framingRect.top - 1).toFloat(), paint)
        canvas.drawRect(
            0F,
            (framingRect.top - 1).toFloat(),
            (framingRect.left - 1).toFloat(),
            (framingRect.bottom + 1).toFloat(),
            paint
        )
        canvas.drawRect(
            (framingRect.right + 1).toFloat(),
            (framingRect.top - 1).toFloat(),
            width.toFloat(),
            (framingRect.bottom + 1).toFloat(),
            paint
        )
        canvas.drawRect(0F, (framingRect.bottom + 1).toFloat(), width.toFloat(), height.toFloat(), paint)

        // Translucent tint over the frame interior; error state selects a different tint.
        paint.color = Color.parseColor(if (mErrorState) "#1AF5190A" else "#14FFFFFF")
        canvas.drawRect(
            framingRect.left.toFloat(),
            framingRect.top.toFloat(),
            framingRect.right.toFloat(),
            framingRect.bottom.toFloat(),
            paint
        )
        // Bracket color, switched in error state. Each corner gets a horizontal bar and a vertical
        // bar, each cornerWidth thick, running screenRate inward and frameDistance outward from
        // the frame edge.
        paint.color = Color.parseColor(if (mErrorState) "#FFF5190A" else "#FFFFFFFF")
        canvas.drawRect(
            framingRect.left - frameDistance,
            framingRect.top - frameDistance,
            framingRect.left + screenRate,
            framingRect.top + cornerWidth - frameDistance,
            paint
        )
        canvas.drawRect(
            framingRect.left - frameDistance,
            framingRect.top - frameDistance,
            framingRect.left + cornerWidth - frameDistance,
            framingRect.top + screenRate,
            paint
        )
        canvas.drawRect(
            framingRect.right - screenRate,
            framingRect.top - frameDistance,
            framingRect.right + frameDistance,
            framingRect.top + cornerWidth - frameDistance,
            paint
        )
        canvas.drawRect(
            framingRect.right - cornerWidth + frameDistance,
            framingRect.top - frameDistance,
            framingRect.right + frameDistance,
            framingRect.top + screenRate,
            paint
        )
        canvas.drawRect(
            framingRect.left - frameDistance,
            framingRect.bottom - cornerWidth + frameDistance,
            framingRect.left + screenRate,
            framingRect.bottom + frameDistance,
            paint
        )
        canvas.drawRect(
            framingRect.left - frameDistance,
            framingRect.bottom - screenRate,
            framingRect.left + cornerWidth - frameDistance,
            framingRect.bottom + frameDistance,
            paint
        )
        canvas.drawRect(
            framingRect.right - screenRate,
            framingRect.bottom - cornerWidth + frameDistance,
            framingRect.right + frameDistance,
            framingRect.bottom + frameDistance,
            paint
        )
        canvas.drawRect(
            framingRect.right - cornerWidth + frameDistance,
            framingRect.bottom - screenRate,
            framingRect.right + frameDistance,
            framingRect.bottom + frameDistance,
            paint
        )

        // Four segments of four floats each (x0, y0, x1, y1): the top, left, right and bottom
        // edges of the frame.
        val path = floatArrayOf(
            framingRect.left.toFloat(),
            framingRect.top.toFloat(),
            framingRect.right.toFloat(),
            framingRect.top.toFloat(),
            framingRect.left.toFloat(),
            framingRect.top.toFloat(),
            framingRect.left.toFloat(),
            framingRect.bottom.toFloat(),
            framingRect.right.toFloat(),
            framingRect.top.toFloat(),
            framingRect.right.toFloat(),
            framingRect.bottom.toFloat(),
            framingRect.left.toFloat(),
            framingRect.bottom.toFloat(),
            framingRect.right.toFloat(),
            framingRect.bottom.toFloat()
        )
        // The outline is 2dp in error state and 1dp otherwise; it is set on every draw because the
        // shared paint keeps its last value.
        paint.strokeWidth = ViewUtil.dp2px(if (mErrorState) 2 else 1).toFloat()
        canvas.drawLines(path, paint)
        // The icon is skipped in error or loading state; if cardType is not "back", or bitmapBack
        // is null, the front icon is drawn instead.
        if (!mErrorState && !mLoadingState) {
            if (bitmapBack != null && cardType == "back") {
                canvas.drawBitmap(bitmapBack!!.bitmap, null, iconRectBack, paint)
            } else {
                canvas.drawBitmap(bitmapFront!!.bitmap, null, iconRectFront, paint)
            }
        }
    }

    /**
     * Returns framingRect itself rather than a copy, so callers see the values from the latest
     * onMeasure.
     */
    val frameRect: Rect
        get() = framingRect

    /**
     * Assigns every property declared without an initializer, converting the dp sizes once.
     */
    init {
        cornerWidth = ViewUtil.dp2px(3.0f).toFloat()
        screenRate = ViewUtil.dp2px(18.0f).toFloat()
        framingRect = Rect()
        frameDistance = ViewUtil.dp2px(3.0f).toFloat()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        cardType = "back"
        iconRectFront = Rect()
        iconRectBack = Rect()
        mErrorState = false
        mLoadingState = false
        val res: Resources = resources
        // Both drawables must be BitmapDrawable resources, otherwise the cast throws
        // ClassCastException.
        bitmapBack = res.getDrawable(R.drawable.payv2_finance_camera_people) as BitmapDrawable
        bitmapFront = res.getDrawable(R.drawable.payv2_finance_china_icon) as BitmapDrawable
    }
}
