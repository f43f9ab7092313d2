/*
 * RecyclerView adapter that shows each Emoticon as a centred 24dp TextView of its emoji, with the
 * cell built in code. setData copies the given list into the adapter's own list and redraws every
 * cell. A click on a cell reports the holder's current adapter position to the listener, and the
 * caller maps that position back to an emoticon through getData.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;

/**
 * Grid cells of emoji; a click reports the cell's position.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter's own list: setData replaces its contents, so later changes to the caller's list
     * do not reach the grid.
     */
    private final List<Emoticon> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public EmojiAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Emoticon> data) {
        mData.clear();
        // A null list clears the grid instead of failing.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public List<Emoticon> getData() {
        // Returns the live list, not a copy; changing it without notifyDataSetChanged leaves the
        // grid out of step with its data.
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        int padding = EmoticonKeyboardUtils.dp2px(mContext, 6);
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Emoticon emoticon = mData.get(position);
        holder.textView.setText(emoticon.emoji);
        // The code is set as the content description, so accessibility services read the code
        // rather than the emoji glyph.
        holder.textView.setContentDescription(emoticon.code);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after items move; NO_POSITION during a pending update is ignored.
                int realPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && realPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, realPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
