/*
 * Sorts each scroll change into top, bottom or in between and reports it to one listener. With no
 * listener set, scroll changes only reach ScrollView itself. Top is checked first, so content
 * shorter than the view reports top, not bottom.
 */
package ctrip.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener whether it now stands at the top, at the bottom or in between.
 */
public class SmartScrollView extends ScrollView {

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();

        void onScrolled();
    }

    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns reporting off.
     */
    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        mSmartScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // Bottom means scrollY plus the view height reaches the first child's measured height. For
        // example, scrollY 600 with height 800 against a 1400 px child reports bottom.
        if (getScrollY() == 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (getChildCount() > 0 && getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            mSmartScrollChangedListener.onScrolledToBottom();
        } else {
            mSmartScrollChangedListener.onScrolled();
        }
    }
}
