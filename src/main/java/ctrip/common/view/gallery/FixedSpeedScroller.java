/*
 * Every startScroll call uses mDuration in place of its own duration, so short and long scrolls
 * take equally long.
 */
package ctrip.common.view.gallery;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all take the fixed duration (ms), whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * 250 ms until setFixedDuration is called. The value is read at each scroll start, so a change
     * applies from the next scroll.
     */
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setFixedDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument passed in is ignored.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
