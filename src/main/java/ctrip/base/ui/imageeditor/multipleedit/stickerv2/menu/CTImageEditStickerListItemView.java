/*
 * Shows one sticker group as a vertical grid inside a FrameLayout that holds a
 * StickerListRecyclerView, a StickerListAdapter and a spacing decoration. setData builds the
 * layout manager, decoration and adapter on its first call; later calls only swap the adapter's
 * data, so the column count chosen first is kept for later groups. A scroll listener remembers
 * whether the user dragged, and once a drag has moved the list far enough it asks the registered
 * OnScrolledChangedListener to enlarge the menu. setOnScrolledChangedListener also hands that
 * listener to the RecyclerView.
 */
package ctrip.base.ui.imageeditor.multipleedit.stickerv2.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerGroupModel;
import ctrip.base.ui.imageeditor.multipleedit.stickerv2.model.StickerItemModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class CTImageEditStickerListItemView extends FrameLayout {
    /**
     * ITEM_SPACE is the gap each cell adds on its left and bottom; ITEM_MARGIN is the outer margin
     * of the grid.
     */
    private static final int ITEM_SPACE = DeviceUtil.getPixelFromDip(10);
    private static final int ITEM_MARGIN = DeviceUtil.getPixelFromDip(16);
    private StickerListRecyclerView mRecyclerView;

    private StickerListAdapter mAdapter;

    private OnScrolledChangedListener mOnScrolledChangedListener;

    public CTImageEditStickerListItemView(Context context) {
        this(context, null);
    }

    public CTImageEditStickerListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTImageEditStickerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts idle, so a scroll that never began with a drag, such as scrollToTop or a smooth
     * scroll, never triggers the height change, while a fling that follows a drag still does.
     */
    private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;

    private void init() {
        removeAllViews();
        mRecyclerView = new StickerListRecyclerView(getContext());
        // Each cell already adds ITEM_SPACE on its left, so the left padding is reduced by that
        // amount: with 16dp and 10dp, 6dp of padding plus the 10dp offset puts the first column
        // 16dp from the edge. Cells add nothing on the right, so the right side gets the full
        // margin.
        mRecyclerView.setPadding(ITEM_MARGIN - ITEM_SPACE, 0, ITEM_MARGIN, 0);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 拖动开始后，直到滑动停止前一直视为dragging状态
                if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    lastScrollState = RecyclerView.SCROLL_STATE_DRAGGING;
                } else {
                    lastScrollState = newState;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mOnScrolledChangedListener != null) {
                    // The threshold is twice the margin, 32dp. The check runs on every onScrolled
                    // callback past that point, so the listener can be called many times in one
                    // drag, and it is only ever called with true here.
                    if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING && mRecyclerView.computeVerticalScrollOffset() >= ITEM_MARGIN * 2) {
                        mOnScrolledChangedListener.onMenuHeightChanged(true);
                    }

                }
            }
        });

    }

    /**
     * The group's content is copied into a new list, and null content becomes an empty list, so
     * the adapter always clears its old items.
     */
    public void setData(StickerGroupModel model, StickerListAdapter.OnItemClickListener onItemClickListener) {
        List<StickerItemModel> mDataList = model.getContent();
        List<StickerItemModel> tempList = new ArrayList<>();
        if (mDataList != null) {
            tempList.addAll(mDataList);
        }
        String type = model.getType();
        String title = model.getTitle();
        if (mAdapter != null) {
            mAdapter.setDataList(tempList, type, title);
            mAdapter.notifyDataSetChanged();
        } else {
            // Emoji groups get 5 columns and all others get 4. The count also sets the adapter's
            // thumbnail size, and it is fixed by the first group passed in.
            int spanCount = "emoji".equals(model.getType()) ? 5 : 4;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount));
            mAdapter = new StickerListAdapter(spanCount);
            mAdapter.setDataList(tempList, type, title);
            mRecyclerView.setAdapter(mAdapter);
        }

        if (mAdapter != null) {
            // The click listener is replaced on every call, including later data swaps.
            mAdapter.setOnItemClickListener(onItemClickListener);
        }

    }

    public void scrollToTop() {
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Puts ITEM_MARGIN above the first row only. For example, with 4 columns, positions 0 to 3 get
     * it. Every cell gets ITEM_SPACE on its left and bottom.
     */
    class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = ITEM_MARGIN;
            }
            outRect.left = ITEM_SPACE;
            outRect.bottom = ITEM_SPACE;
        }
    }

    /**
     *  滑动时调整面板高度
     */
    public interface OnScrolledChangedListener {

        /**
         * Receives true once a drag has scrolled the list past the threshold.
         */
        void onMenuHeightChanged(boolean shouldUpSize);

        /**
         * Read by StickerListRecyclerView through the reference passed in setTouchAble.
         */
        boolean isAnimating();
    }

    public void setOnScrolledChangedListener(OnScrolledChangedListener onScrolledChangedListener) {
        this.mOnScrolledChangedListener = onScrolledChangedListener;
        // The RecyclerView is created in init, so it already exists when this runs.
        mRecyclerView.setTouchAble(onScrolledChangedListener);
    }

}
