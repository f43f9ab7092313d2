/*
 * Shows a horizontal row of page dots for a gallery, keeping at most ten visible and scrolling the
 * row so the selected dot stays in view. setPointCount builds one ItemModel per page and sizes the
 * inner RecyclerView to fit. updateSelectedIndex then picks where the visible window starts,
 * smooth-scrolls there and calls refreshDataList, which gives each model a point type. The adapter
 * holds the same model objects, so rewriting their types and notifying redraws each PointView as a
 * full, mid or small circle. setPointCount must run first, because updateSelectedIndex ignores any
 * index outside the current list.
 */
package ctrip.base.ui.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要是用来管理index指示器的
 */
public class GalleryPageControlIndicatorView extends FrameLayout {

    // 这个列表最多只显示10个指示器
    private static final int POINT_DISPLAY_MAX_COUNT = 10;
    /**
     * Values stored in ItemModel.pointType. PointView draws BIG and SELECTED at full size and MID
     * and SMALL smaller, and only SELECTED gets the selected color.
     */
    private static final int POINT_TYPE_BIG = 0;
    private static final int POINT_TYPE_SELECTED = 1;
    private static final int POINT_TYPE_MID = 2;
    private static final int POINT_TYPE_SMALL = 3;
    /**
     * One model per page. The adapter copies these references, so a pointType changed here shows
     * up in the adapter after a notify.
     */
    private final List<ItemModel> mDataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private PointListAdapter mAdapter;
    // selected index
    private int mSelectedIndex;
    // point view size(width, height)
    private int mPointSize;
    // the size of mid point
    private int mPointMidSize;
    // the size of small point
    private int mPointSmallSize;
    // the space between two points
    private int mPointItemSpace;
    /**
     * Kept as a field because updateSelectedIndex reads the visible range from it.
     */
    private CustomScrollLinearLayoutManger mLinearLayoutManger;

    public GalleryPageControlIndicatorView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryPageControlIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryPageControlIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Sizes are converted from dp to pixels once. The width formula in setPointCount and the
        // gap added by the decoration both depend on mPointItemSpace and mPointSize.
        mPointItemSpace = dp2px(getContext(), 8);
        mPointSize = dp2px(getContext(), 7);
        mPointMidSize = dp2px(getContext(), 5);
        mPointSmallSize = dp2px(getContext(), 3);

        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new PointListAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mLinearLayoutManger = new CustomScrollLinearLayoutManger(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManger);
        mRecyclerView.addItemDecoration(new PointItemDecoration());
        addView(mRecyclerView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches from reaching the inner list, so the dots can't
        // be dragged and move only through updateSelectedIndex.
        return true;
    }

    /**
     * 设置点的数量
     *
     * @param count item count
     */
    public void setPointCount(int count) {
        // An unchanged count returns early so the current types are kept. A new count rebuilds
        // every model, marking the one at mSelectedIndex as selected.
        if (count < 0 || count == mDataList.size()) {
            return;
        }

        mDataList.clear();
        for (int index = 0; index < count; index++) {
            if (index == mSelectedIndex) {
                mDataList.add(new ItemModel(POINT_TYPE_SELECTED));
            } else {
                mDataList.add(new ItemModel(POINT_TYPE_BIG));
            }
        }
        mAdapter.setDataList(mDataList);
        int minCount = Math.min(count, POINT_DISPLAY_MAX_COUNT);
        // At density 1 with 15 pages, minCount is 10 and the width is (7+8)*10-8 = 142 px. That is
        // ten dots with nine gaps, because the decoration adds no gap after the last item.
        int newWidth = (mPointSize + mPointItemSpace) * minCount - mPointItemSpace;
        mRecyclerView.setLayoutParams(new FrameLayout.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 更新指示器位置
     *
     * @param newIndex new selected index
     */
    public void updateSelectedIndex(int newIndex) {
        if (newIndex < 0 || newIndex >= mDataList.size()) {
            return;
        }
        int smallLeftIndex = -1;
        int smallRightIndex = -1;
        int midLeftIndex = -1;
        int midRightIndex = -1;
        int targetIndex = -1;
        // findFirstVisibleItemPosition gives -1 when nothing is laid out, so it is clamped to 0.
        int firstIndex = Math.max(0, mLinearLayoutManger.findFirstVisibleItemPosition());
        // With ten or fewer pages every dot fits, so the list just scrolls to the new index and no
        // dot is shrunk.
        if (mDataList.size() > POINT_DISPLAY_MAX_COUNT) {
            int lastIndex = mLinearLayoutManger.findLastVisibleItemPosition();
            if (newIndex > mSelectedIndex) {
                // 右滑
                if (newIndex > POINT_DISPLAY_MAX_COUNT - 3) {
                    // Example with 15 pages, moving from 7 to 8 while items 0 to 9 are visible: 8
                    // > 6 gives target = min(8-7, 15-10) = 1, so the window moves one step right.
                    if (newIndex > lastIndex - 3) {
                        targetIndex = Math.min(newIndex - (POINT_DISPLAY_MAX_COUNT - 3),
                                mDataList.size() - POINT_DISPLAY_MAX_COUNT);
                    }
                }
            } else {
                // 左滑
                if (newIndex < firstIndex + 2) {
                    // Example moving left to 2 while the first visible item is 3: 2 < 5 gives
                    // target = max(0, 0) = 0, so the window returns to the start.
                    targetIndex = Math.max(0, newIndex - 2);
                }
            }
            // The target becomes the window start only when a full ten dots fit after it.
            // Otherwise the currently visible start is kept.
            if (targetIndex >= 0 && targetIndex + POINT_DISPLAY_MAX_COUNT <= mDataList.size()) {
                firstIndex = targetIndex;
            }
            // Continuing the example with start 1: dot 1 becomes small and dot 2 becomes mid,
            // which hints that more dots lie to the left. A start of 0 leaves the left edge at
            // full size.
            if (firstIndex > 0) {
                smallLeftIndex = firstIndex;
                midLeftIndex = firstIndex + 1;
            }
            // With start 1 and 15 pages, 11 < 15, so dot 10 becomes small and dot 9 becomes mid.
            if (firstIndex + POINT_DISPLAY_MAX_COUNT < mDataList.size()) {
                smallRightIndex = firstIndex + POINT_DISPLAY_MAX_COUNT - 1;
                midRightIndex = firstIndex + POINT_DISPLAY_MAX_COUNT - 2;
            }
        } else {
            targetIndex = newIndex;
        }
        if (targetIndex >= 0 && targetIndex < mDataList.size()) {
            // The custom layout manager's scroller snaps the target to the start, so the target
            // becomes the leftmost visible dot.
            mRecyclerView.smoothScrollToPosition(targetIndex);
            Log.d("Page", "scrollToPosition:" + targetIndex);
        }
        // Stored before refreshing so the next call can judge the direction from it, and so
        // setPointCount can mark it as selected.
        mSelectedIndex = newIndex;
        refreshDataList(newIndex, smallLeftIndex, midLeftIndex, smallRightIndex, midRightIndex);
    }

    /**
     * 针对不同位置的点 处理size
     */
    private void refreshDataList(int selectedIndex, int smallLeftIndex, int midLeftIndex, int smallRightIndex, int midRightIndex) {
        // Selected wins over small, and small wins over mid. Every other dot, including any dot
        // that is off-screen, is reset to big.
        for (int i = 0; i < mDataList.size(); i++) {
            if (selectedIndex == i) {
                mDataList.get(i).pointType = POINT_TYPE_SELECTED;
            } else if (smallLeftIndex == i || smallRightIndex == i) {
                mDataList.get(i).pointType = POINT_TYPE_SMALL;
            } else if (midLeftIndex == i || midRightIndex == i) {
                mDataList.get(i).pointType = POINT_TYPE_MID;
            } else {
                mDataList.get(i).pointType = POINT_TYPE_BIG;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private static int dp2px(Context context, double dp) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                context.getResources().getDisplayMetrics());
        // Adding 0.5 before truncating rounds a positive pixel value to the nearest integer.
        return (int) (px + 0.5f);
    }

    class PointItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            if (parent.getAdapter() == null) {
                return;
            }
            // Every item except the last gets a right gap, which matches the width set in
            // setPointCount.
            if (parent.getChildAdapterPosition(view) >= parent.getAdapter().getItemCount() - 1) {
                return;
            }
            outRect.right = mPointItemSpace;
        }
    }

    class PointListAdapter extends RecyclerView.Adapter<PointListAdapter.PointViewHolder> {
        private final List<ItemModel> mAdapterDataList = new ArrayList<>();
        private final Context mContext;

        PointListAdapter(Context context) {
            mContext = context;
        }

        void setDataList(List<ItemModel> dataList) {
            mAdapterDataList.clear();
            // Copies references, not models, so later pointType changes in the outer list reach
            // this list too.
            mAdapterDataList.addAll(dataList);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // All items share one view type, so any recycled PointView can show any point.
            return new PointViewHolder(new PointView(mContext));
        }

        @Override
        public void onBindViewHolder(@NonNull PointViewHolder holder, int position) {
            PointView pointView = (PointView) holder.itemView;
            pointView.updatePointType(mAdapterDataList.get(position).pointType);
        }

        @Override
        public int getItemCount() {
            return mAdapterDataList.size();
        }

        class PointViewHolder extends RecyclerView.ViewHolder {

            public PointViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

    }

    class PointView extends View {
        private final Paint mPointPaint;
        private final int mUnselectedColor = Color.parseColor("#7Fffffff");
        private final int mSelectedColor = Color.WHITE;
        /**
         * Starts at 0, which equals POINT_TYPE_BIG, so a new view bound as big skips the
         * invalidate.
         */
        private int mPointType;

        public PointView(Context context) {
            super(context);
            mPointPaint = new Paint();
            mPointPaint.setAntiAlias(true);
            mPointPaint.setStyle(Paint.Style.FILL);
        }

        public void updatePointType(int pointType) {
            // Redraws only when the type actually changes.
            if (mPointType != pointType) {
                mPointType = pointType;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPointPaint.setColor(mPointType == POINT_TYPE_SELECTED ? mSelectedColor : mUnselectedColor);
            float circleRadius = mPointSize / 2f;
            if (mPointType == POINT_TYPE_MID) {
                circleRadius = mPointMidSize / 2f;
            } else if (mPointType == POINT_TYPE_SMALL) {
                circleRadius = mPointSmallSize / 2f;
            } else if (mPointType == POINT_TYPE_SELECTED) {
                mPointPaint.setColor(mSelectedColor);
            }
            // The center is fixed in the middle of the square. Only the radius shrinks, so smaller
            // dots keep their spacing.
            canvas.drawCircle(mPointSize / 2f, mPointSize / 2f, circleRadius, mPointPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Every dot is measured as the same square whatever the parent allows, which keeps the
            // spacing even.
            setMeasuredDimension(mPointSize, mPointSize);
        }
    }

    static class ItemModel {
        public int pointType;

        public ItemModel(int pointType) {
            this.pointType = pointType;
        }
    }

    private class CustomScrollLinearLayoutManger extends LinearLayoutManager {

        /**
         * Lives on the layout manager, not on each scroller, so it carries the last scroll
         * distance across successive smooth scrolls.
         */
        private int currentDx = mPointItemSpace * 2;

        public CustomScrollLinearLayoutManger(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            /**修改速度**/
                            // 判断当前滑动距离，如果已经远超过展示的距离，刚好跳越了两个positon,则修改滑动时间,到达跳动效果
                            if (currentDx > (mPointItemSpace + mPointSize) * 2) {
                                // When the last distance passes two dot pitches, this scroll runs
                                // ten times faster so the window seems to jump. currentDx is reset
                                // so the next speed check starts again from zero.
                                currentDx = 0;
                                return 30 / (float) displayMetrics.densityDpi;
                            }
                            // 300 divided by the screen density gives milliseconds per pixel for
                            // an ordinary scroll.
                            return 300 / (float) displayMetrics.densityDpi;
                        }

                        @Override
                        protected int calculateTimeForScrolling(int dx) {
                            /**获取已滚动的距离dx**/
                            currentDx = dx;
                            // Records each distance about to be timed before delegating, so a
                            // later speed check can compare it with two dot pitches.
                            return super.calculateTimeForScrolling(dx);
                        }

                        @Override
                        protected int getHorizontalSnapPreference() {
                            // Aligns the target dot with the left edge, which matches how
                            // updateSelectedIndex chooses the window start.
                            return LinearSmoothScroller.SNAP_TO_START;
                        }

                        //这里修改对齐方式,垂直方向SNAP_TO_START 表示对齐顶部,SNAP_TO_END表示对齐底部
                        @Override
                        protected int getVerticalSnapPreference() {
                            return LinearSmoothScroller.SNAP_TO_START;
                        }

                        @SuppressWarnings("SuspiciousNameCombination")
                        @Override
                        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }
}
