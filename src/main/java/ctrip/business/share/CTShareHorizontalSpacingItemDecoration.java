/*
 * Spaces the single-row share list. The first item gets a left margin reduced by a width from the
 * view calculate util, later items get a fixed gap, and the last item gets no right offset.
 */
package ctrip.business.share;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.util.CTShareViewCalculateUtil;
import ctrip.foundation.FoundationContextHolder;

public class CTShareHorizontalSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both dimensions are read once per decoration instance, from the resources of the foundation
     * context.
     */
    int margin = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_margin_left);
    int itemSpace = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_space);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = parent.getAdapter().getItemCount() - 1;
        int wdRight = CTShareViewCalculateUtil.getMoveLeftWidth();

        if (position == 0) {
            // If getMoveLeftWidth exceeds the margin, this offset turns negative and pulls the
            // first item left past the list edge.
            outRect.left = margin - wdRight;
        } else {
            outRect.left = itemSpace;
        }

        if (last == position) {
            outRect.right = 0;
        }

    }
}
