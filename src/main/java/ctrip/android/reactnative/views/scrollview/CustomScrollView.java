/*
 * Hosts a scroll view between a header strip above the visible area and a footer strip below it,
 * so that overscrolling at either end drags the header or footer into view for pull-to-refresh and
 * pull-up-to-load. dispatchTouchEvent watches drags before the content gets them. When the content
 * is at its top or bottom, it calls trackMotionScroll, which updates mScrollState and, through
 * offsetChildrenTopAndBottom, moves the header or footer layout together with the content layout.
 * On release, FlingRunnable either flings with the finger's velocity, snaps the strips back, or
 * holds a strip at its release height while loading. The scroll offsets of the header and footer
 * layouts are the shared state that each step re-reads, and settleScrollDone ends a load by
 * showing the finish state and resetting after a delay.
 */
package ctrip.android.reactnative.views.scrollview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import ctrip.foundation.FoundationContextHolder;

/**
 * 自定义滚动列表，可拖拽出头尾布局，类似IOS
 * 支持自定义头布局和尾布局，也可不设置
 */
public class CustomScrollView extends ViewGroup {
    /**
     * Touch modes. INVALID makes moves pass straight to the children, REST is idle, DOWN means a
     * finger is down but no overscroll drag has begun, SCROLL is an active drag, FLING is a
     * velocity-driven animation and RESCROLL is a snap-back animation.
     */
    public static final int TOUCH_MODE_INVALID = 1;
    public static final int TOUCH_MODE_REST = 2;
    public static final int TOUCH_MODE_DOWN = 3;
    public static final int TOUCH_MODE_SCROLL = 4;
    public static final int TOUCH_MODE_FLING = 5;
    public static final int TOUCH_MODE_RESCROLL = 6;
    /**
     * Current touch mode, shared between the touch handling and FlingRunnable.run, which switches
     * on it each frame.
     */
    private int mTouchMode;
    /**
     * Position of the previous event; each move's delta is measured from it, not from the press.
     */
    private int mLastEvX;
    private int mLastEvY;
    /**
     * Press position, used on release to decide whether the whole gesture was mostly vertical.
     */
    private int mDownEvX;
    private int mDownEvY;
    /**
     * Minimum vertical movement per event, in pixels, before a move that shows no header or footer
     * is treated as a drag.
     */
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    /**
     * Pointer whose velocity is read on release; -1 when no gesture is being tracked.
     */
    private int mActivePointerId = -1;
    public static final int SCROLL_STATE_REST = 1;       //静止
    public static final int SCROLL_STATE_PULL =2;        //滑动中
    public static final int SCROLL_STATE_RELEASE=3;     //释放刷新
    public static final int SCROLL_STATE_LOADING_HEADER=4; //加载中
    public static final int SCROLL_STATE_FINISH=5;      //完成
    public static final int SCROLL_STATE_LOADING_FOOTER =6;
    /**
     * Starts as SCROLL_STATE_REST; holds one of the SCROLL_STATE_ constants above.
     */
    private int mScrollState = 1;
    /**
     * Last header and footer offsets reported to the listeners, kept positive, so an unchanged
     * offset is not reported twice.
     */
    private int mLastHeaderOffset;
    private int mLastFooterOffset;
    /**
     * Screen density, used to turn snap-back distances into animation durations.
     */
    private float mDensity;

    /**
     * The three wrapper layouts. Children are added as header, footer, then content, so the
     * content draws on top of both strips.
     */
    private FrameLayout mContentLayout;
    private FrameLayout mHeaderLayout;
    private FrameLayout mFooterLayout;

    /**
     * Height of this view from the last layout; it bounds the per-frame animation step.
     */
    private int mScrollHeight;
    private FlingRunnable mFlingRunnable;
    private ScrollHeader mScrollHeader;
    private ScrollFooter mScrollFooter;
    private ScrollView mScrollView;
    /**
     * Indices the caller assigns to header, content and footer; removeChildView and getChildViewAt
     * map an index back to a view through them.
     */
    private int mHeaderIndex;
    private int mFooterIndex;
    private int mScrollIndex;

    public CustomScrollView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 初始化View和一些状态
     */
    private void initViews(Context context) {
        // Reads touch slop and fling velocity limits from the system, then adds the three wrapper
        // layouts in header, footer, content order.
        mTouchMode = TOUCH_MODE_REST;
        mScrollState = SCROLL_STATE_REST;
        mDensity = getResources().getDisplayMetrics().density;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mFlingRunnable = new FlingRunnable();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mHeaderLayout = new FrameLayout(context);
        addView(mHeaderLayout);

        mFooterLayout = new FrameLayout(context);
        addView(mFooterLayout);

        mContentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mContentLayout.setLayoutParams(params);
        // The content is added with MATCH_PARENT params, which replace the params set just above;
        // onMeasure sizes it exactly to this view either way.
        addView(mContentLayout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * Ignores its arguments and only requests a new measure and layout pass.
     */
    public void update(int left, int top) {
        requestLayout();
    }

    /**
     * 设置头布局
     */
    public void setHeader(ScrollHeader scrollHeader, int index) {
        // Header and index are stored before the null check, so passing null still makes
        // allowRefresh return false.
        this.mScrollHeader = scrollHeader;
        this.mHeaderIndex=index;
        if (mScrollHeader == null || mHeaderLayout == null) {
            return;
        }
        // Replaces any previous header. TOP gravity keeps it against the top of the header layout,
        // which onLayout places above the visible area.
        mHeaderLayout.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.TOP;
        mHeaderLayout.addView(mScrollHeader, params);
        requestLayout();
        // A change in header size triggers a relayout, so the header layout is measured to the new
        // height.
        mScrollHeader.setSizeChangedListener((w, h, oldw, oldh) -> requestLayout());
    }
    //设置底部布局
    public void setFooter(ScrollFooter scrollFooter, int index) {
        // Same as setHeader, but BOTTOM gravity keeps the footer at the bottom of the footer
        // layout, which onLayout extends below the visible area.
        this.mScrollFooter = scrollFooter;
        this.mFooterIndex=index;
        if (mScrollFooter == null || mFooterLayout == null) {
            return;
        }
        mFooterLayout.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.BOTTOM;
        mFooterLayout.addView(mScrollFooter, params);
        requestLayout();
        mScrollFooter.setSizeChangedListener((w, h, oldw, oldh) -> requestLayout());
    }

    /**
     * 设置内容
     */
    public void setScrollContent(ScrollView scrollView, int index) {
        this.mScrollView = scrollView;
        this.mScrollIndex=index;
        if (mScrollView == null || mContentLayout == null) {
            return;
        }
        // The scroll view fills the content layout; its canScrollVertically results decide when
        // overscroll drags start.
        mContentLayout.removeAllViews();
        mContentLayout.addView(mScrollView, new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        requestLayout();
    }

    /**
     * The header index is checked first, then the content index; any other index clears the
     * footer. Only the wrapper's children and the field are dropped, and the wrapper layouts
     * themselves stay.
     */
    public void removeChildView(int index) {
        if(mHeaderIndex==index){
            if(null!=mHeaderLayout){
                mHeaderLayout.removeAllViews();
            }
            mScrollHeader=null;
        }else if(mScrollIndex==index){
            if(null!=mContentLayout){
                mContentLayout.removeAllViews();
            }
            mScrollView=null;
        }else{
            if(null!=mFooterLayout){
                mFooterLayout.removeAllViews();
            }
            mScrollFooter=null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View's default measure sets this view's own size from the specs; the wrappers are then
        // measured against that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();

        if(null!=mContentLayout){
            // The content always fills this view exactly.
            mContentLayout.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
        }

        if (null!=mHeaderLayout){
            // The header layout takes the header view's measured height from an earlier pass. With
            // no header, or a zero height, it is measured UNSPECIFIED so it can size to its
            // content.
            int headerHeight = mScrollHeader != null ? mScrollHeader.getMeasuredHeight() : 0;
            mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(headerHeight, headerHeight > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));

        }

        if(null!=mFooterLayout){
            // The footer layout is sized the same way, from the footer view.
            int footLayHeight = mScrollFooter != null ? mScrollFooter.getMeasuredHeight() : 0;
            mFooterLayout.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(footLayHeight, footLayHeight > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));

        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Stored so FlingRunnable.run can clamp its per-frame step.
        mScrollHeight = height;
        // 布局列表布局
        mContentLayout.layout(
                0, 0,
                width, height
        );
        // 动态设置下拉刷新布局于可视区域之外
        int headerHeight = mHeaderLayout.getMeasuredHeight();
        // The header layout runs from minus its height down to the bottom, so the top-gravity
        // header sits in the strip just above the visible area. A negative scrollY moves the
        // header down into view.
        mHeaderLayout.layout(
                0, 0 - headerHeight,
                width, height
        );
        // 动态设置加载更多布局于可视区域之外
        int footLayHeight = mFooterLayout.getMeasuredHeight();
        // The footer layout runs from the top to its own height below the bottom, so the
        // bottom-gravity footer sits just under the visible area until a positive scrollY lifts
        // it.
        mFooterLayout.layout(
                0,
                0,
                width, height + footLayHeight
        );
    }

    /**
     * Header dragging happens only when a header is set and it reports refresh as enabled.
     */
    private boolean allowRefresh() {
        return mScrollHeader != null && mScrollHeader.enableRefresh();
    }

    /**
     * Footer dragging happens only when a footer is set and it reports drag as enabled.
     */
    private boolean allowDrag() {
        return mScrollFooter != null && mScrollFooter.enableDrag();
    }

    /**
     * Called when loading has ended. Only a loading state moves to FINISH. The reset runs 360 ms
     * later, and it is removed first so that repeated calls leave a single pending reset.
     */
    public void settleScrollDone() {
        if (mScrollState == CustomScrollView.SCROLL_STATE_LOADING_FOOTER
                || mScrollState == CustomScrollView.SCROLL_STATE_LOADING_HEADER) {
            onStateChanged(SCROLL_STATE_FINISH);
            removeCallbacks(mResetEdgeRun);
            postDelayed(mResetEdgeRun, 360);
        }
    }

    private void onStateChanged(int state) {
        // A switch straight from one loading state to the other is ignored, so a header load
        // cannot be replaced by a footer load, or the reverse.
        if ((mScrollState == CustomScrollView.SCROLL_STATE_LOADING_HEADER && state == CustomScrollView.SCROLL_STATE_LOADING_FOOTER)
                || (mScrollState == CustomScrollView.SCROLL_STATE_LOADING_FOOTER && state == CustomScrollView.SCROLL_STATE_LOADING_HEADER)) {
            return;
        }
        // Which strip is visible is read from the current scroll offsets, not from the requested
        // state.
        boolean onPull = hasPullScrollDown();
        boolean onDrag =hasDragScrollUp() ;
        if (state != mScrollState) {
            // PULL is stored only while a strip is visible; other states are always stored.
            // Listeners are told only when the requested state differs from the current one.
            if (state != CustomScrollView.SCROLL_STATE_PULL || onDrag || onPull) {
                mScrollState = state;
            }
            // LOADING_FOOTER is reported to listeners as LOADING_HEADER, so both listeners receive
            // the same loading value.
            state = mScrollState == CustomScrollView.SCROLL_STATE_LOADING_FOOTER
                    ? CustomScrollView.SCROLL_STATE_LOADING_HEADER
                    : mScrollState;
            // Only one listener is told, with the header taking priority, and only while its strip
            // is visible; when no strip shows, nobody hears the change.
            if (onPull && allowRefresh()) {
                mScrollHeader.onHeaderStateChange(state);
            } else if (onDrag && allowDrag()) {
                mScrollFooter.onFooterStateChange(state);
            }
        }
    }
    /**
     * 头部高度发生变化
     */
    private void onHeaderOffsetChange() {
        // The header offset is reported as a positive distance, for example a scrollY of -80 is
        // reported as 80, and only when it has changed since the last report.
        int headerOffset = Math.abs(mHeaderLayout.getScrollY());
        if (headerOffset != mLastHeaderOffset) {
            mLastHeaderOffset = headerOffset;
            if (allowRefresh()) {
                mScrollHeader.onHeaderOffsetChange(mLastHeaderOffset);
            }
        }
    }

    /**
     * 底部高度发生变化
     */
    private void onFooterOffsetChange() {
        // The footer's scrollY is already positive while it shows; abs keeps the reported value
        // positive in the same way as the header's.
        int footerOffset = Math.abs(mFooterLayout.getScrollY());
        if (footerOffset != mLastFooterOffset) {
            mLastFooterOffset = footerOffset;
            if (allowDrag()) {
                mScrollFooter.onFooterOffsetChange(mLastFooterOffset);
            }
        }
    }
    /**
     * 是否显示头布局
     */
    private boolean hasPullScrollDown() {
        // True while the header is pulled into view, that is, while its layout has a negative
        // scrollY.
        return null != mContentLayout
                && mHeaderLayout.getScrollY() < 0;
    }
    /**
     * 是否显示底部布局
     */
    private boolean hasDragScrollUp() {
        // True while the footer is lifted into view, that is, while its layout has a positive
        // scrollY.
        return null != mContentLayout
                && mFooterLayout.getScrollY() > 0;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no content, or with both refresh and drag disabled, touches go straight to the
        // children.
        if(null == mScrollView || (!allowRefresh() && !allowDrag())) {
            return super.dispatchTouchEvent(ev);
        }

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final int action = ev.getAction();
        int y_velocity;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastEvX = x;
                mLastEvY = y;

                mDownEvX = x;
                mDownEvY = y;
                // A press always reaches the children and is always reported as handled, so this
                // view keeps receiving the rest of the gesture.
                mActivePointerId = ev.getPointerId(0);

                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);

                // A press during a fling or snap-back goes straight to SCROLL. FlingRunnable.run
                // keeps animating in SCROLL mode until its scroller finishes.
                if (mTouchMode == TOUCH_MODE_FLING || mTouchMode == TOUCH_MODE_RESCROLL) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                } else {
                    mTouchMode = TOUCH_MODE_DOWN;
                }

                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MODE_INVALID) {
                    return super.dispatchTouchEvent(ev);
                }

                // Deltas are per event, because the last position is overwritten right after. A
                // positive deltaY means the finger moved down.
                final int deltaX = x - mLastEvX;
                int deltaY = y - mLastEvY;
                final int incrementalDeltaX = Math.abs(deltaX);
                final int incrementalDeltaY = Math.abs(deltaY);
                mLastEvX = x;
                mLastEvY = y;

                initVelocityTrackerIfNotExists();
                mVelocityTracker.addMovement(ev);

                boolean hasScroll = hasPullScrollDown() || hasDragScrollUp();
                // With no strip visible, a move is left to the children unless its vertical step
                // exceeds the touch slop and is more than twice the horizontal step. For example,
                // with a slop of 8, dy 12 and dx 5 continues, but dy 12 and dx 7 does not.
                if (!hasScroll && (incrementalDeltaY <= mTouchSlop || incrementalDeltaY <= incrementalDeltaX << 1)) {
                    return super.dispatchTouchEvent(ev);
                }

                // scrollFinger is true while the content can still scroll up, and scrollBottom
                // while it can still scroll down.
                final boolean scrollFinger = null != mScrollView && mScrollView.canScrollVertically(-1);
                final boolean scrollBottom = null != mScrollView && mScrollView.canScrollVertically(1);
                final int headerOffset = mHeaderLayout.getScrollY(),footerOffset = mFooterLayout.getScrollY();
                // A drag starts when the content cannot scroll at all, or is at its top with a
                // header offset that is not positive, or is at its bottom with a footer offset
                // that is not negative.
                if (mTouchMode == TOUCH_MODE_DOWN) {
                    if (!scrollFinger && !scrollBottom) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                    }

                    if (headerOffset <= 0 && !scrollFinger) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                    }

                    if (footerOffset >= 0 && !scrollBottom) {
                        mTouchMode = TOUCH_MODE_SCROLL;
                    }
                }

                if (mTouchMode == TOUCH_MODE_SCROLL) {
                    // If the tracked pointer is no longer in the event, tracking moves to the
                    // first pointer so the release velocity can still be read.
                    if (ev.findPointerIndex(mActivePointerId) == -1) {
                        mActivePointerId = ev.getPointerId(0);
                    }

                    trackMotionScroll(deltaY, false);
                }

                // Moves that began with a strip visible are consumed here, and the children do not
                // see them.
                if (hasScroll) {
                    return true;
                }

                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mFlingRunnable == null) {
                    mFlingRunnable = new FlingRunnable();
                }
                // If a strip is showing, the release snaps it back or holds it at loading height,
                // and no fling starts.
                if (mFlingRunnable.scrollToAdjustViewsUpOrDown()) {
                    recycleVelocityTracker();
                    mActivePointerId = -1;
                    return super.dispatchTouchEvent(ev);
                }

                int upDeltaX = x - mDownEvX;
                int upDeltaY = y - mDownEvY;
                // Only a gesture that is mostly vertical, judged from press to release, can fling.
                if (Math.abs(upDeltaX) <= Math.abs(upDeltaY)) {
                    y_velocity = 0;
                    if (mVelocityTracker != null) {
                        // Velocity is in pixels per second, capped at the system maximum.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        y_velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    }

                    if (Math.abs(y_velocity) > mMinimumVelocity) {
                        if (mFlingRunnable == null) {
                            mFlingRunnable = new FlingRunnable();
                        }
                        // The velocity is negated. A finger moving up gives a negative y velocity
                        // and so a positive fling, which the run loop turns into upward steps.
                        mFlingRunnable.startScroll(-y_velocity);
                    } else {
                        // A slow release ends any animation. endFling then snaps the strips back
                        // only if the old mode was FLING, or SCROLL in the RELEASE state.
                        mTouchMode = TOUCH_MODE_REST;
                        if (mFlingRunnable != null) {
                            mFlingRunnable.endFling();
                        }
                    }
                }

                recycleVelocityTracker();
                mActivePointerId = -1;
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }

        // Release and cancel still pass to the children after the handling above.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies one vertical step, from a drag or a fling frame, to the header or footer. It returns
     * true when a strip is already past its maximum; the step is then dropped and the animation
     * loop stops. Otherwise the children are moved and it returns false.
     */
    private boolean trackMotionScroll(int deltaY, boolean byFling) {
        final boolean scrollFinger = null != mScrollView && mScrollView.canScrollVertically(-1);
        final boolean scrollBottom = null != mScrollView && mScrollView.canScrollVertically(1);
        final int headerOffset = mHeaderLayout.getScrollY(),footerOffset = mFooterLayout.getScrollY();
        // The header may move when the content is at its top and the header offset is not
        // positive, or during an animation while the header is still showing. The footer follows
        // the same rule at the bottom.
        boolean excuteHeader = allowRefresh() && (headerOffset <= 0 && !scrollFinger || headerOffset < 0 && byFling);
        boolean excuteFooter = allowDrag() && (footerOffset >= 0 && !scrollBottom || footerOffset > 0 && byFling);
        // Content that cannot scroll either way never shows the footer, only the header.
        if (!scrollFinger && !scrollBottom) {
            excuteFooter = false;
        }

        if (excuteHeader || excuteFooter) {
            if (mTouchMode == TOUCH_MODE_SCROLL) {
                // Drags are damped: a 20 px finger move shifts the strip 11 px.
                deltaY = (int) (deltaY / 1.7f);
                if (excuteHeader && mScrollState != SCROLL_STATE_LOADING_FOOTER) {
                    // PULL turns to RELEASE once the header offset reaches the header's release
                    // height, and returns to PULL below that height. No transition happens while
                    // the footer is loading.
                    int releaseHeight = (int) (mHeaderLayout.getMeasuredHeight() * 3f / 4);
                    int refreshHeight = mScrollHeader != null ? mScrollHeader.getReleaseHeight() : releaseHeight;
                    if (Math.abs(headerOffset) >= refreshHeight) {
                        if (mScrollState == SCROLL_STATE_PULL || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else if (mScrollState == SCROLL_STATE_REST
                            || mScrollState == SCROLL_STATE_PULL
                            || mScrollState == SCROLL_STATE_RELEASE
                            || mScrollState == SCROLL_STATE_FINISH) {
                        onStateChanged(SCROLL_STATE_PULL);
                    }
                }

                if (excuteFooter && mScrollState != SCROLL_STATE_LOADING_HEADER) {
                    // The footer uses its own release height in the same way, with no transition
                    // while the header is loading.
                    int releaseHeight = (int) (mHeaderLayout.getMeasuredHeight() * 3f / 4);
                    int refreshHeight = mScrollFooter != null ? mScrollFooter.getReleaseHeight() : releaseHeight;
                    if (Math.abs(footerOffset) >= refreshHeight) {
                        if (mScrollState == SCROLL_STATE_PULL || mScrollState == SCROLL_STATE_FINISH) {
                            onStateChanged(SCROLL_STATE_RELEASE);
                        }
                    } else if (mScrollState == SCROLL_STATE_REST
                            || mScrollState == SCROLL_STATE_PULL
                            || mScrollState == SCROLL_STATE_RELEASE
                            || mScrollState == SCROLL_STATE_FINISH) {
                        onStateChanged(SCROLL_STATE_PULL);
                    }
                }
            }

            // During a fling, the step is damped at whichever end the content has reached. The
            // fling stops once the header is past its maximum pull height or the footer is past
            // its maximum drag height.
            if (mTouchMode == TOUCH_MODE_FLING) {
                if (!scrollFinger) {
                    deltaY = (int) (deltaY / 1.7f);
                    int releaseHeight = mHeaderLayout.getMeasuredHeight();
                    int refreshHeight = mScrollHeader != null ? mScrollHeader.getMaxPullHeight() : releaseHeight;
                    if (Math.abs(headerOffset) > refreshHeight) {
                        return true;
                    }
                } else if (!scrollBottom && headerOffset >= 0) {
                    deltaY = (int) (deltaY / 1.7f);
                    int releaseHeight = mFooterLayout.getMeasuredHeight();
                    int refreshHeight = mScrollFooter != null ? mScrollFooter.getMaxDragHeight() : releaseHeight;
                    if (Math.abs(footerOffset) > refreshHeight) {
                        return true;
                    }
                }
            } else {
                // For drags and snap-backs only the limit checks apply: a downward step stops
                // beyond the header's maximum pull height, and an upward step stops beyond the
                // footer's maximum drag height.
                if (deltaY > 0) {
                    int releaseHeight = mHeaderLayout.getMeasuredHeight();
                    int refreshHeight = mScrollHeader != null ? mScrollHeader.getMaxPullHeight() : releaseHeight;
                    if (Math.abs(headerOffset) > refreshHeight) {
                        return true;
                    }
                } else if (deltaY < 0 && headerOffset >= 0) {
                    int releaseHeight = mFooterLayout.getMeasuredHeight();
                    int refreshHeight = mScrollFooter != null ? mScrollFooter.getMaxDragHeight() : releaseHeight;
                    if (Math.abs(footerOffset) > refreshHeight) {
                        return true;
                    }
                }
            }
        } else if (mScrollState == SCROLL_STATE_PULL) {
            onStateChanged(SCROLL_STATE_REST);
        }

        // Limits are checked against the offset before this move, so a strip can end up one step
        // past its maximum.
        offsetChildrenTopAndBottom(deltaY, byFling);
        invalidate();
        return false;
    }

    /**
     * Moves the header or footer layout and the content layout by the same amount, so the content
     * slides together with the strip it reveals.
     */
    private void offsetChildrenTopAndBottom(int deltaY, boolean byFling) {
        final boolean scrollFinger = null != mScrollView && mScrollView.canScrollVertically(-1);
        final boolean scrollBottom = null != mScrollView && mScrollView.canScrollVertically(1);
        final int headerOffset = mHeaderLayout.getScrollY(),footerOffset = mFooterLayout.getScrollY();
        boolean excuteHeader = allowRefresh() && (headerOffset <= 0 && !scrollFinger || headerOffset < 0 && byFling);
        boolean excuteFooter = allowDrag() && (footerOffset >= 0 && !scrollBottom || footerOffset > 0 && byFling);
        if (!scrollFinger && !scrollBottom) {
            excuteFooter = false;
        }

        // The header takes priority if both strips could move.
        if (excuteHeader) {
            // An upward step cannot carry the header past closed: with an offset of -30 and a step
            // of -50, the step becomes -30 and the offset ends at 0.
            if (deltaY <= 0 && Math.abs(deltaY) > Math.abs(headerOffset)) {
                deltaY = -Math.abs(headerOffset);
            }

            // scrollBy takes the negated step, so a downward step gives a more negative scrollY,
            // which reveals more of the header.
            mHeaderLayout.scrollBy(0, -deltaY);
            mContentLayout.scrollBy(0, -deltaY);
            onHeaderOffsetChange();
        } else if (excuteFooter) {
            // A downward step likewise stops the footer at closed: an offset of 30 with a step of
            // 50 becomes a step of 30, ending at 0.
            if (deltaY >= 0 && Math.abs(deltaY) > Math.abs(footerOffset)) {
                deltaY = Math.abs(footerOffset);
            }

            mFooterLayout.scrollBy(0, -deltaY);
            mContentLayout.scrollBy(0, -deltaY);
            onFooterOffsetChange();
        }
    }

    /**
     * Drives both fling and snap-back animations with a Scroller. It posts itself once per
     * animation frame and feeds each frame's change in y to trackMotionScroll.
     */
    private class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingY;

        FlingRunnable() {
            // Quintic ease-out, (t - 1)^5 + 1. For example, 0.5 maps to 0.96875, so most of the
            // travel happens early.
            mScroller = new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float pInput) {
                    float result = pInput - 1.0f;
                    result = result * result * result * result * result + 1.0f;
                    return result;
                }
            });
        }

        void startScroll(int distance, int duration) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // run passes the previous y minus the current y, so a negative distance, counted down
            // from Integer.MAX_VALUE, moves strips down, and a positive distance, counted up from
            // 0, moves them up.
            mLastFlingY = distance < 0 ? Integer.MAX_VALUE : 0;
            mScroller.startScroll(0, mLastFlingY, 0, distance, duration);
            mTouchMode = TOUCH_MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }

        void startScroll(int velocityY) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }


            // The fling's end is clamped to 0..200 dp. A negative velocity starts at 250 dp and a
            // positive one at 0, so y moves in the fling's direction. Density is read from the
            // context held by FoundationContextHolder.
            mLastFlingY = velocityY < 0
                    ? (int) (250f * FoundationContextHolder.context.getResources().getDisplayMetrics().density) : 0;
            mScroller.fling(0, mLastFlingY, 0, velocityY, 0, Integer.MAX_VALUE, 0,
                    (int) (200f * FoundationContextHolder.context.getResources().getDisplayMetrics().density));
            mTouchMode = TOUCH_MODE_FLING;
            ViewCompat.postOnAnimation(CustomScrollView.this, this);
        }

        void endFling() {
            // While loading, the mode becomes RESCROLL, so the next press starts directly in
            // SCROLL; otherwise the mode becomes REST.
            int oldTouchMode=mTouchMode;
            if(mScrollState== SCROLL_STATE_LOADING_HEADER||mScrollState==SCROLL_STATE_LOADING_FOOTER){
                mTouchMode=TOUCH_MODE_RESCROLL;
            }else{
                mTouchMode = TOUCH_MODE_REST;
            }

            removeCallbacks(this);
            mScroller.abortAnimation();

            // Strips are snapped only after a fling, or after a drag released past the release
            // height.
            if (oldTouchMode == TOUCH_MODE_FLING
                    || oldTouchMode == TOUCH_MODE_SCROLL && mScrollState == SCROLL_STATE_RELEASE) {
                scrollToAdjustViewsUpOrDown();
            }
        }

        /**
         * Animates a visible strip back, or to its release height when loading starts or is
         * already running past that height, and returns true; returns false when neither strip
         * shows. For example, with a header offset of -150 and a release height of 100 in RELEASE,
         * the state becomes LOADING_HEADER and the header scrolls 50 px back to -100.
         */
        boolean scrollToAdjustViewsUpOrDown() {
            if (null != mScrollView) {
                final int headerOffset = mHeaderLayout.getScrollY();
                final int footerOffset = mFooterLayout.getScrollY();
                if (headerOffset < 0) {
                    // 头部下拉
                    int headerHeight = mHeaderLayout.getMeasuredHeight();
                    int refreshHeight = mScrollHeader != null ? mScrollHeader.getReleaseHeight() : headerHeight;
                    int scrollDis = headerOffset;
                    if (mScrollState == SCROLL_STATE_RELEASE) {
                        onStateChanged(SCROLL_STATE_LOADING_HEADER);
                        scrollDis = headerOffset + refreshHeight;
                    } else if (mScrollState == SCROLL_STATE_LOADING_HEADER
                            && Math.abs(headerOffset) > refreshHeight) {
                        scrollDis = headerOffset + refreshHeight;
                    }
                    // Duration grows with the distance in dp: 50 px at density 2 takes 25 + 200 =
                    // 225 ms.
                    int duration = (int) Math.abs(scrollDis / mDensity) + 200;
                    startScroll(-scrollDis, duration);
                    // Set after startScroll, which sets FLING, so run will not snap again when
                    // this animation ends.
                    mTouchMode = TOUCH_MODE_RESCROLL;
                } else if (footerOffset > 0) {
                    // 底部上滑
                    int scrollDis = -footerOffset;
                    // The footer is the mirror case: an offset of 150 with a release height of 100
                    // in RELEASE gives -50, lowering the footer to 100 in LOADING_FOOTER.
                    int footerHeight = mFooterLayout.getMeasuredHeight();
                    int refreshHeight = mScrollFooter != null ? mScrollFooter.getReleaseHeight() : footerHeight;
                    if (mScrollState == SCROLL_STATE_RELEASE) {
                        onStateChanged(SCROLL_STATE_LOADING_FOOTER);
                        scrollDis = -footerOffset + refreshHeight;
                    } else if (mScrollState == SCROLL_STATE_LOADING_FOOTER
                            && Math.abs(scrollDis) > refreshHeight) {
                        scrollDis = scrollDis + refreshHeight;
                    }
                    int duration = (int) Math.abs(scrollDis / mDensity) + 200;
                    startScroll(scrollDis, duration);
                    mTouchMode = TOUCH_MODE_RESCROLL;
                } else {
                    return false;
                }
            }
            // Also returns true when no content is set.
            return true;
        }

        @Override
        public void run() {
            // Runs once per animation frame.
            switch (mTouchMode) {
                case TOUCH_MODE_SCROLL:
                    // In SCROLL mode, entered by a press during an animation, the animation keeps
                    // running until its scroller finishes, then stops without reposting.
                    if (mScroller.isFinished()) {
                        return;
                    }
                    // 未结束时继续滚动
                case TOUCH_MODE_FLING:
                case TOUCH_MODE_RESCROLL:
                    final Scroller scroller = mScroller;
                    boolean more = scroller.computeScrollOffset();
                    final int y = scroller.getCurrY();

                    // The step is the change since the last frame, clamped to one less than the
                    // view height: with a height of 800, a step of 1200 becomes 799.
                    int delta = mLastFlingY - y;
                    if (delta > 0) {
                        delta = Math.min(mScrollHeight - 1, delta);
                    } else {
                        delta = Math.max(-(mScrollHeight - 1), delta);
                    }

                    // Hitting a limit with a nonzero step ends the animation.
                    boolean atEnd = trackMotionScroll(delta, true);
                    if (atEnd && delta != 0) {
                        more = false;
                    }

                    // Saved because endFling changes the mode.
                    int oldTouchMode = mTouchMode;

                    if (more) {
                        mLastFlingY = y;
                        ViewCompat.postOnAnimation(CustomScrollView.this, this);
                    } else {
                        endFling();

                        if (oldTouchMode == TOUCH_MODE_FLING) {
                            // A fling that ends on its own settles any strip that is still
                            // showing.
                            scrollToAdjustViewsUpOrDown();
                        }
                    }
                    break;

                default:
                    // Any other mode ends the animation.
                    endFling();
                    break;
            }
        }
    }

    /**
     * Used on press: reuses the tracker after clearing it, or obtains a new one.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Moves reuse the existing tracker, so velocity builds up across the gesture.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Returns the tracker to the pool on release; the next press obtains a new one.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }


    /**
     * Forces a measure and layout at the current size and position.
     */
    private final Runnable mMeasureRun = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(),MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(),MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Posted by settleScrollDone. It snaps any showing strip back and returns the state to REST,
     * which reaches the strip's listener because the strip is still visible when the call is made.
     */
    private Runnable mResetEdgeRun = new Runnable() {
        @Override
        public void run() {
            if ((hasPullScrollDown() || hasDragScrollUp())
                    && mFlingRunnable != null) {
                mFlingRunnable.scrollToAdjustViewsUpOrDown();
            }
            onStateChanged(CustomScrollView.SCROLL_STATE_REST);
        }
    };

    /**
     * Cancels any pending measure, reset and animation callbacks.
     */
    public void destory() {
        removeCallbacks(mMeasureRun);
        removeCallbacks(mResetEdgeRun);
        if (mFlingRunnable != null) {
            removeCallbacks(mFlingRunnable);
        }
    }

    /**
     * The header index is checked first, then the content index; any other index returns the
     * footer, which may be null.
     */
    public View getChildViewAt(int i) {
        if(mHeaderIndex==i){
            return mScrollHeader;
        }else if(mScrollIndex==i){
            return mScrollView;
        }else{
            return mScrollFooter;
        }
    }
}
