/*
 * Draws a vertical strip of short index labels and reports which one the finger is on while it
 * touches or slides along the strip. onMeasure splits the height into equal rows, capped at the
 * text height plus MAX_TEXT_MARGIN, and centers the block. onDraw and the touch code both use that
 * row height and top offset. A touch sets mCurrentPosition, highlights that row with a filled
 * circle and calls the listener, and lifting or cancelling reports -1.
 */
package ctrip.business.cityselector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.android.cityselector.R;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引控件
 * 建议宽度(android:layout_width="wrap_content")
 * 建议高度(android:layout_height="match_parent")
 */
public class CTCitySelectorIndexView extends View {

    private static final int MAX_TEXT_MARGIN = DeviceUtil.getPixelFromDip(30.0F);//单个索引在文字高度之外的最大间距

    private Paint mPaint;
    /**
     * These -1 values mark attributes not yet read; initView replaces any that are still -1 with
     * defaults.
     */
    private float mTextSize = -1;
    private int mTextColor = -1;
    private int mTextSelectedColor = -1;
    private int mTextSelectedBg = -1;
    private int mCurrentPosition = -1;//当前位置，默认不选中
    /**
     * -1 means no rows are laid out, which stops both drawing and touch handling.
     */
    private int mSingleTextHeight = -1;
    private int mTextOffset = 0;//顶部padding

    private OnSelectedListener mOnSelectedListener;
    private List<String> mIndexList = new ArrayList<>();

    public CTCitySelectorIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (null != attrs) {
            // Values set in XML win, and each missing attribute gets the same default as the
            // fallbacks below.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CTCitySelectorIndexView);
            mTextSize = arr.getDimension(R.styleable.CTCitySelectorIndexView_csiv_textSize, DeviceUtil.getPixelFromDip(12.0F));
            mTextColor = arr.getColor(R.styleable.CTCitySelectorIndexView_csiv_textColor, getResources().getColor(R.color.city_selector_blue_color));
            mTextSelectedColor = arr.getColor(R.styleable.CTCitySelectorIndexView_csiv_textSelectedColor, getResources().getColor(R.color.white));
            mTextSelectedBg = arr.getColor(R.styleable.CTCitySelectorIndexView_csiv_textSelectedBgColor, getResources().getColor(R.color.city_selector_blue_color));
            arr.recycle();
        }
        // These fallbacks cover construction with null attrs. A color that equals -1, which is
        // opaque white 0xFFFFFFFF, is also treated as unset and replaced.
        if (mTextSize == -1) {
            mTextSize = DeviceUtil.getPixelFromDip(12.0F);
        }
        if (mTextColor == -1) {
            mTextColor = getResources().getColor(R.color.city_selector_blue_color);
        }
        if (mTextSelectedColor == -1) {
            mTextSelectedColor = getResources().getColor(R.color.white);
        }
        if (mTextSelectedBg == -1) {
            mTextSelectedBg = getResources().getColor(R.color.city_selector_blue_color);
        }

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexList(List<String> indexList) {
        // The entries are copied, so later changes to the caller's list have no effect until this
        // is called again, and a null list empties the strip. requestLayout makes onMeasure
        // recompute the rows.
        mIndexList.clear();
        if (null != indexList) {
            mIndexList.addAll(indexList);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mIndexList.size() != 0) {
            // Example: a measured height of 1000 px with no padding and 4 labels gives rows of 250
            // px. If the text height is 40 px and MAX_TEXT_MARGIN is 90 px, each row is capped at
            // 130 and the offset becomes (1000 - 4 * 130) / 2 = 240, centering the labels.
            mSingleTextHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mIndexList.size();
        } else {
            mSingleTextHeight = -1;
        }

        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        if (mSingleTextHeight > textHeight + MAX_TEXT_MARGIN) mSingleTextHeight = textHeight + MAX_TEXT_MARGIN;
        // With no labels the row height stays -1 and the offset is half the height, but onDraw and
        // onTouchEvent stop on -1 before they use it.
        mTextOffset = (getMeasuredHeight() - mSingleTextHeight * mIndexList.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSingleTextHeight == -1) {
            return;
        }
        int size = mIndexList.size();
        for (int i = 0; i < size; i++) {
            if (mCurrentPosition == i) {
                drawTextBg(canvas, i);
            }
            drawText(canvas, i);
        }
    }

    private void drawTextBg(Canvas canvas, int position) {
        // The circle is centered in the row and its radius is half the view width, so it spans the
        // strip's width.
        float x = getWidth() >> 1;
        float y = mSingleTextHeight * position + (mSingleTextHeight >> 1) + mTextOffset;
        mPaint.setColor(mTextSelectedBg);
        canvas.drawCircle(x, y, x, mPaint);
    }

    private void drawText(Canvas canvas, int position) {
        String text = mIndexList.get(position);
        // A label is cut to two characters, then further to whatever breakText says fits between
        // the left and right padding.
        if (text.length() > 2) {
            text = text.substring(0, 2);
        }

        float[] widths = {0};
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = mPaint.breakText(text, 0, text.length(), true, availableWidth, widths);
        if (count < text.length()) {
            text = text.substring(0, count);
        }
        float x = getWidth() >> 1;
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Adds half the font height and subtracts the part below the baseline, so the glyphs sit
        // centered on the middle of the row.
        float y = mSingleTextHeight * position + (mSingleTextHeight >> 1) + mTextOffset +
                (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        int color = mCurrentPosition == position ? mTextSelectedColor : mTextColor;
        mPaint.setColor(color);
        canvas.drawText(text, x, y, mPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSingleTextHeight == -1) {//避免没有索引时不可以穿透
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new press first clears the previous row, and a press outside the rows selects
                // nothing and reports nothing.
                mCurrentPosition = -1;
                int downPosition = getCurrentPositionWithPadding((int) event.getY());
                if (downPosition < mIndexList.size() && downPosition >= 0) {
                    onSelected(downPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int movePosition = getCurrentPositionWithPadding((int) event.getY());
                // Sliding reports only when the row changes, so the listener gets one call per row
                // crossed; sliding beyond the rows keeps the last row selected.
                if (movePosition == mCurrentPosition) {
                    return true;
                }
                if (movePosition >= mIndexList.size() || movePosition < 0) {
                    return true;
                }
                onSelected(movePosition);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onCancel();
                break;
        }

        // Returning true keeps the gesture, so the move and up events of the same touch also
        // arrive here.
        return true;
    }

    private int getCurrentPositionWithPadding(int height) {
        // A touch above the first row maps to a negative position. For example, with offset 105
        // and rows of 130, y = 50 gives floor(-55 / 130) = -1.
        return (int) Math.floor((height - mTextOffset) / (float) mSingleTextHeight);
    }

    private void onSelected(int position) {
        mCurrentPosition = position;
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onResult(position);
        }
        invalidate();
    }

    /**
     * The listener receives -1 here, the same value getCurrentPosition returns while nothing is
     * selected.
     */
    private void onCancel() {
        mCurrentPosition = -1;
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onResult(-1);
        }
        invalidate();
    }

    /**
     * 获取当前选中的索引
     *
     * @return 当前选中的位置，未选中时为-1
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Together with getTextOffset this lets callers place a row: row 2 starts at the offset plus
     * twice the row height.
     */
    public int getSingleTextHeight() {
        return mSingleTextHeight;
    }

    public int getTextOffset() {
        return mTextOffset;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    /**
     * 选中监听器
     */
    public interface OnSelectedListener {
        void onResult(int resultPosition);
    }
}
