package ctrip.business.share.content.imlist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.R;
import ctrip.business.share.content.bean.CTShareIMUserItem;
import ctrip.business.share.util.CTShareViewCalculateUtil;
import ctrip.foundation.FoundationContextHolder;

import java.util.List;

/**
 * Frame that hosts a horizontal RecyclerView of IM users.
 */
public class CTShareIMListWidget extends FrameLayout {
    private CTShareIMListAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public CTShareIMListWidget(Context context) {
        this(context, null);
    }

    public CTShareIMListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View wrapperView = View.inflate(getContext(), R.layout.common_share_im_users_widget_layout, this);
        mRecyclerView = wrapperView.findViewById(R.id.share_im_users_list_rv);
    }

    /**
     * The first call builds the layout manager, spacing decoration and adapter. Later calls only
     * swap the data and refresh, so the listener passed then is not used.
     */
    public void setIMListData(List<CTShareIMUserItem> data, CTShareIMListAdapter.OnItemClickListener listener) {
        if (mAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            // This is added only on the first call. Adding it again would stack a second set of
            // offsets on every item.
            mRecyclerView.addItemDecoration(new CTShareIMListSpacingItemDecoration());
            mAdapter = new CTShareIMListAdapter(getContext());
            // The data is set before setAdapter, so the first layout already sees it and no notify
            // is needed.
            mAdapter.setData(data);
            mAdapter.setOnItemClickListener(listener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class CTShareIMListSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Both sizes are read once, when the decoration is created, from the application-wide
         * context.
         */
        int margin = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_margin_left);
        int itemSpace = FoundationContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.share_sdk_horizontal_item_space);

        /**
         * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
         * the number of pixels that the item view should be inset by, similar to padding or margin.
         * The default implementation sets the bounds of outRect to 0 and returns.
         * <p>
         * <p>
         * If this ItemDecoration does not affect the positioning of item views, it should set
         * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
         * before returning.
         * <p>
         * <p>
         * If you need to access Adapter for additional data, you can call
         * {RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
         * View.
         *
         * @param outRect Rect to receive the output.
         * @param view    The child view to decorate
         * @param parent  RecyclerView this ItemDecoration is decorating
         * @param state   The current state of RecyclerView.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int lastPos = parent.getAdapter().getItemCount() - 1;

            // This amount shrinks the first item's left inset. For example, a margin of 16 px and
            // movePixel of 4 px give 12 px. A movePixel larger than the margin makes the inset
            // negative and pulls the item left.
            int movePixel = CTShareViewCalculateUtil.getMoveLeftWidthFroIM();
            if (pos == 0) {
                outRect.left = margin - movePixel;
            } else {
                outRect.left = itemSpace;
            }
            // Only the last item gets a right inset, half the margin rounded down, so 15 px gives
            // 7 px. A single item gets both insets.
            if (lastPos == pos) {
                outRect.right = margin / 2;
            }
        }
    }

}
