/*
 * Binds an anchor section's cities into two-line cells showing the name, second-line text and an
 * optional tag, and highlights the one matching the current city. setData and setCurrentCity only
 * store state, so the owner refreshes the adapter afterwards. Each tap forwards the section title
 * and the tapped city to the shared city click listener.
 */
package ctrip.business.cityselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.cityselector.R;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CTCitySelectorTwoTextCityAdapter extends RecyclerView.Adapter<CTCitySelectorTwoTextCityAdapter.CityHolder> {

    private List<CTCitySelectorCityModel> mCityList = new ArrayList<>();
    private CTCitySelectorCityAdapter.CityClickListener mCityClickListener;
    private CTCitySelectorCityModel mCurrentCityModel;
    private String mTitle;

    /**
     * Replaces the list and title from the anchor; no notify call is made here.
     */
    void setData(CTCitySelectorAnchorModel cityModel) {
        mCityList.clear();
        mCityList.addAll(cityModel.getCTCitySelectorCityModels());
        mTitle = cityModel.getTitle();
    }

    @NonNull
    @Override
    public CityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_city_selector_city_two_text, parent, false);
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityHolder holder, int position) {
        final CTCitySelectorCityModel cityModel = mCityList.get(position);

        // 设置视图内容
        holder.mTitleTv.setText(cityModel.getName());
        holder.mSubTextTv.setText(cityModel.getSecondLineText());
        // tag
        String tag = cityModel.getTagText();
        // An empty tag hides its view. Holders are recycled, so visibility is set explicitly on
        // both branches.
        if (StringUtil.isEmpty(tag)) {
            holder.mTagTv.setVisibility(View.GONE);
        } else {
            holder.mTagTv.setVisibility(View.VISIBLE);
            // Trimmed by StringUtil.cutStringByNum with a limit of 4 and no suffix argument.
            String tagShow = StringUtil.cutStringByNum(tag, 4, null);//tag text limit 4
            holder.mTagTv.setText(tagShow);
        }
        // isEquals needs both models non-null with matching geo category id and global id, so a
        // null current city leaves every cell unhighlighted.
        if (CTCitySelectorUtils.isEquals(cityModel, mCurrentCityModel)) {
            holder.mTitleTv.setBackgroundResource(R.drawable.common_city_selector_tag_current_city_bg);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_BLUE);
            holder.mSubTextTv.setTextColor(CTCitySelectorConstants.COLOR_BLUE);
        } else {
            holder.mTitleTv.setBackgroundResource(R.drawable.common_city_selector_tag_city_title_bg);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_BLACK);
            holder.mSubTextTv.setTextColor(CTCitySelectorConstants.COLOR_888888);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read at tap time, so it reflects the latest setData.
                if (mCityClickListener != null) {
                    mCityClickListener.onClick(mTitle, cityModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        TextView mTagTv;
        TextView mTitleTv;
        TextView mSubTextTv;

        CityHolder(@NonNull View itemView) {
            super(itemView);
            mTagTv = itemView.findViewById(R.id.city_selector_text_item_tag_view);
            mTitleTv = itemView.findViewById(R.id.city_selector_text_item_title_tv);
            mSubTextTv = itemView.findViewById(R.id.city_selector_text_item_sub_title_tv);
        }
    }

    void setCityClickListener(CTCitySelectorCityAdapter.CityClickListener cityClickListener) {
        mCityClickListener = cityClickListener;
    }

    void setCurrentCity(CTCitySelectorCityModel cityModel) {
        mCurrentCityModel = cityModel;
    }
}
