/*
 * Spaces the share grid by adding a fixed gap above every row after the first and a small right
 * offset that grows with the item's column.
 */
package ctrip.business.share;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.foundation.util.DeviceUtil;

/**
 * describe: grid decoration
 */
public class CTShareGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private boolean includeEdge;
    private int spacingHeight = DeviceUtil.getPixelFromDip(12);
    private int spacing = DeviceUtil.getPixelFromDip(2);

    public CTShareGridSpacingItemDecoration(int spanCount, boolean includeEdge) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // Nothing is added when includeEdge is false. Example with spanCount 5 and spacing 2 px:
        // integer division gives columns 0 to 4 right offsets of 0, 0, 1, 1 and 2.
        if (includeEdge) {
            if (position >= spanCount) {
                outRect.top = spacingHeight; // item top
            }

            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
        }
    }
}
