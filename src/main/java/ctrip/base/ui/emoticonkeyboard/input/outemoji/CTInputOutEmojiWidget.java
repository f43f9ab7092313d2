/*
 * Shows a grid of emoji in a RecyclerView and passes taps on to an OnEmoticonClickListener. Every
 * constructor runs init, which sets the padding, an equal left and right offset for each item, a
 * GridLayoutManager with EmojiEmoticonWidget.MIN_SPAN_COUNT columns, and an EmojiAdapter whose
 * clicks are forwarded. Both setData and a configuration change call updateLayoutParams. That
 * method picks the widget's width from the screen width and from the padding that init set, so it
 * relies on init having run first.
 */
package ctrip.base.ui.emoticonkeyboard.input.outemoji;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiAdapter;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;

import java.util.List;

public class CTInputOutEmojiWidget extends RecyclerView {

    private EmojiAdapter mAdapter;
    private OnEmoticonClickListener mOnEmoticonClickListener;

    public CTInputOutEmojiWidget(Context context) {
        this(context, null);
    }

    public CTInputOutEmojiWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTInputOutEmojiWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Each item gets this offset on both sides. The padding below subtracts one offset, so
        // padding plus the first item's offset comes back to getAdapterPx(32) at each outer edge.
        final int itemLeftRightInterval = EmoticonKeyboardUtils.getAdapterPx(20);
        int horizontalPadding = EmoticonKeyboardUtils.getAdapterPx(32) - itemLeftRightInterval;
        this.setPadding(horizontalPadding, EmoticonKeyboardUtils.dp2px(getContext(), 8), horizontalPadding, 0);
        this.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = outRect.right = itemLeftRightInterval;
            }
        });
        this.setLayoutManager(new GridLayoutManager(getContext(), EmojiEmoticonWidget.MIN_SPAN_COUNT));
        this.mAdapter = new EmojiAdapter(getContext());
        this.mAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps that arrive before a listener is set are dropped.
                if (mOnEmoticonClickListener == null) {
                    return;
                }

                // position indexes the adapter's current data, so the cast relies on setData
                // having filled it with Emoticon items.
                mOnEmoticonClickListener.onEmoticonClick((Emoticon) mAdapter.getData().get(position));
            }
        });
        this.setAdapter(mAdapter);
    }

    public void setData(List<Emoticon> data) {
        mAdapter.setData(data);
        updateLayoutParams();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width can change with the configuration, such as on rotation, so the width
        // choice is made again.
        updateLayoutParams();
    }

    private void updateLayoutParams() {
        // Width allowed for one grid column in pixels: getAdapterPx(50) plus getAdapterPx(40).
        int itemPaddingHorizontal = EmoticonKeyboardUtils.getAdapterPx(50) + EmoticonKeyboardUtils.getAdapterPx(40);
        int minWidth = EmojiEmoticonWidget.MIN_SPAN_COUNT * itemPaddingHorizontal + getPaddingLeft() + getPaddingRight();
        int screenWidth = EmoticonKeyboardUtils.getScreenWidth();
        int spare = screenWidth - minWidth;
        int spanCount = EmojiEmoticonWidget.MIN_SPAN_COUNT;
        // spare is zero or negative when the screen cannot even fit the minimum grid, and then the
        // span count stays at the minimum. For example, with a 90 px column and 200 px of spare,
        // spanCount grows by 2.
        if (spare > 0) {
            spanCount += spare / itemPaddingHorizontal;
        }
        // spanCount only decides the width here; the GridLayoutManager keeps MIN_SPAN_COUNT
        // columns.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }
        // If not even one extra column fits, the widget fills its parent; otherwise its width is
        // pinned to minWidth, the minimum grid plus padding. For example, with a 90 px column,
        // spare 80 gives MATCH_PARENT and spare 100 gives minWidth.
        if (spanCount == EmojiEmoticonWidget.MIN_SPAN_COUNT) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = minWidth;
        }
        // params may be the existing object, changed in place without being set again, so a new
        // layout pass is requested for the new width to take effect.
        requestLayout();
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener onEmoticonClickListener) {
        this.mOnEmoticonClickListener = onEmoticonClickListener;
    }
}
