/*
 * Draws up to five rows of a WheelPickerItem list, centred on the row at value, and turns a
 * vertical drag into whole-row steps counted from the value held at touch-down. During a drag,
 * each change of value reaches the listener at once, with the value before that event as the old
 * one. Row height, measured height and the drag step all come from the paint's text size, so they
 * stay in step. The subclass hooks run from the constructor (fading edges) and once per drawn row
 * (text style).
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of labelled rows: the value is the index of the middle row; dragging moves the wheel a
 * row at a time and the listener hears old and new value. Subclasses style the rows.
 */
public class BaseWheelPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(BaseWheelPickerView picker, int oldVal, int newVal);
    }

    /**
     * Odd, so the middle row has as many rows above as below: offsets run from -2 to 2.
     */
    private static final int VISIBLE_ROWS = 5;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private ArrayList<WheelPickerItem> displayedValues = new ArrayList<>();
    private OnValueChangeListener onValueChangeListener;
    private int value;
    /**
     * stopScrolling sets this to NaN, so later moves are ignored until the next touch-down records
     * a new start.
     */
    private float downY;
    private int downValue;

    public BaseWheelPickerView(Context context) {
        this(context, null);
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWheelPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(TextPaint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        // Runs during construction, so an override sees its subclass's fields before their
        // initialisers have run.
        initializeFadingEdges();
    }

    /** Subclasses turn the faded top and bottom edges off or on. */
    protected void initializeFadingEdges() {
        setVerticalFadingEdgeEnabled(true);
    }

    /** Subclasses style the middle (selected) row and the others. */
    protected void updateTextStyleWhenPickChange(boolean isSelected, TextPaint paint) {
        // The paint is shared by all rows, so an override must set every property it changes in
        // both branches; otherwise the middle row's style carries over to the rows drawn after it.
        paint.setColor(isSelected ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
    }

    public ArrayList<WheelPickerItem> getDisplayedValues() {
        return displayedValues;
    }

    /** Shows the new rows, keeping the value when it still fits. */
    public void refreshByNewDisplayedValues(ArrayList<WheelPickerItem> values) {
        // The caller's list is kept, not copied, so later edits to it show on the next draw;
        // onDraw skips any index that falls out of range meanwhile.
        displayedValues = values == null ? new ArrayList<WheelPickerItem>() : values;
        // Clamps into 0..size-1; an empty list gives min(value, -1) = -1 and then 0.
        value = Math.max(0, Math.min(value, displayedValues.size() - 1));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        value = Math.max(0, Math.min(newValue, displayedValues.size() - 1));
        invalidate();
    }

    /** Ends a drag in progress; the wheel stays on its row. */
    public void stopScrolling() {
        downY = Float.NaN;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    private float rowHeight() {
        // With a 40 px text size a row is 88 px, so the wheel asks for 440 px of height.
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows but accepts whatever height the parent's spec forces.
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // -VISIBLE_ROWS / 2 is -2 in integer division, so offsets run -2..2 and offset 0 is the
        // selected row.
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = value + offset;
            if (index < 0 || index >= displayedValues.size()) {
                continue;
            }
            updateTextStyleWhenPickChange(offset == 0, paint);
            String label = displayedValues.get(index).label;
            // Subtracting half of descent + ascent (ascent is negative) moves the baseline so that
            // the glyphs' vertical middle lands on the row centre.
            float y = centerY + offset * rowHeight() - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(label == null ? "" : label, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Steps are measured from these rather than from the last move, so rounding does
                // not pile up over many moves.
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (Float.isNaN(downY)) {
                    return true;
                }
                int old = value;
                // Dragging up makes downY - y positive: 110 px up with 44 px rows is 2.5, which
                // Math.round makes 3 rows forward; setValue then clamps the result.
                setValue(downValue + Math.round((downY - event.getY()) / rowHeight()));
                // Fires only when the clamped value really changed, so dragging past either end is
                // silent.
                if (old != value && onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(this, old, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
