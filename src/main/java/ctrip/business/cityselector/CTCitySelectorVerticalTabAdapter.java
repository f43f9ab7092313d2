/*
 * Renders a vertical list of tab labels, with the selected tab on white and the rest on gray.
 * setTabs stores the labels and the selected index without notifying. Taps move the selection,
 * rebind the old and new cells, and report the tapped index to the listener.
 */
package ctrip.business.cityselector;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.cityselector.R;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

class CTCitySelectorVerticalTabAdapter extends RecyclerView.Adapter<CTCitySelectorVerticalTabAdapter.Holder> {

    private List<String> mTabs = new ArrayList<>();
    private int mCurrentIndex = 0;
    private OnTabClickListener mOnTabClickListener;

    void setTabs(List<String> tabs, int selectedPosition) {
        mTabs.clear();
        mTabs.addAll(tabs);
        this.mCurrentIndex = selectedPosition;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_city_selector_vertical_tab, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        String text = mTabs.get(position);
        // Shortened by StringUtil.cutStringByNum with a limit of 8 and ".." as the suffix
        // argument.
        text = StringUtil.cutStringByNum(text, 8, "..");//vertical tab limit is 8
        holder.mTitleTv.setText(text);

        if (position == mCurrentIndex) {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_BLACK);
        } else {
            holder.itemView.setBackgroundColor(CTCitySelectorConstants.COLOR_GRAY);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_555555);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position rather than the bound position,
                // which can be stale after items move.
                int tabIndex = holder.getAdapterPosition();
                // Only the new and old cells are rebound to restyle. The listener below fires even
                // when the selected tab is tapped again.
                if (tabIndex != mCurrentIndex) {
                    int lastIndex = mCurrentIndex;
                    mCurrentIndex = tabIndex;
                    notifyItemChanged(tabIndex);
                    notifyItemChanged(lastIndex);
                }
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onClick(tabIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTabs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        TextView mTitleTv;

        Holder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.city_selector_vertical_tab_title_tv);
        }
    }

    void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    interface OnTabClickListener {
        void onClick(int position);
    }

}
