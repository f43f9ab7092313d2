/*
 * A LinearLayout that reports each size change to a single registered listener. The superclass
 * handles the change first, then the listener receives the new width and height; the old
 * dimensions are not passed on.
 */
package ctrip.base.ui.sidetoolbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CTSideToolBoxSizeChangeLinearLayout extends LinearLayout {
    private OnSizeChangeListener mSizeChangeListener;

    public CTSideToolBoxSizeChangeLinearLayout(Context context) {
        super(context);
    }

    public CTSideToolBoxSizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTSideToolBoxSizeChangeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CTSideToolBoxSizeChangeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change is ignored. Each call to setSizeChangeListener replaces
        // the previous listener, and passing null stops the reports.
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onSizeChanged(w, h);
        }
    }

    public void setSizeChangeListener(OnSizeChangeListener listener) {
        mSizeChangeListener = listener;
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int width, int height);
    }
}
