/*
 * A pager whose swipe handling can be turned off, and while it is off, touches still reach the
 * pages.
 */
package ctrip.base.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager: the legacy fixed pager whose swiping can be turned off.
 */
public class ViewPagerFixed extends ctrip.common.view.gallery.ViewPagerFixed {
    private boolean pageScrollEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageScrollEnabled(boolean enabled) {
        pageScrollEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is disabled the super call is skipped, so the pager consumes no touch and
        // its drag state is not updated.
        return pageScrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves gestures to the page, so a zoomed image can still
        // pan.
        return pageScrollEnabled && super.onInterceptTouchEvent(ev);
    }
}
