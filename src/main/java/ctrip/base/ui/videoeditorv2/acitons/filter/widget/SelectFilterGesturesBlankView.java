/*
 * Invisible touch area that sorts each finished touch into a tap or a horizontal swipe and reports
 * it to a listener. It records where the press started and decides only on ACTION_UP, using
 * distance and press duration.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.foundation.util.DeviceUtil;

/**
 * Description : 滤镜手势空白区域
 */
public class SelectFilterGesturesBlankView extends View {


    /**
     * Longest press, in ms, that still counts as a swipe.
     */
    private final int SCROLL_TIMEOUT = 3000;

    private float downX;//按下 X轴 距离
    private float downY;//按下 Y轴 距离
    /**
     * Largest movement on either axis, in pixels, that still counts as a tap (5 dp).
     */
    private int touchslop = DeviceUtil.getPixelFromDip(5);
    /**
     * Longest press, in ms, that still counts as a tap.
     */
    private int tapTimeout = 500;

    private TouchScrollChangeListener listener;

    public SelectFilterGesturesBlankView(Context context) {
        super(context);
    }

    public SelectFilterGesturesBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectFilterGesturesBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ACTION_UP only arrives if the down was consumed; super.onTouchEvent, whose result is
     * returned, consumes it when the view is clickable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getX();
                float moveY = event.getY();

                float gapX = Math.abs(moveX - downX);
                float gapY = Math.abs(moveY - downY);
                // Time from the down event to this up event, in ms.
                long pressTime = event.getEventTime() - event.getDownTime();

                // Example: a 3 px move released after 200 ms is a tap; a 3 px move held for 600 ms
                // matches neither the tap nor (under 50 px) the swipe, so it reports nothing.
                if (gapX <= touchslop && gapY <= touchslop && pressTime < tapTimeout) {
                    if (listener != null) {
                        listener.onTopBlankViewClick();
                    }
                } else {
                    // Example: down at x=300 and up at x=200 gives 100 > 50, a leftward swipe
                    // reported as true. The 50 and 200 limits are raw pixels, not dp, and the two
                    // checks exclude each other by sign.
                    if (downX - moveX > 50 && gapY < 200 && pressTime < SCROLL_TIMEOUT) {
                        if (listener != null) {
                            listener.TopBlankTouchScrollChange(true);
                        }
                    }

                    if (moveX - downX > 50 && gapY < 200 && pressTime < SCROLL_TIMEOUT) {
                        if (listener != null) {
                            listener.TopBlankTouchScrollChange(false);
                        }
                    }
                }


                break;

        }
        return super.onTouchEvent(event);
    }

    public void setTouchScrollChangeListener(TouchScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface TouchScrollChangeListener {
        void TopBlankTouchScrollChange(boolean isLeft);

        void onTopBlankViewClick();
    }
}
