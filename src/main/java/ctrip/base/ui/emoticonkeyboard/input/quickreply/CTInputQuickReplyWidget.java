/*
 * Horizontal RecyclerView that shows quick replies through a single QuickReplyAdapter, to which it
 * hands the click listener and trace manager.
 */
package ctrip.base.ui.emoticonkeyboard.input.quickreply;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;

/**
 * One scrolling row of quick replies above the input.
 */
public class CTInputQuickReplyWidget extends RecyclerView {

    private final QuickReplyAdapter mAdapter = new QuickReplyAdapter();

    public CTInputQuickReplyWidget(Context context) {
        super(context);
        // The same 8dp serves as the gap between items and as the space below the row.
        final int gap = EmoticonKeyboardUtils.dp2px(context, 8);
        // The 4dp end padding plus the last item's 8dp offset gives 12dp at the end, matching the
        // 12dp at the start.
        setPadding(EmoticonKeyboardUtils.dp2px(context, 12), 0, EmoticonKeyboardUtils.dp2px(context, 4), gap);
        // Items can scroll through the padding instead of being cut off at its edge.
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Every item, the last one included, gets the gap on its right side only.
                outRect.right = gap;
            }
        });
        setAdapter(mAdapter);
    }

    public void setOnItemClickListener(QuickReplyAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mAdapter.setMTraceManager(traceManager);
    }

    /**
     * Shows the config's replies that mention users (the plain ones are converted by the caller).
     */
    public void setQuickReplyConfig(QuickReplyConfig config) {
        // config must not be null; a null quickReplyListV2 is passed to the adapter as it is.
        mAdapter.setData(config.quickReplyListV2);
    }
}
