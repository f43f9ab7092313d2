/*
 * Seek bar that can draw its progress number above the thumb and can be set to ignore touches.
 * Text colour, text size and touch cancelling come from XML attributes. Horizontal padding of half
 * the widest label, "100", lets the label centre over the thumb even at either end. The number is
 * drawn in onDraw only when isShowTopText and isSupportShowTopText are both true.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import ctrip.android.commoncomponent.R;
import ctrip.foundation.util.DeviceUtil;

/**
 * Description : 自定义可以在进度条上方显示进度数值的seekBar
 */
public class SelectFilterSeekBar extends AppCompatSeekBar {

    private Paint mPaint;
    private String mText;
    private float mTextSize;
    private int mTextColor;
    /**
     * Pixel width reserved for the label: the measured width of "100" plus 3 px.
     */
    private int mTextAreaWidth;

    private final int textMarginTop = DeviceUtil.getPixelFromDip(4);
    private final int mTextAreaHeight = DeviceUtil.getPixelFromDip(18);

    /**
     * Both flags start false and are read only in init and onDraw.
     */
    private boolean isShowTopText;
    private boolean isSupportShowTopText;

    private boolean mCancelTouch;

    public SelectFilterSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SelectFilterSeekBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public SelectFilterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CTFilterSelectSeekBar);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);

                // The defaults apply only to attributes that are present; without attrs, the
                // colour stays 0 (fully transparent) and the size stays 0.
                if (attr == R.styleable.CTFilterSelectSeekBar_textColor) {
                    mTextColor = ta.getColor(attr, Color.WHITE);
                } else if (attr == R.styleable.CTFilterSelectSeekBar_textSize) {
                    mTextSize = ta.getDimension(attr, 14);
                } else if (attr == R.styleable.CTFilterSelectSeekBar_cancelTouch) {
                    mCancelTouch = ta.getBoolean(attr, false);
                }
            }
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);

        // Example: if "100" measures 27 px, the area is 30 px and each side gets 15 px of padding.
        mTextAreaWidth = getTextWidth("100", mPaint) + 3;
        int mleft = Math.round(mTextAreaWidth / 2f);

        // Top padding reserves the text height plus a 4 dp margin only if isSupportShowTopText is
        // already true here; otherwise it is 0.
        setPadding(mleft, isSupportShowTopText ? Math.round(mTextAreaHeight) + textMarginTop : 0, mleft, 0);
    }

    public void onMyProgressChanged() {
        invalidate();
    }

    /**
     * Example: track width 300, progress 50, max 100 gives 150; the label "50" at 14 px wide in a
     * 30 px area gets offset 8, so dx is 158. That equals the thumb centre (padding 15 + 150)
     * minus half the text width, which centres the text.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowTopText && isSupportShowTopText) {
            mText = String.valueOf(getProgress());
            Rect bounds = getProgressDrawable().getBounds();
            float textWidth = getTextWidth(mText, mPaint);
            float offset = (mTextAreaWidth - textWidth) / 2;
            float progress = ((float) (bounds.width() * getProgress())) / getMax();
            float dx = progress + offset;
            // The text baseline sits at the bottom of the reserved text area.
            float dy = mTextAreaHeight;
            canvas.drawText(mText, dx, dy, mPaint);
        }
    }

    /**
     * Returns the right edge of the measured text bounds, so any leading bearing counts toward the
     * width.
     */
    private int getTextWidth(String mText, Paint mPaint) {
        Rect rect = new Rect();
        mPaint.getTextBounds(mText, 0, mText.length(), rect);
        return rect.left + rect.width();
    }

    /**
     * When cancelTouch is set, every touch returns false, so dragging never moves this bar and the
     * gesture falls to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //可以禁止滑动
        if (mCancelTouch) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
