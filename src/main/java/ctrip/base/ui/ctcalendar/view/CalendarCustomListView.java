/*
 * A ListView that lets the user drag across dates: once a drag starts on a type-1 interval week
 * row, it sends the date under the finger to a listener, and it scrolls itself when the finger
 * nears the top or bottom edge. dispatchTouchEvent records where the finger went down. On the
 * first real move it asks refeshSelectedArea, and through it the listener's findWeekView and
 * onTouchListener, whether a date was hit, and keeps that answer in isTouchSelected until up or
 * cancel. Auto-scroll runs on a main-looper Handler that re-posts its own message every
 * AUTO_INTERVAL_TIME ms until cacleAutoScroll clears the queue. Without an OnListViewTouchListener
 * no selection drag can start.
 */
package ctrip.base.ui.ctcalendar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.ui.ctcalendar.CtripWeekViewBase;
import ctrip.base.ui.ctcalendar.CtripWeekViewForInterval;
import ctrip.foundation.util.DeviceUtil;

/**
 * 带选中日期拖动的ListView
 */
public class CalendarCustomListView extends ListView {

    /**
     * Edge bands in pixels: a selection drag inside the top band scrolls up, and one inside the
     * bottom band scrolls down.
     */
    private final static int START_SCROLL_DISTANCE_TOP = DeviceUtil.getPixelFromDip(70);
    private final static int START_SCROLL_DISTANCE_BOTTOM = DeviceUtil.getPixelFromDip(45);
    /**
     * Pixels per auto-scroll step; autoScroll gives it a negative sign for upward scrolling.
     */
    private final static int SCROLL_ONCE_HEIGHT = 5;
    /**
     * Delay in milliseconds between auto-scroll steps.
     */
    private final static int AUTO_INTERVAL_TIME = 10;

    /**
     * Down point in view coordinates, the reference for the jitter threshold in isMoveAction.
     */
    private float mDownX;
    private float mDownY;
    //该处不能用布尔，会判断出错。
    private Boolean isTouchSelected = null;

    private OnListViewTouchListener onListViewTouchListener;

    private OnListviewTouchMove onUserTouchListener;

    /**
     * 自动滚动用的handler，每隔一段时间滚动一次并继续发送消息
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Scrolls one step with zero duration, then posts a new message carrying the same
            // step. A new one is obtained because the Looper recycles the delivered message after
            // handleMessage returns, so the chain keeps going until removeCallbacksAndMessages
            // clears it.
            smoothScrollBy(msg.arg1, 0);
            android.os.Message message = handler.obtainMessage();
            message.arg1 = msg.arg1;
            handler.sendMessageDelayed(message, AUTO_INTERVAL_TIME);
        }
    };

    public CalendarCustomListView(Context context) {
        super(context);
    }

    public CalendarCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 判断手指相对按下位置的移动是否超过阈值，过滤细微抖动
     *
     * @param event MotionEvent
     * @return boolean
     */
    private boolean isMoveAction(MotionEvent event) {
        // A move counts only past 3 pixels on either axis, e.g. down at (100,200) and now at
        // (102,204) passes because dy is 4.
        return Math.abs(event.getX() - mDownX) > 3 || Math.abs(event.getY() - mDownY) > 3;
    }

    /**
     * 拖动选中日期时消耗事件，并在靠近上下边缘时自动滚动
     *
     * @param ev {@link MotionEvent}
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Moves within the jitter threshold go to the ListView untouched and do not fix
                // the gesture's mode.
                if (isMoveAction(ev)) {
                    if (this.onUserTouchListener != null) {
                        this.onUserTouchListener.onTouchMove();
                    }
                    // 覆盖相应的坐标区间
                    boolean isFindWeekView = refeshSelectedArea(ev.getRawX(), ev.getRawY(), ev.getX());
                    // The mode is decided once per gesture, by the first qualifying move. A drag
                    // that began on a date keeps selecting even after it leaves the week rows, and
                    // a drag that began elsewhere stays a normal list scroll even if it later
                    // crosses a row.
                    if (isTouchSelected == null) {
                        isTouchSelected = isFindWeekView;
                    }
                    // Selection moves are consumed, so the ListView never scrolls by itself during
                    // them; any scrolling comes only from autoScroll.
                    if (isTouchSelected != null && isTouchSelected) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        // lineY is the screen y of the list's bottom edge. Example: top at 300,
                        // height 1000 gives lineY 1300; with bands of 135 and 210 pixels, rawY
                        // above 1165 scrolls down and rawY below 510 scrolls up.
                        final int lineY = location[1] + getHeight();
                        // The bottom band is checked first, so on a list short enough for the
                        // bands to overlap, scrolling down wins.
                        if (ev.getRawY() > lineY - START_SCROLL_DISTANCE_BOTTOM) {
                            // 手势向下
                            autoScroll(false);
                        } else if (ev.getRawY() < location[1] + START_SCROLL_DISTANCE_TOP) {
                            // 手势向上
                            autoScroll(true);
                        } else {
                            // In the middle area any running auto-scroll stops.
                            cacleAutoScroll();
                        }
                        return true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Every up or cancel stops auto-scroll and reports onAllTouchCancle, whatever the
                // gesture's mode was.
                cacleAutoScroll();
                if (onListViewTouchListener != null) {
                    onListViewTouchListener.onAllTouchCancle();
                }

                // The end of a selection drag is consumed instead of reaching the ListView, its
                // pressed state is cleared, and isTouchSelected is reset so the next gesture
                // decides afresh.
                if (isTouchSelected != null && isTouchSelected) {
                    //本次连续手势中不必要继续处理TOUCH事件了
                    isTouchSelected = null;
                    setPressed(false);
                    invalidate();
                    if (onListViewTouchListener != null) {
                        onListViewTouchListener.onSelectedTouchCancle();
                    }
                    return true;
                }
                //本次连续手势中不必要继续处理TOUCH事件了
                isTouchSelected = null;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 跟踪手指运动
     */
    private boolean refeshSelectedArea(float screenX, float screenY, float locationX) {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();

        for (int i = first; i <= last; i++) {
            // The child index is the adapter position minus the first visible position.
            View view = getChildAt(i - getFirstVisiblePosition());
            CtripWeekViewBase ctripweekView = null;
            if (onListViewTouchListener != null) {
                // The listener maps a row view to its week view; with no listener nothing is ever
                // hit.
                ctripweekView = onListViewTouchListener.findWeekView(view);
            }
            if (ctripweekView instanceof CtripWeekViewForInterval) {
                // Only interval week views of type 1 take part in drag selection.
                if (((CtripWeekViewForInterval) ctripweekView).getType() != 1) {
                    continue;
                }
                int[] location = new int[2];
                ctripweekView.getLocationOnScreen(location);
                int weekViewWidth = ctripweekView.getWidth();
                int weekViewHeight = ctripweekView.getHeight();
                // Hit test in screen coordinates, with edges inclusive.
                if (location[0] <= screenX && screenX <= location[0] + weekViewWidth && location[1] <= screenY && screenY <= location[1] + weekViewHeight) {
                    // The date is looked up from the list-relative x of the event.
                    CalendarSelectViewHelper.CalendarModel deteModel = ((CtripWeekViewForInterval) ctripweekView).getDateFromOffsetOneLine(locationX);
                    if (deteModel != null && onListViewTouchListener != null) {
                        // Returns the listener's answer for the first row hit. On the first move
                        // this answer becomes isTouchSelected. The method returns false when no
                        // row is hit, no date is found or no listener is set.
                        return onListViewTouchListener.onTouchListener(deteModel, (CtripWeekViewForInterval) ctripweekView);
                    }
                }
            }
        }
        return false;
    }

    private void autoScroll(final boolean upScroll) {
        // Clearing first keeps a single chain running, even though this is called on every move
        // inside a band. The first step is sent at once.
        cacleAutoScroll();
        android.os.Message message = handler.obtainMessage();
        message.arg1 = upScroll ? -SCROLL_ONCE_HEIGHT : SCROLL_ONCE_HEIGHT;
        handler.sendMessage(message);
    }

    public void cacleAutoScroll() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 调用父类方法并捕获其抛出的异常
     *
     * @param position 要跳转的位置
     * @param offset 目标项距离顶部的偏移量
     * @param duration 滚动时长（毫秒为单位）
     */
    @Override
    public void smoothScrollToPositionFromTop(int position, int offset, int duration) {
        try {
            // Exceptions from the framework scroll are printed and swallowed rather than passed to
            // the caller.
            super.smoothScrollToPositionFromTop(position, offset, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnListviewTouchMove {
        void onTouchMove();
    }

    public interface OnListViewTouchListener {
        /**
         * The returned value decides, on the first move, whether the gesture becomes a selection
         * drag.
         */
        boolean onTouchListener(CalendarSelectViewHelper.CalendarModel deteModel, CtripWeekViewForInterval weekView);

        // 点中的WeekView;
        CtripWeekViewBase findWeekView(View view);

        /**
         * 当所有的触摸事件取消时回调该接口
         */
        void onAllTouchCancle();

        /**
         * 当滑动时间取消选中时回掉该接口
         */
        void onSelectedTouchCancle();
    }

    public OnListViewTouchListener getOnListViewTouchListener() {
        return onListViewTouchListener;
    }

    public void setOnListViewTouchListener(OnListViewTouchListener onListViewTouchListener) {
        this.onListViewTouchListener = onListViewTouchListener;
    }

    public void setOnListviewTouchMove(OnListviewTouchMove onListviewTouchMove) {
        this.onUserTouchListener = onListviewTouchMove;
    }

}
