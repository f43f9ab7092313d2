/*
 * Draws sticky section headers over a scrolled list of React children. The frame holds a single
 * ReactViewGroup layer. Children added later go into that layer, scrollTo scrolls the layer rather
 * than the frame, and the layer's first child is the list whose children are indexed by position.
 * After each normal draw, refreshHeadView finds the first visible item, the sticky header that
 * owns it and the next header. redrawHeaderView then paints a copy of the owning header at the
 * top, pushed upward as the next header arrives. Header positions come from setHeads, and
 * measurement must run before any header is shown.
 */
package ctrip.android.reactnative.views.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.MeasureSpecAssertions;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Arrays;

public class QScrollableView extends FrameLayout {

    /* 需要粘住的header 数组 */
    private int mCurHeads[];

    /**
     * Returned by the position lookups when no item or header applies; refreshHeadView maps it to
     * a null view.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * The first child of mFixedLayer, found during measure; its children are the items that header
     * positions index.
     */
    protected ViewGroup mDirectChildContainer = null;
    /**
     * The layer that actually scrolls; header tops are compared against its scrollY.
     */
    protected ViewGroup mFixedLayer = null;

    /* 当前用以显示的粘性view */
    private View mCurrentHeadView;

    /* 下一个粘性view */
    private View mNextHeadView;

    public QScrollableView(Context context) {
        super(context);
        initFixLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires exact sizes from React's layout and takes them as given. The layer gets the
        // same specs, and then the item container is picked up, so header logic stays off until
        // the first measure.
        MeasureSpecAssertions.assertExplicitMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        mFixedLayer.measure(widthMeasureSpec, heightMeasureSpec);
        initDirectChild();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the sticky copy is painted on top of them; refreshing here keeps
        // the header choice in step with every redraw caused by scrolling.
        super.dispatchDraw(canvas);
        refreshHeadView();
        if (shouldRedrawHeaderView()) {
            redrawHeaderView(canvas);
        }
    }

    /**
     * 重绘前吸顶view
     */
    private void redrawHeaderView(Canvas canvas) {
        // A header height of 100 with the next header's visible top at 60 gives topOffset 60 and a
        // shift of -40, so the pinned copy slides up as the next header pushes in; a top of 0 or
        // less, or 100 or more, leaves the shift at 0.
        int topOffset;
        int currHeaderViewHeight = mCurrentHeadView.getMeasuredHeight();
        // The next header's top in visible coordinates, or 0 when there is none, which selects the
        // normal offset below.
        int nextHeaderViewTop = (mNextHeadView != null) ? (mNextHeadView.getTop() - mFixedLayer.getScrollY()) : 0;
        // Next header view in scroll.
        if (nextHeaderViewTop > 0 && nextHeaderViewTop < currHeaderViewHeight) {
            topOffset = nextHeaderViewTop;
        } else {
            topOffset = currHeaderViewHeight;
        }
        canvas.save();
        // width no use.
        canvas.translate(0, topOffset - currHeaderViewHeight);
        // Clipping to the header's measured size keeps the translated copy within its own bounds.
        canvas.clipRect(0, 0, mCurrentHeadView.getMeasuredWidth(), currHeaderViewHeight);
        mCurrentHeadView.draw(canvas);
        canvas.restore();
    }

    /***
     * 检查是否可以显示头部
     * @return 如果有headview 并且已滚过第一个header的高度 就重绘 header view
     */
    private boolean shouldRedrawHeaderView() {
        if (mCurrentHeadView == null) {
            return false;
        }
        // The first sticky header in sorted order decides when pinning starts: if it is 80px tall,
        // the copy appears only once the layer's scrollY exceeds 80.
        View scrollOwnerHeadView = (mCurHeads != null && mCurHeads.length > 0) ? getChildByPosition(mCurHeads[0]) : null;
        if ((mFixedLayer != null && scrollOwnerHeadView != null)) {
            return mFixedLayer.getScrollY() > scrollOwnerHeadView.getMeasuredHeight();
        }
        // With no header list, or no child at the first header position, any current head view is
        // drawn.
        return true;
    }

    /**
     * 初始化直接子布局
     */
    private void initDirectChild() {
        // Keeps a container that already has children; otherwise it re-reads the layer's first
        // child, which may still be null if React has not added one.
        if (mDirectChildContainer != null && mDirectChildContainer.getChildCount() > 0) {
            return;
        }
        mDirectChildContainer = (ViewGroup) mFixedLayer.getChildAt(0);
    }

    /**
     * 构造fixedlayout
     */
    private void initFixLayout() {
        mFixedLayer = new ReactViewGroup(getContext());
        // Uses the LayoutParams overload of addView, which this class does not override, so the
        // layer is added to this frame itself rather than to the layer.
        this.addView(mFixedLayer,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void scrollTo(int scrollX, int scrollY) {
        // The frame stays still and only the layer's content moves, which is why header offsets
        // subtract mFixedLayer's scrollY.
        if (mFixedLayer != null) {
            mFixedLayer.scrollTo(scrollX, scrollY);
        }
    }

    /**
     * 设置吸顶header的position数组
     * @param mStickyContainer 吸顶header的position数组
     */
    public void setHeads(int[] mStickyContainer) {
        // Sorts the caller's array in place, because getHeadPosition and getNextHeadPosition
        // depend on ascending order; a null array throws here.
        Arrays.sort(mStickyContainer);
        mCurHeads = mStickyContainer;
        invalidate();
    }

    /**
     * 获得第一显示的position
     */
    public int getFirstVisiblePosition() {
        if (mDirectChildContainer != null && mFixedLayer != null
                && mDirectChildContainer instanceof ViewGroup) {
            ViewGroup listContainer = (ViewGroup) mDirectChildContainer;
            int childCount = listContainer.getChildCount();
            // Items with bottoms 100 and 250 at scrollY 120 return 1, the first item whose bottom
            // is still below the top edge; if all items are scrolled past, the result is
            // INVALID_POSITION.
            for (int i = 0; i < childCount; i++) {
                View view = getChildByPosition(i);
                if (null != view && view.getBottom() - mFixedLayer.getScrollY() > 0) {
                    return i;
                }
            }
            return INVALID_POSITION;
        }
        // Before the container is known, item 0 is treated as visible.
        return 0;
    }

    /**
     * 获得第一个显示的view所属的吸顶header的position
     * @param firstVisibleItem 第一个显示的view的标记
     */
    public int getHeadPosition(int firstVisibleItem) {
        if (mCurHeads == null || mCurHeads.length == 0) {
            return INVALID_POSITION;
        } else {
            // An item above the first header belongs to no header, so nothing is pinned.
            if (mCurHeads[0] > firstVisibleItem) {
                return INVALID_POSITION;
            }
        }
        int headPosition = INVALID_POSITION;
        // With heads {0,3,7} and first visible item 5, the loop keeps 0, then 3, and stops at 7,
        // returning 3.
        for (int mStickyPosition : mCurHeads) {
            if (mStickyPosition <= firstVisibleItem) {
                headPosition = mStickyPosition;
                continue;
            }
            break;
        }
        return headPosition;
    }

    /**
     * 获得下一个stickyView的mark
     */
    public int getNextHeadPosition(int headPosition) {
        if (mCurHeads == null || mCurHeads.length == 0 || headPosition == INVALID_POSITION) {
            return INVALID_POSITION;
        }
        // With heads {0,3,7}, 3 yields 7, and 7 yields INVALID_POSITION because it is the last
        // entry.
        for (int i = 0; i < mCurHeads.length; i++) {
            //当前就是footview 也就是没有了
            if (mCurHeads[i] == headPosition && i + 1 < mCurHeads.length) {
                return mCurHeads[i + 1];
            }
        }
        return INVALID_POSITION;
    }

    /**
     * 根据position获得view
     * @param pos view的标记
     * @return 满足条件的view
     */
    private View getChildByPosition(int pos) {
        // Positions past the container's child count give null, which callers treat as no header.
        if (mDirectChildContainer != null && mDirectChildContainer.getChildCount() > pos) {
            return mDirectChildContainer.getChildAt(pos);
        }
        return null;
    }

    /**
     * 刷新header view 当滚动view开始滑动的时候设置新的head view
     */
    private void refreshHeadView() {
        // Nothing changes until measure has found the item container, so any earlier head views
        // remain.
        if (!hasScrollViewInit()) {
            return;
        }
        int firstVisibleItem = getFirstVisiblePosition();
        int curHeadPosition = getHeadPosition(firstVisibleItem);
        int nextHeadPosition = getNextHeadPosition(curHeadPosition);
        if (curHeadPosition != INVALID_POSITION) {
            mCurrentHeadView = getChildByPosition(curHeadPosition);
        } else {
            mCurrentHeadView = null;
        }
        if (nextHeadPosition != INVALID_POSITION) {
            mNextHeadView = getChildByPosition(nextHeadPosition);
        } else {
            mNextHeadView = null;
        }
    }

    @Override
    public void addView(View child, int index) {
        // Each child React adds through this overload goes into the scrolled layer at the given
        // index.
        mFixedLayer.addView(child, index);
    }

    private boolean hasScrollViewInit() {
        return mFixedLayer != null && mDirectChildContainer != null;
    }
}
