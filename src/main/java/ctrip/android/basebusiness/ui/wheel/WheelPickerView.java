/*
 * Draws five rows from a WheelAdapter around currentItem, optionally wrapping indexes around the
 * ends, and maps a vertical drag to whole-row steps from the row held at touch-down. A direct
 * setCurrentItem call reports every change to the listener. During a drag the listener is detached
 * while the row follows the finger, and it hears only once, on lift or cancel, if the row differs
 * from the one at touch-down. Selected and normal rows each have their own colour and size, and
 * row height follows the larger of the two sizes.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of rows from a WheelAdapter: the current row sits in the middle, dragging moves the
 * wheel a row at a time, and the listener hears the row it stops on.
 */
public class WheelPickerView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPickerView picker, int position);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    /**
     * True by default: indexes are taken modulo the count rather than clamped.
     */
    private boolean wrapSelectorWheel = true;
    private float downY;
    private int downItem;
    private int selectedTextColor = Color.parseColor("#333333");
    private int normalTextColor = Color.parseColor("#AAAAAA");
    /**
     * Pixel sizes; both start at the 16 sp default that the constructor converts to pixels.
     */
    private float selectedTextSize;
    private float normalTextSize;

    public WheelPickerView(Context context) {
        this(context, null);
    }

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        selectedTextSize = normalTextSize = paint.getTextSize();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setSelectedTextSize(int size) {
        selectedTextSize = size;
        // Row height depends on the larger text size, so a size change needs a new measure, not
        // just a redraw.
        requestLayout();
    }

    public void setNormalTextSize(int size) {
        normalTextSize = size;
        requestLayout();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps into 0..count-1; a null or empty adapter gives 0.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the row and tells the listener. */
    public void setCurrentItem(int item) {
        int n = count();
        if (n == 0) {
            return;
        }
        // Wrapping maps any integer into 0..n-1, even a negative one: with n = 5, -1 % 5 is -1,
        // plus 5 is 4, so item -1 becomes 4. Without wrapping, the item is clamped instead.
        item = wrapSelectorWheel ? ((item % n) + n) % n : Math.max(0, Math.min(item, n - 1));
        // The same row means no redraw and no callback.
        if (item != currentItem) {
            currentItem = item;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, item);
            }
        }
    }

    public void setWrapSelectorWheel(boolean wrap) {
        this.wrapSelectorWheel = wrap;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return Math.max(selectedTextSize, normalTextSize) * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = currentItem + offset;
            // With wrapping, fewer than five items repeat: n = 3 and currentItem 0 draw indexes 1,
            // 2, 0, 1, 2.
            if (wrapSelectorWheel && n > 0) {
                index = ((index % n) + n) % n;
            }
            if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(offset == 0 ? selectedTextColor : normalTextColor);
            // The size is set per row before descent and ascent are read, since those come from
            // the current text size.
            paint.setTextSize(offset == 0 ? selectedTextSize : normalTextSize);
            float y = centerY + offset * row - (paint.descent() + paint.ascent()) / 2;
            // String.valueOf prints "null" for a null item.
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Steps count from the row at touch-down, not from the previous move.
                downItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                OnItemSelectedListener l = listener;
                // Detaching the listener keeps setCurrentItem from reporting each intermediate
                // row; it is put back before the check below.
                listener = null;
                // Dragging up 110 px with 44 px rows gives 2.5, rounded to 3 rows forward;
                // setCurrentItem then wraps or clamps the result.
                setCurrentItem(downItem + Math.round((downY - event.getY()) / rowHeight()));
                listener = l;
                // Compared with downItem, so a drag that ends where it began reports nothing; a
                // cancel counts like a lift.
                if (event.getActionMasked() != MotionEvent.ACTION_MOVE && currentItem != downItem && listener != null) {
                    listener.onItemSelected(this, currentItem);
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }
}
