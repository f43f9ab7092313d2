/*
 * Draws a white check mark as a stroke that grows from its first point to its last over 750 ms.
 * The constructor builds the paint and a 0-to-1 animator. Each animator update stores the progress
 * and redraws, and `onDraw` copies that fraction of the path's length into a fresh path. The path
 * and its length are built in `onMeasure` from the square side, so nothing is drawn until the view
 * has been measured.
 */
package ctrip.android.pay.business.dialog.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.min

/**
 * 打勾动画
 */
class RightMarkView : View {

    /**
     * Animation duration in milliseconds, applied in initMarkAnimator.
     */
    val ANIMATOR_TIME = 750L
    private var mPaint: Paint = Paint()
    private var mPathMeasure: PathMeasure = PathMeasure()
    private var mDstPath: Path = Path()
    private var mRightMarkValueAnimator: ValueAnimator? = null

    //path的长度
    private var mPathLength = 0f
    //动画当前进度值
    private var mAnimatorValue = 0f
    /**
     * Side of the square the view is measured to; every path point is a fraction of it.
     */
    private var mRealSize = 0
    private var mStrokeWidth = 8f

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initPaint()
        initMarkAnimator()
    }

    fun startAnimator() {
        // Stroke width and colour are applied here, so only the paint used after this call has
        // them.
        mPaint.strokeWidth = mStrokeWidth
        mPaint.color = Color.WHITE
        mRightMarkValueAnimator!!.start()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // For example, 200 by 120 gives a 120 by 120 view.
        val realSize = min(measuredWidth, measuredHeight)
        mRealSize = realSize
        //注意，这里是将测量的宽与高都设置为最短边
        setMeasuredDimension(realSize, realSize)
        // The path is rebuilt on every measure, so it follows size changes.
        initRightMarkPath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mDstPath.reset()
        mDstPath.lineTo(0f, 0f)
        //这里是根据当前的显示值*路径长度获取到当前位置的片段
        val stop = mPathLength * mAnimatorValue
        mPathMeasure.getSegment(0f, stop, mDstPath, true)
        canvas.drawPath(mDstPath, mPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops updates that would otherwise keep invalidating a detached view.
        if (mRightMarkValueAnimator != null && mRightMarkValueAnimator!!.isRunning) {
            mRightMarkValueAnimator!!.cancel()
        }
    }

    private fun initPaint() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeJoin = Paint.Join.ROUND
    }

    private fun initMarkAnimator() {
        mRightMarkValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        mRightMarkValueAnimator!!.addUpdateListener { animation ->
            mAnimatorValue = animation.animatedValue as Float
            // Each invalidate triggers onDraw, which draws the longer segment.
            invalidate()
        }
        mRightMarkValueAnimator!!.duration = ANIMATOR_TIME
        mRightMarkValueAnimator!!.interpolator = AccelerateDecelerateInterpolator()
    }

    private fun initRightMarkPath() {
        val path = Path()
        //打勾路径的各点按控件尺寸的比例计算
        path.moveTo((mRealSize * 0.3).toFloat(), (mRealSize*0.5).toFloat())
        path.lineTo((mRealSize*0.43).toFloat(), (mRealSize*0.66).toFloat())
        path.lineTo((mRealSize*0.75).toFloat(), (mRealSize*0.4).toFloat())
        // Passing false keeps the path open, so the length covers only the two strokes.
        mPathMeasure.setPath(path, false)
        mPathLength = mPathMeasure.length
    }

}
