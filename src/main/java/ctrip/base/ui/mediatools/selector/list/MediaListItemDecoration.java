/*
 * Adds 1dp gaps between grid cells by offsetting each cell below the first row at its top and each
 * cell outside the first column at its left. Once the adapter reports no more data, it can also
 * add a set bottom margin to the last row.
 */
package ctrip.base.ui.mediatools.selector.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.foundation.util.DeviceUtil;

/**
 * 列表间隔线，间隔为1dp，只在上侧和左侧添加间隔（最左列不加），
 * 无更多数据时，最后一行可增加 marginBottom。
 */
public class MediaListItemDecoration extends RecyclerView.ItemDecoration {

    public final static int SPACE = DeviceUtil.getPixelFromDip(1f);

    private final int mSpanCount;
    //最后一行的 margin bottom 高度
    private int mLastRowMarginBottom;

    public MediaListItemDecoration(int spanCount) {
        mSpanCount = spanCount;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        MediaListAdapter adapter;
        if (parent.getAdapter() instanceof MediaListAdapter) {
            adapter = (MediaListAdapter) parent.getAdapter();
        } else {
            return;
        }
        int totalCount = adapter.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        if (position >= mSpanCount) {
            //上侧
            outRect.top = SPACE;
        }
        if (position % mSpanCount != 0) {
            //左侧，最左侧不画
            outRect.left = SPACE;
        }
        // The bottom margin is added only after the last page has arrived, since until then the
        // current last row is not final.
        if (mLastRowMarginBottom > 0 && adapter.isNoMore() && isLastRow(totalCount, mSpanCount, position)) {
            //最后一行，无更多时，增加 marginBottom
            outRect.bottom = mLastRowMarginBottom;
        }
    }

    /**
     * With 10 items in 4 columns the last row starts at 2 * 4 = 8 and covers positions 8 to 11.
     * With 8 items it starts at 8 - 4 = 4.
     */
    private boolean isLastRow(int totalSize, int spanCount, int position) {
        int pos;
        int fullRows = totalSize / spanCount;
        if (totalSize % spanCount > 0) {
            pos = fullRows * spanCount;
        } else {
            pos = totalSize - spanCount;
        }
        return position >= pos && position < pos + spanCount;
    }


    public void updateLastRowMarginBottom(int lastRowMarginBottom) {
        mLastRowMarginBottom = lastRowMarginBottom;
    }
}
