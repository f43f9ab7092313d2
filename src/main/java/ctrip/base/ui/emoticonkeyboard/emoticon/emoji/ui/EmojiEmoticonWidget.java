/*
 * Grid of every emoticon from EmoticonManager, MIN_SPAN_COUNT to a row, that turns cell clicks
 * into Emoticon objects for a listener. The adapter is filled once in the constructor, so the grid
 * shows the manager's emoticons as they were when the widget was created.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;

/**
 * The emoji page of the emoticon panel: every emoticon in rows of MIN_SPAN_COUNT.
 */
public class EmojiEmoticonWidget extends RecyclerView {

    /** Emoji in one row; the row above the keyboard also shows this many. */
    public static final int MIN_SPAN_COUNT = 8;

    private final EmojiAdapter mAdapter;
    /**
     * May be set after construction, because the click handler reads it only when a click happens.
     */
    private OnEmoticonClickListener mOnEmoticonClickListener;

    public EmojiEmoticonWidget(Context context) {
        this(context, null);
    }

    public EmojiEmoticonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, MIN_SPAN_COUNT));
        mAdapter = new EmojiAdapter(context);
        // getEmoticons returns a copy, so this grid's contents stay fixed for the widget's life.
        mAdapter.setData(EmoticonManager.getInstance().getEmoticons());
        mAdapter.setOnItemClickListener(new EmojiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnEmoticonClickListener != null) {
                    // Looks the position up in the adapter's own list; without a listener the
                    // click is dropped.
                    mOnEmoticonClickListener.onEmoticonClick(mAdapter.getData().get(position));
                }
            }
        });
        setAdapter(mAdapter);
    }

    public void setOnEmoticonClickListener(OnEmoticonClickListener listener) {
        mOnEmoticonClickListener = listener;
    }
}
