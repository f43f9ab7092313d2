/*
 * Shows one anchor section's cities as RecyclerView cells, optionally headed by a location cell at
 * position 0. When collapsed, the list is cut to six cells, the sixth being a "more" cell. setData
 * fills the city list and the location flag, setHasMore then enables collapsing, and getItemCount
 * and getItemViewType together decide which cell sits at each position. Tapping the more cell
 * clears the collapsed state and inserts the hidden cells. City and location taps go to the
 * owner's listeners along with the section title, and the current city and location snapshot set
 * from outside drive highlighting and the location cell's content.
 */
package ctrip.business.cityselector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.cityselector.R;
import ctrip.business.cityselector.business.section.citytwoline.CSCityWidget;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.LocationStatus;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CTCitySelectorTextCityAdapter extends RecyclerView.Adapter {

    private List<CTCitySelectorCityModel> mCityList = new ArrayList<>();
    private CTCitySelectorCityModel mCurrentCityModel;
    private CTCitySelectorCityAdapter.CityClickListener mCityClickListener;
    private boolean mHasLocation;
    private boolean mHasMore;
    /**
     * Starts as LOCATING, so a location cell bound before setLocationCity ignores taps.
     */
    private LocationStatus mLocationStatus = LocationStatus.LOCATING;
    private CTCitySelectorCityModel mLocationCityModel;
    private CTCitySelectorCityAdapter.LocationClickListener mLocationClickListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int LOCATION = 0;
    private static final int CITY = 1;
    private static final int MORE = 2;
    private String mTitle;
    /**
     * Section type from the anchor; it is passed to each city widget and picks the location cell
     * height.
     */
    private CTCitySelectorAnchorModel.Type type;

    /**
     * Replaces the whole city list with the anchor's cities without notifying the adapter, so the
     * caller refreshes afterwards. Call it before setHasMore, which reads the new list size.
     */
    void setData(CTCitySelectorAnchorModel anchorModel, boolean hasLocation) {
        mCityList.clear();
        mCityList.addAll(anchorModel.getCTCitySelectorCityModels());
        mTitle = anchorModel.getTitle();
        type = anchorModel.getType();
        mHasLocation = hasLocation;
    }

    /**
     * Collapsing only takes effect when the section has more than six cities; with six or fewer
     * the previous mHasMore value is kept.
     */
    void setHasMore(boolean hasMore) {
        if (mCityList.size() > 6) {
            mHasMore = hasMore;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOCATION) {
            View view = inflateView(parent, R.layout.list_item_city_selector_city_location);
            return new LocationHolder(view);
        } else if (viewType == MORE) {
            View view = inflateView(parent, R.layout.list_item_city_selector_more);
            return new MoreHolder(view);
        } else {
            // City cells are built in code as a CSCityWidget rather than inflated from a layout.
            CSCityWidget cityWidget = new CSCityWidget(parent.getContext());
            return new CityHolder(cityWidget);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which onCreateViewHolder chose from getItemViewType.
        if (holder instanceof CityHolder) {
            bindCityHolder((CityHolder) holder, position);
        } else if (holder instanceof LocationHolder) {
            bindLocationHolder((LocationHolder) holder);
        } else if (holder instanceof MoreHolder) {
            bindMoreHolder((MoreHolder) holder, position);
        }
    }

    private void bindCityHolder(CityHolder holder, int position) {
        // With a location cell every city shifts down one slot, e.g. position 3 shows city index
        // 2. Position 0 never reaches here in that case because it has the LOCATION type.
        int actualIndex;
        if (mHasLocation) {
            if (position > 0) {
                actualIndex = position - 1;
            } else {
                actualIndex = position;
            }
        } else {
            actualIndex = position;
        }
        final CTCitySelectorCityModel cityModel = mCityList.get(actualIndex);
        // 设置视图内容
        holder.widget.onBind(cityModel, mCurrentCityModel, type);
        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTitle is read at tap time, so it reflects the latest setData.
                if (mCityClickListener != null) {
                    mCityClickListener.onClick(mTitle, cityModel);
                }
            }
        });
    }

    private void bindMoreHolder(MoreHolder holder, final int position) {
        // The captured position is always 5, since only that slot has the MORE type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置不显示更多
                mHasMore = false;
                // 局部刷新
                notifyItemChanged(position);
                // mHasMore is already false, so getItemCount returns the full count and position 5
                // rebinds as a city. For example, ten cities plus location give 11 items, so this
                // inserts five items at positions 6 to 10.
                notifyItemRangeInserted(position + 1, getItemCount() - position - 1);
            }
        });
    }

    private void bindLocationHolder(LocationHolder holder) {
        // Copied at bind time, so the click handler uses the status and city shown when this cell
        // was last bound; later setLocationCity calls take effect only after a rebind.
        final LocationStatus locationStatus = mLocationStatus;
        final CTCitySelectorCityModel locationCityModel = mLocationCityModel;
        final CTCitySelectorCityAdapter.LocationClickListener listener = mLocationClickListener;
        // 设置文案
        CTCitySelectorCityAdapter.
                setLocationInfo(locationStatus, locationCityModel, holder.mStatusView, holder.mTitleTv);

        // Highlighted only when both models are non-null and share geo category id and global id.
        if (CTCitySelectorUtils.isEquals(mLocationCityModel, mCurrentCityModel)) {
            holder.mBgLayout.setBackgroundResource(R.drawable.common_city_selector_tag_current_city_bg);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_BLUE);
        } else {
            holder.mBgLayout.setBackgroundResource(R.drawable.common_city_selector_tag_city_title_bg);
            holder.mTitleTv.setTextColor(CTCitySelectorConstants.COLOR_BLACK);
        }
        // 设置视图高度
        int height;
        // The small two-line location style gets a 42dp cell; every other type gets 32dp.
        if (type == CTCitySelectorAnchorModel.Type.SectionUserLocationSmallTwoLine) {
            height = CTCitySelectorUtils.dp2px(holder.mBgLayout.getContext(), 42);
        } else {
            height = CTCitySelectorUtils.dp2px(holder.mBgLayout.getContext(), 32);
        }

        ViewGroup.LayoutParams layoutParams = holder.mBgLayout.getLayoutParams();
        // Layout is requested only when the height actually changes, so rebinding a recycled cell
        // of the same style does no extra layout pass.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            holder.mBgLayout.requestLayout();
        }

        // 设置点击事件
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while locating are ignored and success reports the located city. Any
                    // other status reports a null title and city and logs a reason: "fail" for
                    // FAIL, "close" for NO_PERMISSION and empty otherwise.
                    if (locationStatus == LocationStatus.LOCATING) {
                        // do nothing
                    } else if (CTCitySelectorUtils.isLocationSucess(locationStatus)) {
                        listener.onClick(mTitle, locationCityModel);
                    } else {
                        listener.onClick(null, null);
                        //ubt
                        Map<String, Object> map = CTCitySelectorUtils.getLogMap();
                        map.put("reason", locationStatus == LocationStatus.FAIL ? "fail" :
                                locationStatus == LocationStatus.NO_PERMISSION ? "close" : "");
                        UBTLogUtil.logAction("c_city_select_unusuallocation", map);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 cities with location give 11, which is capped to 6 when collapsed (location,
        // four cities, more). Without location the six are five cities and more.
        int itemCount = mCityList.size();
        if (mHasLocation) {
            itemCount += 1;
        }
        //当需要展开收起时，需要判断展开收起的条件
        if (mHasMore && itemCount > 6) {
            itemCount = 6;
        }
        return itemCount;
    }

    private static View inflateView(ViewGroup viewGroup, int resId) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        return layoutInflater.inflate(resId, viewGroup, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 5 is the last slot of the six-item collapsed list, so the more cell closes it.
        if (position == 0 && mHasLocation) {
            return LOCATION;
        } else if (position == 5 && mHasMore) {
            return MORE;
        }
        return CITY;
    }

    boolean hasLocation() {
        return mHasLocation;
    }

    static class LocationHolder extends RecyclerView.ViewHolder {
        View mStatusView;
        LinearLayout mBgLayout;
        TextView mTitleTv;

        LocationHolder(@NonNull View itemView) {
            super(itemView);
            mStatusView = itemView.findViewById(R.id.city_selector_location_item_status_view);
            mBgLayout = itemView.findViewById(R.id.city_selector_location_item_layout);
            mTitleTv = itemView.findViewById(R.id.city_selector_location_item_title_tv);
        }
    }

    static class MoreHolder extends RecyclerView.ViewHolder {
        View mStatusView;
        LinearLayout mBgLayout;
        TextView mTitleTv;

        MoreHolder(@NonNull View itemView) {
            super(itemView);
            mStatusView = itemView.findViewById(R.id.city_selector_location_item_status_view);
            mBgLayout = itemView.findViewById(R.id.city_selector_location_item_layout);
            mTitleTv = itemView.findViewById(R.id.city_selector_location_item_title_tv);
        }
    }

    static class CityHolder extends RecyclerView.ViewHolder {
        private CSCityWidget widget;

        CityHolder(CSCityWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    void setCityClickListener(CTCitySelectorCityAdapter.CityClickListener cityClickListener) {
        mCityClickListener = cityClickListener;
    }

    void setCurrentCity(CTCitySelectorCityModel cityModel) {
        mCurrentCityModel = cityModel;
    }

    /**
     * Only stores the state; the location cell picks it up when it is next bound.
     */
    void setLocationCity(LocationStatus status, CTCitySelectorCityModel cityModel) {
        mLocationStatus = status;
        mLocationCityModel = cityModel;
    }

    void setLocationClickListener(CTCitySelectorCityAdapter.LocationClickListener locationClickListener) {
        mLocationClickListener = locationClickListener;
    }
}
