/*
 * Builds one small oval view per entry of a fixed colour list and tracks which index is selected.
 * A tap on a dot stores its index, redraws every dot's ring and hands the colour to the listener.
 * Index 0 is selected from the start without any callback, so a caller should treat white as the
 * initial colour.
 */
package ctrip.business.pic.edit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.foundation.util.DeviceUtil;

/**
 * A row of colour dots for the editor's text; the tapped dot is the selected colour (white at
 * first).
 */
public class CTImageEditTextEditColorSelector extends LinearLayout {
    /**
     * Child views are added in this order, so a child's index is its colour's index here; refresh
     * relies on that.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.parseColor("#FFF04848"), Color.parseColor("#FFFFC300"),
            Color.parseColor("#FF2ED573"), Color.parseColor("#FF1E90FF"), Color.parseColor("#FF8E44AD")};
    private OnColorSelectedListener mListener;
    /**
     * Index into COLORS; the default 0 is the initial selection.
     */
    private int mSelected;

    /**
     * Wraps the picked colour int for the listener.
     */
    public static class ColorItemModel {
        public final int colorInt;

        public ColorItemModel(int colorInt) {
            this.colorInt = colorInt;
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(ColorItemModel data);
    }

    public CTImageEditTextEditColorSelector(Context context) {
        this(context, null);
    }

    public CTImageEditTextEditColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = DeviceUtil.getPixelFromDip(24);
        int margin = DeviceUtil.getPixelFromDip(8);
        for (int i = 0; i < COLORS.length; i++) {
            // The index is copied into a final local so each click listener keeps its own dot's
            // index.
            final int index = i;
            View dot = new View(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(dot, params);
        }
        // Paints the dots once so they show before any tap.
        refresh();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Tapping the already selected dot still refreshes and notifies the listener.
     */
    private void select(int index) {
        mSelected = index;
        refresh();
        if (mListener != null) {
            mListener.onColorSelected(new ColorItemModel(COLORS[index]));
        }
    }

    /**
     * A fresh drawable is built for each dot on every refresh: the selected dot gets a 3 dp accent
     * ring, the others a 1 dp grey one.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(COLORS[i]);
            dot.setStroke(DeviceUtil.getPixelFromDip(i == mSelected ? 3 : 1), i == mSelected ? Color.parseColor("#FF0086F6") : Color.GRAY);
            getChildAt(i).setBackground(dot);
        }
    }
}
