/*
 * Draws a circular progress indicator: a gray full ring, a white arc whose sweep matches the
 * progress out of 100, and the whole-number percentage centered inside. setProgress stores the
 * value and invalidates, and onDraw reads it along with the view's width to lay out ring, arc and
 * text.
 */
package ctrip.base.ui.videoplayer.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import ctrip.foundation.util.DeviceUtil;

public class CircleProgress extends View {
    private static final String TAG = "CircleProgress";

    private int mProgress = 0;
    private final int mMax = 100;
    private Paint mCirclePaint;
    private Paint mTextPaint;
    /**
     * Stroke width in pixels, also used as the ring's inset from the view edge so the stroke stays
     * inside the bounds.
     */
    private float mArcWidth;


    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mArcWidth = DeviceUtil.getPixelFromDip(4);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mArcWidth);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStrokeWidth(0);
        mTextPaint.setTextSize(DeviceUtil.getPixelFromDip(15));
    }

    public void setProgress(int progress) {
        Log.i(TAG, "当前值：" + progress + "，最大值：" + mMax);
        // Values outside 0 to 100 are dropped and the previous progress is kept.
        if (progress >= 0 && progress <= mMax) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is read, so ring, arc and text are placed as if the view were square.
        int center = getWidth() / 2;
        float radius = center - mArcWidth;
        mCirclePaint.setColor(Color.GRAY);
        canvas.drawCircle(center, center, radius, mCirclePaint);

        mCirclePaint.setColor(Color.WHITE);
        RectF oval = new RectF();
        oval.set(mArcWidth, mArcWidth, getWidth() - mArcWidth, getWidth() - mArcWidth);
        // The sweep uses integer math and starts at 90 degrees, the bottom of the circle, going
        // clockwise: progress 25 gives 25 * 360 / 100 = 90 degrees.
        canvas.drawArc(oval, 90, mProgress * 360 / mMax, false, mCirclePaint);

        String percentStr = (int) (mProgress / (float) mMax * 100) + "%";
        Rect rect = new Rect();
        mTextPaint.getTextBounds(percentStr, 0, percentStr.length(), rect);
        canvas.drawText(percentStr, center - rect.width() / 2, center + rect.height() / 2, mTextPaint);

    }
}
