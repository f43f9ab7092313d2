/*
 * Triggers paging for a grid list. On every scroll it reads the last visible position from a
 * GridLayoutManager and calls the listener's load-next-page hook once roughly three rows or fewer
 * remain beyond the visible area.
 */
package ctrip.base.ui.mediatools.selector.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class MediaListScrollListener extends RecyclerView.OnScrollListener {
    private final OnListScrollEventListener mListener;
    /**
     * Kept across scroll callbacks. When the layout manager is not a grid this keeps its previous
     * value, which starts at 0.
     */
    private int mLastVisibleItemPosition;

    public MediaListScrollListener(OnListScrollEventListener onListScrollEventListener) {
        this.mListener = onListScrollEventListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Stays 0 for non-grid layouts, so the threshold then reduces to the last visible position
        // reaching the item count.
        int spanCount = 0;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            mLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
            spanCount = gridLayoutManager.getSpanCount();
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Example: with 4 columns and 100 items the callback fires once the last visible position
        // reaches 88 (88 + 12 >= 100). It fires again on every later scroll event while this
        // holds, so repeated calls reach the listener until the item count grows.
        if (mLastVisibleItemPosition + (spanCount * 3) >= adapter.getItemCount()) {
            if (mListener != null) {
                mListener.onScrollToLoadNexPage();

            }
        }
    }

    public interface OnListScrollEventListener {
        void onScrollToLoadNexPage();
    }
}
