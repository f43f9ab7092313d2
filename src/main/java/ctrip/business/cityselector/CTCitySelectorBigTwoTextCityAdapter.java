/*
 * Shows one anchor group's cities as items with a name and a second line of text, and reports taps
 * on them. setData replaces the list and stores the group title, then each bind reads the city at
 * its position and attaches a click handler. The handler passes that stored title and the city to
 * the listener given through setCityClickListener.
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

import java.util.ArrayList;
import java.util.List;

public class CTCitySelectorBigTwoTextCityAdapter extends RecyclerView.Adapter<CTCitySelectorBigTwoTextCityAdapter.Holder> {

    /**
     * Owned list that setData clears and refills, so later changes to the anchor model's list are
     * not seen until setData runs again.
     */
    private List<CTCitySelectorCityModel> mCityList = new ArrayList<>();
    private CTCitySelectorCityAdapter.CityClickListener mCityClickListener;
    private String mTitle;

    /**
     * Nothing here notifies the RecyclerView, so the caller must refresh the adapter after calling
     * this, or bound rows keep stale data.
     */
    void setData(CTCitySelectorAnchorModel bigTwoTextAnchorModel) {
        mCityList.clear();
        mCityList.addAll(bigTwoTextAnchorModel.getCTCitySelectorCityModels());
        mTitle = bigTwoTextAnchorModel.getTitle();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = inflateView(parent);
        return new Holder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull CTCitySelectorBigTwoTextCityAdapter.Holder holder, int position) {
        final CTCitySelectorCityModel cityModel = mCityList.get(position);
        holder.mTitleTv.setText(cityModel.getName());
        holder.mSubtitleTv.setText(cityModel.getSecondLineText());
        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still receives clicks, and a null listener makes the tap a no-op.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCityClickListener != null) {
                    mCityClickListener.onClick(mTitle, cityModel);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the default type, so every row shares one view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    private static View inflateView(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city_selector_city_big_two_text, parent, false);
    }

    void setCityClickListener(CTCitySelectorCityAdapter.CityClickListener cityClickListener) {
        this.mCityClickListener = cityClickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView mTitleTv;
        TextView mSubtitleTv;

        Holder(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.city_selector_big_two_text_item_title_tv);
            mSubtitleTv = itemView.findViewById(R.id.city_selector_big_two_text_item_sub_title_tv);
        }

    }
}
