/*
 * A React view group that decides when a vertical drag should be taken away from its child
 * ReactScrollView and reported to JS instead. onInterceptTouchEvent records where the finger went
 * down and sends a touch-start event. It begins intercepting once movement passes the touch slop
 * under the rule chosen by the expanded flag. onTouchEvent applies the same start test, then sends
 * touch-move and touch-end events that carry the offset from the down position in dp. Both
 * handlers share the drag flag and the initial Y, and both obey the enabled and expanded flags
 * that JS sets through the manager.
 */
package ctrip.android.reactnative.views.scrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.view.ReactViewGroup;

@SuppressLint("ViewConstructor")
public class CRNScrollParentView extends ReactViewGroup {

    /**
     * When false, both handlers return false at once, so nothing is intercepted and no touch
     * events are sent.
     */
    private boolean isScrollEnabled = true;
    /**
     * Selects the drag rule: expanded needs the child scrolled to its top and a downward pull,
     * while collapsed accepts a pull in either direction.
     */
    private boolean isExpanded = false;
    /**
     * Set when a drag starts and cleared on up or cancel; while it is set, every move is
     * intercepted and reported.
     */
    private boolean mIsBeingDragged;
    private int mTouchSlop;
    /**
     * Raw screen Y at ACTION_DOWN, in pixels; raw coordinates keep the offset measured from one
     * fixed point even if this view moves.
     */
    private int mInitialMotionY;

    public CRNScrollParentView(Context context) {
        super(context);
        // Platform touch slop in pixels; movement must exceed it before a drag can start.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Checked before the enabled flag, so a drag already in progress keeps being intercepted
        // even if scrolling is disabled during the gesture.
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }
        if (!isScrollEnabled) {
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final ReactScrollView childScrollView = getChildScrollView();
                if (childScrollView == null) {
                    break;
                }
                final int currentMotionY = (int)event.getRawY();
                final int offsetMotionY = currentMotionY - mInitialMotionY;
                // Example with a slop of 8: expanded, child scrollY 0, finger moved from 500 to
                // 510 gives an offset of 10, which is more than 8, so a drag starts. Moving from
                // 500 to 490 gives -10, which starts a drag only when collapsed.
                if ((isExpanded && childScrollView.getScrollY() == 0 && offsetMotionY > mTouchSlop)
                    || (!isExpanded && Math.abs(offsetMotionY) > mTouchSlop)) {
                    // A drag is claimed only while no vertical nested scroll is active on this
                    // view.
                    if ((getNestedScrollAxes() & View.SCROLL_AXIS_VERTICAL) == 0) {
                        mIsBeingDragged = true;
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            // Keeps ancestors from intercepting the rest of this gesture.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        NativeGestureUtil.notifyNativeGestureStarted(this, event);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // 记录按下位置，并直接通知 JS 触摸开始
                mInitialMotionY = (int) event.getRawY();

                // The cast holds because the manager creates this view with a ThemedReactContext.
                ReactContext reactContext = (ReactContext) getContext();
                // The start event always carries an offset of 0.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), CRNScrollParentViewManager.EVENT_TOUCH_START, makeTouchEvent(0));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollEnabled) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end event carries the total raw offset since the down event, converted to
                // dp. It is sent even when no drag ever started.
                final int currentMotionY = (int)event.getRawY();
                final int offsetMotionY = currentMotionY - mInitialMotionY;
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), CRNScrollParentViewManager.EVENT_TOUCH_END, makeTouchEvent(offsetMotionY));
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final ReactScrollView childScrollView = getChildScrollView();
                if (childScrollView == null) {
                    // With no scroll child, the move is still consumed but nothing is reported.
                    return true;
                }
                final int currentMotionOffset = (int)event.getRawY() - mInitialMotionY;
                boolean beginDrag =  (isExpanded && childScrollView.getScrollY() == 0 && currentMotionOffset > mTouchSlop)
                || (!isExpanded && Math.abs(currentMotionOffset) > mTouchSlop);
                // Repeats the start test so a drag can also begin when moves arrive here without
                // being intercepted first.
                if (!mIsBeingDragged && beginDrag) {
                    if ((getNestedScrollAxes() & View.SCROLL_AXIS_VERTICAL) == 0) {
                        mIsBeingDragged = true;
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        NativeGestureUtil.notifyNativeGestureStarted(this, event);
                    }
                }
                if (mIsBeingDragged) {
                    ReactContext ctx = (ReactContext) getContext();
                    ctx.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), CRNScrollParentViewManager.EVENT_TOUCH_MOVE, makeTouchEvent(currentMotionOffset));
                }
                break;
        }
        // Consumes every event while enabled, so later events of the gesture keep arriving here.
        return true;
    }

    /**
     * Wraps a pixel offset as contentOffset.y in dp, truncated toward zero; for example, 30 px at
     * density 3 gives y = 10.
     */
    private WritableMap makeTouchEvent(final int currentMotionY) {
        final WritableMap contentOffset = new WritableNativeMap();
        final int offsetTopDP = (int) PixelUtil.toDIPFromPixel((float) currentMotionY);
        contentOffset.putInt("y", offsetTopDP);
        WritableMap event = Arguments.createMap();
        event.putMap("contentOffset", contentOffset);
        return event;
    }

    /**
     * Returns the first ReactScrollView among the direct children, or null; deeper descendants are
     * not searched.
     */
    private ReactScrollView getChildScrollView() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child instanceof ReactScrollView) {
                return (ReactScrollView) child;
            }
        }
        return null;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.isScrollEnabled = scrollEnabled;
    }
}
