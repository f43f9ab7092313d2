/*
 * Paints a speech-bubble background behind this LinearLayout's children: a rounded rectangle with
 * a triangular arrow on one side. Style attributes set the fill color, corner radius, arrow
 * offset, stroke width and stroke color, and the setters change them and invalidate. On each draw,
 * the padding on the arrow side becomes the arrow height. drawView then paints the stroke shape at
 * full size and the fill shape inset by strokeWidth on top, so the border is the strip left
 * between them. One shared Path is reset and reused for every triangle.
 */
package ctrip.android.pay.foundation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import ctrip.android.pay.foundation.R
import ctrip.foundation.ProguardKeep

@ProguardKeep
class BubbleLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {

    private var mPath: Path? = null
    private var mBorderPaint: Paint? = null
    private var mStrokePaint: Paint? = null
    private var mRadius = 0
    private var mDirection = RIGHT
    /**
     * Recomputed from the padding on the arrow side at every onDraw, so setting it elsewhere has
     * no lasting effect.
     */
    private var triangleHeight = 0
    //偏移量
    private var mOffset = 0
    /**
     * Inset of the fill shape; the stroke layer is drawn only while this is nonzero.
     */
    private var strokeWidth = 0

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        // The default fill is opaque white, while a color of 0 yields a null paint and no fill.
        mBorderPaint = getPaint(typedArray.getColor(R.styleable.BubbleLayout_pay_bubble_background_color, 0xffffffff.toInt()))
        mRadius = typedArray.getDimensionPixelSize(R.styleable.BubbleLayout_pay_bubble_radius, 0)
        mOffset = typedArray.getDimensionPixelOffset(R.styleable.BubbleLayout_pay_bubble_offset, 0)
        strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.BubbleLayout_pay_bubble_stroke_width, 0)
        // A stroke color of 0, the default, yields a null paint, so no border is drawn.
        val strokeColor = typedArray.getInt(R.styleable.BubbleLayout_pay_bubble_stroke_color, 0)
        mStrokePaint = getPaint(strokeColor)
        typedArray.recycle()
        mPath = Path()
        // ViewGroups skip onDraw by default, so without this call the bubble would never be
        // painted.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /** The side the arrow points to (LEFT, RIGHT, TOP, BOTTOM). */
    var bubbleDirection: Int
        get() = mDirection
        set(value) {
            // Any Int is accepted; values other than the four constants make onDraw draw nothing.
            mDirection = value
            invalidate()
        }

    fun setBubbleBackColor(color: Int) {
        mBorderPaint = getPaint(color)
        invalidate()
    }

    fun setStrokePaint(color: Int) {
        mStrokePaint = getPaint(color)
        invalidate()
    }

    /**
     * Shifts the arrow's centre along its side, on x for TOP and BOTTOM and on y for LEFT and
     * RIGHT.
     */
    fun setTriangleOffset(offset: Int) {
        mOffset = offset
        invalidate()
    }

    /**
     * Color 0 maps to null, which drawView treats as skipping that layer.
     */
    private fun getPaint(paintColor: Int): Paint? {

        if(paintColor == 0){
            return null
        }

        val paint = Paint()

        paint.isAntiAlias = true

        paint.isDither = true

        paint.color = paintColor

        return paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //不要影响原有的布局，直接在最后调用即可

        if (mDirection == LEFT) {

            // The padding also keeps the children out of the arrow area.
            triangleHeight = paddingLeft // 这里传递三角形高度 正好大家可以直接修改padding达到修改三角形的目的

            drawView(canvas, LEFT)
        } else if (mDirection == RIGHT) {

            triangleHeight = paddingRight

            drawView(canvas, RIGHT)
        } else if (mDirection == TOP) {

            triangleHeight = paddingTop

            drawView(canvas, TOP)
        } else if (mDirection == BOTTOM) {

            triangleHeight = paddingBottom

            drawView(canvas, BOTTOM)
        }
    }

    /**
     * Example: width 200, RIGHT, paddingRight 10, strokeWidth 2 gives a stroke rectangle from x 0
     * to 190 and a fill rectangle from x 2 to 188, leaving a 2px border.
     */
    private fun drawView(canvas: Canvas, direction: Int) {
        if (mStrokePaint != null) {
            var paint: Paint? = null
            if (strokeWidth != 0) {
                paint = mStrokePaint
            }
            if (paint != null) {
                drawRound(canvas, paint, direction, 0)
                drawTriangle(canvas, paint, direction, 0)
            }
        }
        if (mBorderPaint != null) {
            drawRound(canvas, mBorderPaint!!, direction, strokeWidth)
            drawTriangle(canvas, mBorderPaint!!, direction, strokeWidth)
        }
    }

    /**
     * 绘制圆角矩形
     */
    private fun drawRound(canvas: Canvas, paint: Paint, direction: Int, strokeWidth: Int) {
        if (direction == TOP) {
            canvas.drawRoundRect(strokeWidth.toFloat(), (strokeWidth + triangleHeight).toFloat(), (width - strokeWidth).toFloat(), (height - strokeWidth).toFloat(), mRadius.toFloat(),
                    mRadius.toFloat(), paint)
        } else if (direction == BOTTOM) {
            canvas.drawRoundRect(strokeWidth.toFloat(), strokeWidth.toFloat(), (width - strokeWidth).toFloat(), (height - triangleHeight - strokeWidth).toFloat(), mRadius.toFloat(),
                    mRadius.toFloat(), paint)

        } else if (direction == LEFT) {
            canvas.drawRoundRect((strokeWidth + triangleHeight).toFloat(), strokeWidth.toFloat(), (width - strokeWidth).toFloat(), (height - strokeWidth).toFloat(), mRadius.toFloat(),
                    mRadius.toFloat(), paint)

        } else if (direction == RIGHT) {
            canvas.drawRoundRect(strokeWidth.toFloat(), strokeWidth.toFloat(), (width - strokeWidth - triangleHeight).toFloat(), (height - strokeWidth).toFloat(), mRadius.toFloat(),
                    mRadius.toFloat(), paint)

        }
    }


    /**
     * 绘制三角形  宽度为triangleHeight * 2
     *
     */
    private fun drawTriangle(canvas: Canvas, paint: Paint, direction: Int, strokeWidth: Int) {
        // Clears the previous triangle so that the stroke and fill passes do not accumulate
        // points.
        mPath?.reset()
        if (direction == TOP) {
            mPath?.moveTo((width / 2 + mOffset - triangleHeight + strokeWidth / 2).toFloat(), (triangleHeight + strokeWidth).toFloat())
            mPath?.lineTo((width / 2 + mOffset).toFloat(), (strokeWidth + strokeWidth / 2).toFloat())
            mPath?.lineTo((width / 2 + triangleHeight - strokeWidth / 2 + mOffset).toFloat(), (triangleHeight + strokeWidth).toFloat())

        } else if (direction == BOTTOM) {
            mPath?.moveTo((width / 2 + mOffset - triangleHeight + strokeWidth / 2).toFloat(), (height - triangleHeight - strokeWidth).toFloat())
            mPath?.lineTo((width / 2 + mOffset).toFloat(), (height - strokeWidth - strokeWidth / 2).toFloat())
            mPath?.lineTo((width / 2 + triangleHeight - strokeWidth / 2 + mOffset).toFloat(), (height - triangleHeight - strokeWidth).toFloat())

        } else if (direction == LEFT) {
            mPath?.moveTo((strokeWidth + triangleHeight).toFloat(), (height / 2 - triangleHeight + strokeWidth / 2 + mOffset).toFloat())
            mPath?.lineTo((strokeWidth + strokeWidth / 2).toFloat(), (height / 2 + mOffset).toFloat())
            mPath?.lineTo((strokeWidth + triangleHeight).toFloat(), (height / 2 + triangleHeight - strokeWidth / 2 + mOffset).toFloat())

        } else if (direction == RIGHT) {
            mPath?.moveTo((width - strokeWidth - triangleHeight).toFloat(), (height / 2 - triangleHeight + strokeWidth / 2 + mOffset).toFloat())
            mPath?.lineTo((width - strokeWidth / 2 - strokeWidth).toFloat(), (height / 2 + mOffset).toFloat())
            mPath?.lineTo((width - strokeWidth - triangleHeight).toFloat(), (height / 2 + triangleHeight - strokeWidth / 2 + mOffset).toFloat())

        } else {
            // An unknown direction draws no triangle.
            return
        }
        mPath?.let { canvas.drawPath(it, paint) }
    }

    companion object {
        /**
         * Values matched by bubbleDirection and onDraw; RIGHT is the initial direction.
         */
        val LEFT = 1

        val RIGHT = 2

        val TOP = 3

        val BOTTOM = 4
    }
}
