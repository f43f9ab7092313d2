/*
 * Draws a round record button that changes shape when recording starts. While idle it shows an
 * outer and an inner circle. startRecord switches to the recording state and starts a Scroller
 * that grows the outer radius over 200 ms. computeScroll reads each animation step into
 * currentRadius and sets the animated flag once the Scroller has finished. After that, onDraw
 * draws the larger circles, a small square and a clockwise progress ring whose sweep is mProgress
 * divided by mTotalProgress. stopRecord returns to the idle drawing.
 */
package ctrip.base.ui.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import ctrip.android.ctmediatools.R;
import ctrip.foundation.util.DeviceUtil;

public class VideoRecordProgressView extends View {
    /**
     * False while the Scroller is still running and true once computeScroll sees it finished. It
     * only matters while state is 1.
     */
    private boolean animated;
    /**
     * Outer-circle radius in pixels for the current animation frame, taken from the Scroller's X
     * position.
     */
    private int currentRadius;
    /**
     * Only stored and returned. Drawing depends on state, not on this flag.
     */
    private boolean isRecording;
    private int mCircleInnerColor;
    private int mCircleOuterColor;
    private Paint mInnerCirclePaint;
    private int mInnerSquarePressColor;
    private Paint mInnerSquarePressPaint;
    private Paint mOuterCirclePaint;
    private float mProgress;
    private int mRadiusInner;
    private int mRadiusInnerPress;
    private int mRadiusInnerSquarePress;
    private int mRadiusOuter;
    private int mRadiusOuterPress;
    private int mRingColor;
    private Paint mRingPaint;
    private float mRingRadius;
    private float mStrokeWidth;
    /**
     * The arc sweep is mProgress / mTotalProgress * 360. For example, 5 of 15 gives 120 degrees.
     * Set this before progress goes positive.
     */
    private float mTotalProgress;
    private Scroller scroller;
    /**
     * 1 means recording (grow animation, then the pressed drawing). Any other value draws the idle
     * button.
     */
    private int state;

    public VideoRecordProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        this.scroller = new Scroller(getContext());
        // The idle radii are 25dp inner and 35dp outer, and the pressed radii are 20dp inner and
        // 45dp outer.
        this.mRadiusInner = DeviceUtil.getPixelFromDip(25.0f);
        this.mRadiusInnerPress = DeviceUtil.getPixelFromDip(20.0f);
        this.mRadiusOuter = DeviceUtil.getPixelFromDip(35.0f);
        this.mRadiusOuterPress = DeviceUtil.getPixelFromDip(45.0f);
        this.mStrokeWidth = DeviceUtil.getPixelFromDip(4.0f);
        this.mRadiusInnerSquarePress = DeviceUtil.getPixelFromDip(8.0f);
        this.mCircleInnerColor = ContextCompat.getColor(context, R.color.video_record_btn_inner_color);
        this.mCircleOuterColor = ContextCompat.getColor(context, R.color.video_record_btn_outer_color);
        this.mRingColor = ContextCompat.getColor(context, R.color.video_record_ring_color);
        this.mInnerSquarePressColor = ContextCompat.getColor(context, R.color.video_record_ring_color);
        // The stroke is centred on the arc's path, so the path is pulled in by half the 4dp width:
        // a 43dp path with a stroke spanning 41 to 45dp, ending flush with the 45dp circle.
        this.mRingRadius = this.mRadiusOuterPress - (this.mStrokeWidth / 2.0f);
    }

    private void initVariable() {
        this.mInnerSquarePressPaint = new Paint();
        this.mInnerSquarePressPaint.setAntiAlias(true);
        this.mInnerSquarePressPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mInnerSquarePressPaint.setStyle(Paint.Style.FILL);
        this.mInnerSquarePressPaint.setColor(this.mInnerSquarePressColor);
        this.mInnerSquarePressPaint.setStrokeCap(Paint.Cap.SQUARE);
        this.mOuterCirclePaint = new Paint();
        this.mOuterCirclePaint.setAntiAlias(true);
        this.mOuterCirclePaint.setColor(this.mCircleOuterColor);
        this.mOuterCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        this.mOuterCirclePaint.setStyle(Paint.Style.FILL);
        this.mInnerCirclePaint = new Paint();
        this.mInnerCirclePaint.setAntiAlias(true);
        this.mInnerCirclePaint.setColor(this.mCircleInnerColor);
        this.mInnerCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        this.mInnerCirclePaint.setStyle(Paint.Style.FILL);
        this.mRingPaint = new Paint();
        this.mRingPaint.setAntiAlias(true);
        this.mRingPaint.setColor(this.mRingColor);
        // STROKE style makes drawArc draw a ring segment instead of a filled wedge.
        this.mRingPaint.setStyle(Paint.Style.STROKE);
        this.mRingPaint.setStrokeWidth(this.mStrokeWidth);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        // The centre comes from the view size, but the radii are fixed pixels, so the full pressed
        // circle needs a view of at least 90dp.
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        if (this.state != 1) {
            canvas.drawCircle(centerX, centerY, this.mRadiusOuter, this.mOuterCirclePaint);
            canvas.drawCircle(centerX, centerY, this.mRadiusInner, this.mInnerCirclePaint);
            return;
        }
        // While the grow animation is running, only the outer circle is drawn, at the animated
        // radius.
        if (!this.animated) {
            canvas.drawCircle(centerX, centerY, this.currentRadius, this.mOuterCirclePaint);
            return;
        }
        canvas.drawCircle(centerX, centerY, this.mRadiusOuterPress, this.mOuterCirclePaint);
        canvas.drawCircle(centerX, centerY, this.mRadiusInnerPress, this.mInnerCirclePaint);
        // The half-side is 8dp, so the square is 16dp across, centred inside the 20dp inner
        // circle.
        int squareHalf = this.mRadiusInnerSquarePress;
        canvas.drawRect(centerX - squareHalf, centerY + squareHalf, centerX + squareHalf, centerY - squareHalf, this.mInnerSquarePressPaint);
        float progress = this.mProgress;
        // Skips the arc at zero or negative progress, so no stray stroke shows when recording
        // starts.
        if (progress > 0.0f) {
            RectF ringBounds = new RectF();
            ringBounds.left = centerX - this.mRingRadius;
            ringBounds.top = centerY - this.mRingRadius;
            ringBounds.right = (this.mRingRadius * 2.0f) + (centerX - this.mRingRadius);
            ringBounds.bottom = (this.mRingRadius * 2.0f) + (centerY - this.mRingRadius);
            // Starting at -90 degrees puts the ring's start at 12 o'clock, and a positive sweep
            // grows clockwise.
            canvas.drawArc(ringBounds, -90.0f, (progress / this.mTotalProgress) * 360.0f, false, this.mRingPaint);
        }
    }

    @Override // android.view.View
    public void computeScroll() {
        super.computeScroll();
        Scroller scroller = this.scroller;
        if (scroller == null) {
            return;
        }
        // The Scroller drives a radius, not a scroll. While it runs, each frame stores its X value
        // and redraws. Once it has finished, the pressed drawing takes over.
        if (scroller.computeScrollOffset()) {
            this.animated = false;
            this.currentRadius = this.scroller.getCurrX();
            invalidate();
            return;
        }
        this.animated = true;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void startRecord() {
        this.state = 1;
        // Animates X from the idle outer radius to the pressed one over 200 ms, for example from
        // 35dp by +10dp to 45dp.
        this.scroller.startScroll(this.mRadiusOuter, 0, this.mRadiusOuterPress - this.mRadiusOuter, 0, 200);
        invalidate();
    }

    public void stopRecord() {
        this.state = 0;
        // mProgress is not reset, so a later startRecord shows the old arc unless setProgress is
        // called again.
        invalidate();
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    public void setRecording(boolean recording) {
        // Does not redraw or change state.
        this.isRecording = recording;
    }

    public void setmTotalProgress(float totalProgress) {
        // Does not redraw, so the new total shows only on the next invalidate, for example from
        // setProgress.
        this.mTotalProgress = totalProgress;
    }
}
