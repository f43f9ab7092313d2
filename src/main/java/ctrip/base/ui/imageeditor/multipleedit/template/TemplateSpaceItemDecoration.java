/*
 * Sets horizontal gaps between list items. Every item gets the constructor's left gap, the last
 * item also gets a 12dp right margin, and the first item's left gap is replaced by 12dp, so both
 * outer edges are 12dp.
 */
package ctrip.base.ui.imageeditor.multipleedit.template;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.foundation.util.DeviceUtil;

class TemplateSpaceItemDecoration extends RecyclerView.ItemDecoration {


    private int leftSpace;


    public TemplateSpaceItemDecoration(int leftSpace) {
        this.leftSpace = leftSpace;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        outRect.left = leftSpace;
        if (position == totalCount - 1) {
            outRect.right = DeviceUtil.getPixelFromDip(12f);
        }
        // This check runs after the default left gap is set, so it overrides it. In a one-item
        // list position 0 is also the last position, so that item gets 12dp on both sides.
        if (position == 0) {
            outRect.left = DeviceUtil.getPixelFromDip(12f);
        }
    }
}
