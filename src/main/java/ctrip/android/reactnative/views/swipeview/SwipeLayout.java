/*
 * A swipeable row in which a ViewDragHelper slides the last child horizontally between 0 and minus
 * mMaxRightLength, uncovering the views beneath it. Touches pass from onInterceptTouchEvent and
 * onTouchEvent into the helper. Every position change goes through onMoved, whether it comes from
 * a drag, from an animation driven by computeScroll, or from a jump made by settle. onMoved raises
 * start, update and open or close callbacks on each listener. On release, and through open or
 * close, the row settles fully open or fully closed, and mOpen records the last end it reached.
 */
package ctrip.android.reactnative.views.swipeview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose content (the top child) slides left by up to the right spacing to show the action
 * view under it. Listeners hear when it starts opening, opens, starts closing, closes, moves, and
 * when the finger lets go.
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final ViewDragHelper mDragHelper;
    private View mDragView;
    private float mMaxRightLength;
    private boolean mAutoClose;
    private boolean mOpen;
    private boolean mMoving;

    public SwipeLayout(Context context) {
        super(context);
        // The helper is bound to this layout, so it drags children of this layout and depends on
        // computeScroll to carry its settle animation forward.
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the topmost child can be captured, so the action views beneath it stay
                // fixed.
                return child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left within [-max, 0]. With max 120, a left of -150 becomes -120 and a
                // left of 30 becomes 0, so the row never slides right.
                return Math.max(-(int) mMaxRightLength, Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper claim horizontal drags. With max 0 the row
                // cannot be dragged.
                return (int) mMaxRightLength;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                onMoved(left, top, dx);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (SwipeListener listener : mSwipeListeners) {
                    listener.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // Any leftward fling opens the row and any rightward fling closes it. With no
                // velocity, the row opens if it was dragged past half the range. With max 120, a
                // left of -70 gives 70 > 60, so it opens.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > mMaxRightLength / 2);
                settle(open, true);
            }
        });
    }

    /** The content: the last child, above the action view. */
    private View getSurfaceView() {
        // Returns null when the layout is empty, and settle then does nothing.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Fires one start callback per movement, and the sign of dx picks open or close. Reaching
     * either end clears mMoving so the next movement can fire a start again. onOpen and onClose
     * fire only when the end reached differs from mOpen.
     */
    private void onMoved(int left, int top, int dx) {
        if (!mMoving && left != 0) {
            mMoving = true;
            for (SwipeListener listener : mSwipeListeners) {
                if (dx < 0) {
                    listener.onStartOpen(this);
                } else {
                    listener.onStartClose(this);
                }
            }
        }
        for (SwipeListener listener : mSwipeListeners) {
            listener.onUpdate(this, left, top);
        }
        if (left == 0 || left == -(int) mMaxRightLength) {
            mMoving = false;
            boolean open = left != 0;
            if (open != mOpen) {
                mOpen = open;
                for (SwipeListener listener : mSwipeListeners) {
                    if (open) {
                        listener.onOpen(this);
                    } else {
                        listener.onClose(this);
                    }
                }
            }
        }
    }

    private void settle(boolean open, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = open ? -(int) mMaxRightLength : 0;
        // smoothSlideViewTo returns true while an animation is needed. computeScroll then steps
        // it, and each step reports back through onViewPositionChanged.
        if (smooth && mDragHelper.smoothSlideViewTo(surface, target, surface.getTop())) {
            postInvalidateOnAnimation();
            return;
        }
        // On the immediate path the helper reports nothing, so the view is offset by hand and
        // onMoved is called directly. If the row already sits at target, dx is 0 and listeners
        // still get an update.
        int dx = target - surface.getLeft();
        surface.offsetLeftAndRight(dx);
        onMoved(target, surface.getTop(), dx);
    }

    @Override
    public void computeScroll() {
        // Advances an animation that settle or a release started, and keeps redrawing until it
        // ends.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    /** The action view shown when the content slides away from the given edge. */
    public void addDrag(DragEdge edge, View child) {
        mDragView = child;
    }

    public View getDragView() {
        return mDragView;
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * The setter and getter names are used exactly as written here. The value is in pixels, and
     * the clamp casts it to int.
     */
    public void setMaxRightLenght(float maxRightLength) {
        mMaxRightLength = maxRightLength;
    }

    public float getMaxRightLenght() {
        return mMaxRightLength;
    }

    public void setAutoClose(boolean autoClose) {
        mAutoClose = autoClose;
    }

    public boolean isAutoClose() {
        return mAutoClose;
    }
}
