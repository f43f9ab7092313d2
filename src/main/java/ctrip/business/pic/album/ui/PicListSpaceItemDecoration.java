/*
 * Splits a fixed gutter between neighbouring columns so that every column keeps the same width. It
 * puts the gutter above every row but the first, and gives only the last row a bottom margin,
 * which the page can change.
 */
package ctrip.business.pic.album.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.foundation.util.DeviceUtil;

/**
 * The album grid's 2dp gutters between columns and rows, and room under the last row (for the
 * bottom bar) that the page can change.
 */
public class PicListSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int space = DeviceUtil.getPixelFromDip(2);
    private int lastRowMarginBottom;

    public PicListSpaceItemDecoration(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
    }

    public void updateLastRowMarginBottom(int marginBottom) {
        this.lastRowMarginBottom = marginBottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Worked example: a space of 6 px over 4 columns gives left/right offsets of 0/5, 1/3, 3/2
        // and 4/0. Each inner gap adds up to 6, and the outer edges stay flush.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position < spanCount ? 0 : space;
        int itemCount = state.getItemCount();
        // Worked example: 10 items over 4 columns gives 10 - (9 % 4 + 1) = 8, so the last row is
        // positions 8 and 9; 8 items gives a start of 4.
        int lastRowStart = itemCount - ((itemCount - 1) % spanCount + 1);
        outRect.bottom = position >= lastRowStart ? lastRowMarginBottom : 0;
    }
}
