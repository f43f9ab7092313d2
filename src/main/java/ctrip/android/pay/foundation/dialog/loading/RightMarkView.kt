/*
 * Draws a check mark that grows along its path: a ValueAnimator drives a fraction from 0 to 1, and
 * each frame onDraw copies that fraction of the mark's length into a fresh path and strokes it.
 * onMeasure makes the view square and rebuilds the mark from its size, so the path length stays 0
 * and nothing is drawn until the view has been measured. The white colour and stroke width are
 * applied only in startAnimator.
 */
package ctrip.android.pay.foundation.dialog.loading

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

class RightMarkView(context: Context, attr: AttributeSet) : View(context, attr) {
    private var mPaint = Paint()
    private var mPathMeasure = PathMeasure()
    private var mDstPath = Path()
    private var mStrokeWidth: Float = 8f
    private var mAnimatorValue: Float = 0f
    private var mRightMarkValueAnimator: ValueAnimator? = null
    private var mPathLength = 0F
    private var mRealSize = 0
    val ANIMATOR_TIME = 750L

    init {
        initPaint()
        initMarkAnimator()
    }

    fun startAnimator(){
        mPaint.apply {
            strokeWidth = mStrokeWidth
            color = Color.WHITE
        }
        mRightMarkValueAnimator!!.start()
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the smaller of the two spec sizes, so a 120 by 80 spec gives an 80 by 80 view.
        mRealSize = min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        setMeasuredDimension(mRealSize, mRealSize)
        initRightMarkPath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mDstPath.reset()
        mDstPath.lineTo(0f, 0f)
        // For a size of 100 the mark runs from (30,50) to (43,66) to (75,40), about 20.6 plus
        // 41.2, so 61.8 long; at a value of 0.5 the first leg and about 10.3 of the second are
        // drawn.
        val stop = mPathLength * mAnimatorValue
        // Passing true starts the segment with a moveTo, so it does not join the origin point
        // added above.
        mPathMeasure.getSegment(0f, stop, mDstPath, true)
        canvas.drawPath(mDstPath, mPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mRightMarkValueAnimator != null) {
            if (mRightMarkValueAnimator!!.isRunning) {
                // Cancelling leaves mAnimatorValue at its last value, so a partly drawn mark stays
                // partly drawn if the view is shown again.
                mRightMarkValueAnimator!!.cancel()
            }
        }
    }

    private fun initPaint() {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
        }
    }

    private fun initMarkAnimator() {
        mRightMarkValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        mRightMarkValueAnimator!!.apply {
            addUpdateListener {
                mAnimatorValue = it.animatedValue as Float
                invalidate()
            }
            duration = ANIMATOR_TIME
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    private fun initRightMarkPath() {
        val rigthMarkPath = Path()
        // Points are fractions of mRealSize, so the mark scales with the measured view.
        rigthMarkPath.moveTo(mRealSize * 0.30f, mRealSize * 0.5f)
        rigthMarkPath.lineTo(mRealSize * 0.43f, mRealSize * 0.66f)
        rigthMarkPath.lineTo(mRealSize * 0.75f, mRealSize * 0.4f)
        mPathMeasure.setPath(rigthMarkPath, false)
        mPathLength = mPathMeasure.length
    }

}
