/*
 * A FrameLayout that holds a horizontal RecyclerView of template items. The first call to
 * setTemplatesData builds the layout manager, the spacing decoration and the adapter with its
 * listener. Later calls only swap the data and refresh the list.
 */
package ctrip.business.share.content.template;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.R;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.foundation.util.DeviceUtil;

import java.util.List;

public class CTShareTemplatesWidget extends FrameLayout {
    private CTShareTemplatesAdapter mAdapter;
    private RecyclerView mRecyclerView;

    public CTShareTemplatesWidget(Context context) {
        this(context, null);
    }

    public CTShareTemplatesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View wrapperView = View.inflate(getContext(), R.layout.common_share_templates_widget_layout, this);
        mRecyclerView = wrapperView.findViewById(R.id.share_templates_list_rv);
    }

    /**
     * Only the first call uses the listener argument. Later calls keep the original listener and
     * ignore the new one.
     */
    public void setTemplatesData(List<CTShareTemplateItem> data, CTShareTemplatesAdapter.OnItemClickListener listener) {
        if (mAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new CTShareTemplateSpacingItemDecoration());
            mAdapter = new CTShareTemplatesAdapter(getContext());
            mAdapter.setData(data);
            mAdapter.setOnItemClickListener(listener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // The adapter's setData does not notify, so the explicit notify is what redraws the
            // list after a refill.
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds edge padding to the row. Example with three items: left insets of 16, 8 and 8 dp, and
     * 16 dp on the right of the last item. A single item gets 16 dp on both sides.
     */
    class CTShareTemplateSpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int lastPos = parent.getAdapter().getItemCount() - 1;

            if (pos == 0) {
                outRect.left = DeviceUtil.getPixelFromDip(16);
            } else {
                outRect.left = DeviceUtil.getPixelFromDip(8);
            }
            if (lastPos == pos) {
                outRect.right = DeviceUtil.getPixelFromDip(16);
            }
        }
    }

}
