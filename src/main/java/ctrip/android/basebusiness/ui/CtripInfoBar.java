/*
 * Builds two text views in a horizontal row at construction: the label takes its text's width and
 * the value fills the rest. Setters change the text, the label width, the value alignment and the
 * arrow. The getters hand out the views themselves for further styling.
 */
package ctrip.android.basebusiness.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A form row: a label on the left, its value beside it, and optionally an arrow. */
public class CtripInfoBar extends LinearLayout {

    protected TextView mLabelText;
    protected TextView mValueText;
    private boolean hasArrow;

    public CtripInfoBar(Context context) {
        this(context, null);
    }

    public CtripInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLabelText = new TextView(context);
        mLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLabelText.setTextColor(Color.parseColor("#333333"));
        addView(mLabelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mLabelText.setGravity(Gravity.CENTER_VERTICAL);
        mValueText = new TextView(context);
        mValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mValueText.setTextColor(Color.parseColor("#333333"));
        mValueText.setGravity(Gravity.CENTER_VERTICAL);
        // Width 0 with weight 1 gives the value all the space the label leaves.
        addView(mValueText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public TextView getmLabelText() {
        return mLabelText;
    }

    public TextView getmValueText() {
        return mValueText;
    }

    public void setLabelText(CharSequence text) {
        mLabelText.setText(text);
    }

    public void setValueText(CharSequence text) {
        mValueText.setText(text);
    }

    /** Width of the label column in pixels. */
    public void setLabelWidth(int width) {
        // The cast holds because the label was added with LinearLayout params; the new width
        // replaces WRAP_CONTENT with a fixed pixel size.
        LayoutParams params = (LayoutParams) mLabelText.getLayoutParams();
        params.width = width;
        mLabelText.setLayoutParams(params);
    }

    public void setValueGravity(int gravity) {
        mValueText.setGravity(gravity);
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        // The platform arrow goes at the value's right end; resource 0 removes it.
        mValueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasArrow ? android.R.drawable.arrow_down_float : 0, 0);
    }

    /**
     * Reports the flag last set; the drawable itself is not checked.
     */
    public boolean hasArrow() {
        return hasArrow;
    }
}
