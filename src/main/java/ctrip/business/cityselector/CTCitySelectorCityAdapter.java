/*
 * Flattens a list of city-selector anchor sections into one RecyclerView row list and binds each
 * row to a matching view holder. setCityList builds mCityList: a SectionCity anchor expands into a
 * title row followed by one row per city, and every other anchor becomes a single row that its own
 * nested grid, list or widget renders. While building, it records where each section head and each
 * location row sits, for callers. getItemViewType maps each row to a view-type code,
 * onCreateViewHolder builds the holder for that code, and onBindViewHolder dispatches to a bind
 * method per holder class. The location status and city, the current city, the tips and the
 * listeners are adapter state that binding reads, so they take effect on the next setCityList or
 * data-set notification, and every city tap ends in onCityClicked.
 */
package ctrip.business.cityselector;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.cityselector.R;
import ctrip.business.cityselector.business.section.noticetext.CSNoticeTextWidget;
import ctrip.business.cityselector.business.section.startendtext.CSStartEndTextWidget;
import ctrip.business.cityselector.data.CTCitySelectorAnchorModel;
import ctrip.business.cityselector.data.CTCitySelectorCityModel;
import ctrip.business.cityselector.data.CTCitySelectorDeleteModel;
import ctrip.business.cityselector.data.CTCitySelectorHeaderJumpModel;
import ctrip.business.cityselector.data.LocationStatus;
import ctrip.business.cityselector.widget.purestation.CTCitySelectorStationWidget;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTCitySelectorCityAdapter extends RecyclerView.Adapter {
    /**
     * Pixel size of 1dp on this device, read once when the class loads; each DP_n constant is n
     * times it. On a device where 1dp is 3px, DP_85 is 255px and DP_13 is 39px.
     */
    private static final int ONE_DP = DeviceUtil.getPixelFromDip(1f);
    private static final int DP_65 = ONE_DP * 65;
    private static final int DP_85 = ONE_DP * 85;
    private static final int DP_13 = ONE_DP * 13;
    private static final int DP_20 = ONE_DP * 20;
    private static final int DP_24 = ONE_DP * 24;
    private static final int DP_40 = ONE_DP * 40;
    private static final int DP_80 = ONE_DP * 80;
    /**
     * View-type codes used by getItemViewType and onCreateViewHolder. For anchor rows
     * getItemViewType returns CTCitySelectorAnchorModel.Type.getValue(), so each anchor code here
     * has to match the value of its Type or that row reaches the exception in onCreateViewHolder.
     */
    private static final int SECTION_CITY = 0;
    private static final int SECTION_USER_LOCATION_SMALL = 1;
    private static final int SECTION_USER_LOCATION_BIG = 2;
    private static final int SECTION_CUSTOM_PURE_TEXT = 3;
    private static final int SECTION_CUSTOM_IMAGE_TEXT = 4;
    private static final int SECTION_CUSTOM_TWO_TEXT = 5;
    private static final int SECTION_TIPS = 6;
    private static final int SECTION_BIG_TWO_TEXT = 7;
    private static final int SECTION_STATION = 9;
    private static final int SECTION_PURE_STATION = 10;
    private static final int SECTION_USER_LOCATION_SMALL_TWO_LINE = 11;
    private static final int SECTION_START_END_TEXT = 12;
    private static final int SECTION_CUSTOM_IMAGE_TEXT_MIX_MORE = 13;
    private static final int SECTION_SIMPLE_NOTICE_TEXT = 14;
    /**
     * Code for the title row of an expanded SectionCity anchor, kept apart from the other codes in
     * onCreateViewHolder.
     */
    private static final int SECTION_CITY_TITLE = 100;

    /**
     * City the user has selected. Bind methods compare rows against it to show the selected mark,
     * and it is passed on to the nested adapters and widgets; it stays null until
     * setCurrentCityModel is called.
     */
    private CTCitySelectorCityModel mCurrentCityModel;
    /**
     * Flattened rows, rebuilt by setCityList and shrunk in place by the delete-history handlers;
     * getItemCount and every bind method index into it by adapter position.
     */
    private List<DataHolder> mCityList = new ArrayList<>();
    /**
     * Positions in mCityList of each section's first row: the title row of a SectionCity anchor,
     * or the single row of any other anchor. The tips row is not included.
     */
    private List<Integer> mSectionHeadPosList = new ArrayList<>();
    private CityClickWithLogListener mCityClickListener;
    /**
     * Tips text and jump URL stored by setTips and read by bindTipsHolder when the tips row is
     * bound.
     */
    private String mTips, mTipsJumpUrl;
    private TipsClickListener mTipsClickListener;
    /**
     * Whether setCityList puts a tips row at position 0; a change only shows after the next
     * setCityList call.
     */
    private boolean tipsShow = false;

    private DeleteHistoryClickListener mDeleteHistoryClickListener;
    /**
     * Static so that the static nested holders can read it, which means every adapter instance
     * shares it and the most recent setCityList call decides its value. It switches image grids to
     * 2 columns and reserves 80dp of row width in bindSectionCity.
     */
    private static boolean mIsShowVerticalTab = true;
    CTCitySelectorCityAdapter() {
    }

    /**
     * Rebuilds every row from scratch; all three position lists are cleared first so no stale
     * index survives. Example: with tips shown and anchors [location section, SectionCity "B" with
     * two cities], mCityList becomes [tips 0, location 1, title B 2, city 3, city 4],
     * mLocationPosition is [1] and mSectionHeadPosList is [1, 2]. It does not notify the
     * RecyclerView, so the caller has to do that afterwards.
     */
    void setCityList(List<CTCitySelectorAnchorModel> anchorModelList, boolean isShowVerticalTab) {
        mCityList.clear();
        mLocationPosition.clear();
        mSectionHeadPosList.clear();
        mIsShowVerticalTab = isShowVerticalTab;

        // The tips row carries only its type; bindTipsHolder reads the text from the adapter
        // fields instead.
        if (tipsShow) {
            DataHolder dataHolder = new DataHolder();
            dataHolder.mType = CTCitySelectorAnchorModel.Type.SectionTips;
            mCityList.add(dataHolder);
        }
        for (CTCitySelectorAnchorModel anchorModel : anchorModelList) {
            CTCitySelectorAnchorModel.Type sectionType = anchorModel.getType();
            if (sectionType == CTCitySelectorAnchorModel.Type.SectionCity) {
                // Recorded before the title row is added, so the head position points at the title
                // rather than at the first city.
                mSectionHeadPosList.add(mCityList.size());
                String cityTitle = anchorModel.getTitle();
                {
                    DataHolder dataHolder = new DataHolder();
                    dataHolder.mTitle = cityTitle;
                    // A null city model on a row without an anchor is what getItemViewType reads
                    // as a title row, and it also hides the divider of the city row above.
                    dataHolder.mCityModel = null;
                    dataHolder.mType = sectionType;
                    mCityList.add(dataHolder);
                }
                // Each city row repeats the section title, so a tap on it can report which section
                // it came from.
                List<CTCitySelectorCityModel> cityList = anchorModel.getCTCitySelectorCityModels();
                for (CTCitySelectorCityModel city : cityList) {
                    DataHolder dataHolder = new DataHolder();
                    dataHolder.mCityModel = city;
                    dataHolder.mTitle = cityTitle;
                    dataHolder.mType = sectionType;
                    mCityList.add(dataHolder);
                }
            } else {
                // Any non-city section stays one row holding the whole anchor, and its nested view
                // renders all its cities. The non-null mAnchorModel is what sends this row to
                // getType().getValue() in getItemViewType.
                DataHolder dataHolder = new DataHolder();
                dataHolder.mAnchorModel = anchorModel;
                dataHolder.mType = sectionType;
                dataHolder.mTitle = anchorModel.getTitle();
                // Read before the row is added, so the recorded index is this row's own position.
                if (CTCitySelectorUtils.isLocationType(sectionType)) {
                    mLocationPosition.add(mCityList.size());
                }
                mSectionHeadPosList.add(mCityList.size());
                mCityList.add(dataHolder);
            }
        }
    }

    /**
     * Receives taps on a located city, from the big location block and from the location cell of
     * small location sections.
     */
    private LocationClickListener mLocationClickListener;

    void setLocationClickListener(LocationClickListener listener) {
        mLocationClickListener = listener;
    }

    /**
     * One flattened row. A SectionCity title row has only mTitle and mType, and a SectionCity city
     * row adds mCityModel. Any other section's row holds mAnchorModel and its title, and the tips
     * row has only mType.
     */
    public static class DataHolder {
        CTCitySelectorAnchorModel mAnchorModel;
        CTCitySelectorCityModel mCityModel;
        CTCitySelectorAnchorModel.Type mType;
        String mTitle;
    }

    /**
     * Base holder for sections with a header: title text, an optional delete-history button and an
     * optional header jump link. Layouts that lack those views give null from findViewById, which
     * showDeleteHistoryUnified and showHeaderJump check before use.
     */
    public static class SectionGroupHolder extends RecyclerView.ViewHolder {
        protected TextView mTitleTv;
        View mTitleTvContainer;
        View mDeleteHistoryContainer;
        TextView mDeleteHistoryTitleTv;
        View mHeadJumpTitleContainer;
        TextView mHeadJumpTitleTv;

        public SectionGroupHolder(View itemView) {
            super(itemView);
            mTitleTvContainer = itemView.findViewById(R.id.city_selector_section_title_container);
            mTitleTv = itemView.findViewById(R.id.city_selector_section_title_tv);
            mDeleteHistoryContainer = itemView.findViewById(R.id.city_selector_section_deletehistory_container);
            mDeleteHistoryTitleTv = itemView.findViewById(R.id.city_selector_section_deletehistory_title_tv);
            mHeadJumpTitleContainer = itemView.findViewById(R.id.city_selector_section_head_jump);
            mHeadJumpTitleTv = itemView.findViewById(R.id.city_selector_location_item_head_jump_tv);
            CTCitySelectorUtils.setBold(mTitleTv, true);
        }
    }

    /**
     * Holder for one city row of an expanded SectionCity: name, English name, tag, hot mark,
     * selected mark and a divider toward the next city.
     */
    static class CityHolder extends RecyclerView.ViewHolder {
        TextView mCityNameTv;
        TextView mCityENameTv;
        TextView mCityTagTv;
        View mHotView;
        View mSelectedView;
        View mDividerView;

        CityHolder(View itemView) {
            super(itemView);
            mCityNameTv = itemView.findViewById(R.id.city_selector_city_title_tv);
            mCityENameTv = itemView.findViewById(R.id.city_selector_city_e_title_tv);
            mCityTagTv = itemView.findViewById(R.id.city_selector_city_tag_view);
            mHotView = itemView.findViewById(R.id.city_selector_city_hot_view);
            mSelectedView = itemView.findViewById(R.id.city_selector_city_selected_view);
            mDividerView = itemView.findViewById(R.id.city_selector_city_divider_view);
        }
    }

    static class SectionCityTitleHolder extends RecyclerView.ViewHolder {
        TextView mTitleTv;

        SectionCityTitleHolder(View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.city_selector_section_title_tv);
        }
    }

    /**
     * Section whose cities are laid out by a nested CTCitySelectorTwoTextCityAdapter in a 3-column
     * grid.
     */
    static class TwoTextHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorTwoTextCityAdapter mCityAdapter;

        TwoTextHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_city_rv);
            // Nested scrolling is off so that only the outer list scrolls, and the inner grid is
            // not focusable so it does not take focus from the outer list; the other nested
            // holders below do the same.
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorTwoTextCityAdapter();
            mCityRv.setAdapter(mCityAdapter);
        }

        void setSection(CTCitySelectorAnchorModel anchorModel) {
            mTitleTv.setText(anchorModel.getTitle());
            // A new 3-column GridLayoutManager is set on every bind, replacing the one left on a
            // recycled holder, and the nested adapter is then given the anchor and redrawn.
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mCityAdapter.setData(anchorModel);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    static class ImageTextHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorImageCityAdapter mCityAdapter;

        ImageTextHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_image_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorImageCityAdapter(itemView);
            mCityRv.setAdapter(mCityAdapter);
        }

        void setSection(CTCitySelectorAnchorModel anchorModel) {
            mTitleTv.setText(anchorModel.getTitle());
            // 3 columns normally, 2 when the vertical tab takes 80dp of the screen width.
            int column = 3;
            if (mIsShowVerticalTab) {
                column = 2;
            }
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), column));
            mCityAdapter.setData(anchorModel, mIsShowVerticalTab);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Section with two nested grids: an image grid on top and a text grid of cities below it.
     */
    static class ImageTextMixWithMoreHolder extends SectionGroupHolder {
        RecyclerView mImageRv;
        CTCitySelectorImageCityMixAdapter mImageAdapter;

        RecyclerView mCityRv;
        CTCitySelectorTextCityAdapter mCityAdapter;

        ImageTextMixWithMoreHolder(View itemView) {
            super(itemView);
            mImageRv = itemView.findViewById(R.id.city_selector_section_image_rv);
            mImageRv.setNestedScrollingEnabled(false);
            mImageRv.setFocusable(false);
            mImageAdapter = new CTCitySelectorImageCityMixAdapter(itemView);
            mImageRv.setAdapter(mImageAdapter);

            mCityRv = itemView.findViewById(R.id.city_selector_section_city_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorTextCityAdapter();
            mCityRv.setAdapter(mCityAdapter);
        }

        void setSection(CTCitySelectorAnchorModel anchorModel) {
            // section title
            mTitleTv.setText(anchorModel.getTitle());
            // img
            mImageRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mImageAdapter.setData(anchorModel, mIsShowVerticalTab);
            mImageAdapter.notifyDataSetChanged();
            // city
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            // The text grid gets no location cell, and setHasMore marks it as having more entries;
            // how that shows is up to CTCitySelectorTextCityAdapter.
            mCityAdapter.setData(anchorModel, false);
            mCityAdapter.setHasMore(true);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    static class PureTextHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorTextCityAdapter mCityAdapter;

        PureTextHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_city_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorTextCityAdapter();
            mCityRv.setAdapter(mCityAdapter);
        }

        void setSection(CTCitySelectorAnchorModel anchorModel) {
            mTitleTv.setText(anchorModel.getTitle());
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mCityAdapter.setData(anchorModel, false);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder shared by SECTION_USER_LOCATION_SMALL and SECTION_USER_LOCATION_SMALL_TWO_LINE, using
     * the pure-text layout; the location appears as a cell inside its nested grid.
     */
    static class SmallLocationHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorTextCityAdapter mCityAdapter;

        SmallLocationHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_city_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorTextCityAdapter();
            mCityRv.setAdapter(mCityAdapter);
        }

        /**
         * hasLocation tells the inner adapter whether to show the location cell alongside
         * the cities.
         */
        void setSection(CTCitySelectorAnchorModel anchorModel, boolean hasLocation) {
            mTitleTv.setText(anchorModel.getTitle());
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mCityAdapter.setData(anchorModel, hasLocation);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holder with a separate location block (status icon, name, optional full name, refresh
     * button, selected mark) above a nested 3-column city grid.
     */
    static class BigLocationHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorTextCityAdapter mCityAdapter;
        View mRefreshLocationView;
        View mLocationStatusView;
        View mCurrentSelectedView;
        FrameLayout mLocationLayout;
        TextView mLocationNameTv, mLocationSubNameTv;

        BigLocationHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_city_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mCityAdapter = new CTCitySelectorTextCityAdapter();
            mCityRv.setAdapter(mCityAdapter);
            mRefreshLocationView = itemView.findViewById(R.id.city_selector_section_location_refresh_view);
            mLocationStatusView = itemView.findViewById(R.id.city_selector_section_location_status_view);
            mCurrentSelectedView = itemView.findViewById(R.id.city_selector_section_location_city_selected_view);
            mLocationLayout = itemView.findViewById(R.id.city_selector_section_location_layout);
            mLocationNameTv = itemView.findViewById(R.id.city_selector_section_location_name_tv);
            mLocationSubNameTv = itemView.findViewById(R.id.city_selector_section_location_sub_name_tv);
        }

        /**
         * The location sits in its own block here, so the nested grid is always told there is no
         * location cell.
         */
        void setSection(CTCitySelectorAnchorModel anchorModel) {
            mTitleTv.setText(anchorModel.getTitle());
            mCityRv.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            mCityAdapter.setData(anchorModel, false);
            mCityAdapter.notifyDataSetChanged();
        }

        /**
         * Rebinds only the nested city grid and leaves the title and location views as they are;
         * used after delete history has emptied the section.
         */
        void refresh(CTCitySelectorAnchorModel anchorModel) {
            mCityAdapter.setData(anchorModel, false);
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Section whose entries fill a vertical nested list instead of a grid.
     */
    static class BigTwoTextHolder extends SectionGroupHolder {
        RecyclerView mCityRv;
        CTCitySelectorBigTwoTextCityAdapter mBigTwoTextAdapter;

        BigTwoTextHolder(View itemView) {
            super(itemView);
            mCityRv = itemView.findViewById(R.id.city_selector_section_detail_rv);
            mCityRv.setNestedScrollingEnabled(false);
            mCityRv.setFocusable(false);
            mBigTwoTextAdapter = new CTCitySelectorBigTwoTextCityAdapter();
            mCityRv.setAdapter(mBigTwoTextAdapter);
        }

        void setSection(CTCitySelectorAnchorModel anchorModel) {
            mTitleTv.setText(anchorModel.getTitle());
            mCityRv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            mBigTwoTextAdapter.setData(anchorModel);
            mBigTwoTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends ViewHolder directly, not SectionGroupHolder, so this section has no delete-history
     * button or header jump.
     */
    static class PureStationHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        CTCitySelectorStationWidget mStationWidget;

        PureStationHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.city_selector_section_title_tv);
            mStationWidget = view.findViewById(R.id.cs_pure_station_widget);
        }
    }

    /**
     * Station section with a header; bottomLine separates it from a following station section.
     */
    static class StationHolder extends SectionGroupHolder {
        CTCitySelectorStationWidget pureStationWidget;
        View bottomLine;

        public StationHolder(View itemView) {
            super(itemView);
            pureStationWidget = itemView.findViewById(R.id.cs_pure_station_widget);
            bottomLine = itemView.findViewById(R.id.cs_station_bottom_line);
        }
    }

    /**
     * Holder whose view is a CSStartEndTextWidget built in code rather than inflated.
     */
    static class StartEndTextHolder extends RecyclerView.ViewHolder {
        CSStartEndTextWidget widget;
        public StartEndTextHolder(CSStartEndTextWidget itemView) {
            super(itemView);
            widget = itemView;
        }
    }

    static class SimpleNoticeTextHolder extends RecyclerView.ViewHolder {
        CSNoticeTextWidget widget;

        public SimpleNoticeTextHolder(CSNoticeTextWidget itemView) {
            super(itemView);
            widget = itemView;
        }
    }

    /**
     * Holder for the tips row that setCityList puts at the top.
     */
    static class SectionTipsHolder extends RecyclerView.ViewHolder {
        LinearLayout llCitySelectorTips;
        TextView tvCitySelectorTips;

        public SectionTipsHolder(View itemView) {
            super(itemView);
            llCitySelectorTips = itemView.findViewById(R.id.ll_city_selector_tips);
            tvCitySelectorTips = itemView.findViewById(R.id.tv_city_selector_tips);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each case builds the view and wraps it in the holder class that onBindViewHolder
        // dispatches on. Any view type not listed, including an anchor Type value without a case
        // here, reaches the exception below.
        switch (viewType) {
            case SECTION_CITY_TITLE: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_title_city);
                return new SectionCityTitleHolder(view);
            }
            case SECTION_CITY: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_city);
                return new CityHolder(view);
            }
            case SECTION_CUSTOM_PURE_TEXT: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_pure_text);
                return new PureTextHolder(view);
            }
            case SECTION_USER_LOCATION_SMALL:
            case SECTION_USER_LOCATION_SMALL_TWO_LINE: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_pure_text);
                return new SmallLocationHolder(view);
            }
            case SECTION_USER_LOCATION_BIG: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_big_location);
                return new BigLocationHolder(view);
            }
            case SECTION_CUSTOM_IMAGE_TEXT: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_image_text);
                return new ImageTextHolder(view);
            }
            case SECTION_CUSTOM_TWO_TEXT: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_two_text);
                return new TwoTextHolder(view);
            }
            case SECTION_TIPS: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_tips);
                return new SectionTipsHolder(view);
            }
            case SECTION_BIG_TWO_TEXT: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_big_two_text);
                return new BigTwoTextHolder(view);
            }
            case SECTION_PURE_STATION: {
                View view = inflateView(viewGroup, R.layout.city_selector_section_pure_station_holder);
                return new PureStationHolder(view);
            }
            case SECTION_STATION: {
                View view = inflateView(viewGroup, R.layout.city_selector_section_station_holder);
                return new StationHolder(view);
            }
            case SECTION_START_END_TEXT: {
                // Built in code, so full width and content height are set here because no inflated
                // layout supplies layout params.
                CSStartEndTextWidget widget = new CSStartEndTextWidget(viewGroup.getContext());
                widget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new StartEndTextHolder(widget);
            }
            case SECTION_CUSTOM_IMAGE_TEXT_MIX_MORE: {
                View view = inflateView(viewGroup, R.layout.list_item_city_selector_section_image_text_mix_with_more);
                return new ImageTextMixWithMoreHolder(view);
            }
            case SECTION_SIMPLE_NOTICE_TEXT: {
                CSNoticeTextWidget widget = new CSNoticeTextWidget(viewGroup.getContext());
                return new SimpleNoticeTextHolder(widget);
            }
        }
        throw new RuntimeException("not support type");
    }

    /**
     * Inflates against the parent so layout params resolve, but with attachToRoot false because
     * RecyclerView attaches item views itself.
     */
    private static View inflateView(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Dispatches by holder class. None of these holder classes extends another, so the order
        // of the checks does not change the result. The start-end and notice widgets are bound
        // inline with the row's anchor, the current city and this adapter.
        if (viewHolder instanceof SectionCityTitleHolder) {
            bindSectionCityTitle((SectionCityTitleHolder) viewHolder, pos);
        } else if (viewHolder instanceof CityHolder) {
            bindSectionCity((CityHolder) viewHolder, pos);
        } else if (viewHolder instanceof ImageTextHolder) {
            bindImageTextHolder((ImageTextHolder) viewHolder, pos);
        } else if (viewHolder instanceof PureTextHolder) {
            bindPureTextHolder((PureTextHolder) viewHolder, pos);
        } else if (viewHolder instanceof BigLocationHolder) {
            bindBigLocationHolder((BigLocationHolder) viewHolder, pos);
        } else if (viewHolder instanceof SmallLocationHolder) {
            bindSmallLocationHolder((SmallLocationHolder) viewHolder, pos);
        } else if (viewHolder instanceof TwoTextHolder) {
            bindTwoTextHolder((TwoTextHolder) viewHolder, pos);
        } else if (viewHolder instanceof SectionTipsHolder) {
            bindTipsHolder((SectionTipsHolder) viewHolder);
        } else if (viewHolder instanceof BigTwoTextHolder) {
            bindDetailHolder((BigTwoTextHolder) viewHolder, pos);
        } else if (viewHolder instanceof PureStationHolder) {
            bindPureStationHolder((PureStationHolder) viewHolder, pos);
        } else if (viewHolder instanceof StationHolder) {
            bindStationHolder((StationHolder) viewHolder, pos);
        } else if (viewHolder instanceof StartEndTextHolder) {
            StartEndTextHolder holder = (StartEndTextHolder) viewHolder;
            holder.widget.onBind(mCityList.get(pos).mAnchorModel, mCurrentCityModel, this);
        } else if (viewHolder instanceof ImageTextMixWithMoreHolder) {
            bindImageTextMixWithMoreHolder((ImageTextMixWithMoreHolder) viewHolder, pos);
        } else if (viewHolder instanceof SimpleNoticeTextHolder) {
            SimpleNoticeTextHolder holder = (SimpleNoticeTextHolder) viewHolder;
            holder.widget.onBind(mCityList.get(pos).mAnchorModel, mCurrentCityModel, this);
        }
    }

    /**
     * Binds the vertical list section; its taps go to onCityClicked without the picture flag.
     */
    private void bindDetailHolder(BigTwoTextHolder holder, int pos) {
        CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        holder.setSection(anchorModel);
        holder.mBigTwoTextAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel);
            }
        });
    }

    /**
     * The status and city are copied into finals at bind time, so the click handlers below use the
     * values as of this bind; only the LOCATING check in the item click reads the live
     * mLocationStatus field. With status UNKNOWN the whole location block is hidden and no
     * location handlers are attached, but the city grid and delete button are still bound.
     */
    private void bindBigLocationHolder(final BigLocationHolder holder, int pos) {
        final LocationStatus locationStatus = mLocationStatus;
        final CTCitySelectorCityModel locationCityModel = mLocationCityModel;
        final CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;

        if (locationStatus == LocationStatus.UNKNOWN) {
            holder.mLocationLayout.setVisibility(View.GONE);
        } else {
            holder.mLocationLayout.setVisibility(View.VISIBLE);
            // Takes the located city out of the section's own city list, so it is not shown both
            // in the location block and in the grid.
            removeRedundantCity(anchorModel, locationCityModel);
            setLocationInfo(locationStatus, locationCityModel, holder.mLocationStatusView, holder.mLocationNameTv);
            // A successful fix gets the taller 85dp block with the refresh button and an optional
            // full-name line, and any other status gets 65dp without them. On a 3px-per-dp screen
            // that is 255px versus 195px.
            if (CTCitySelectorUtils.isLocationSucess(locationStatus)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLocationLayout.getLayoutParams();
                params.height = DP_85;
                holder.mLocationLayout.setLayoutParams(params);
                holder.mRefreshLocationView.setVisibility(View.VISIBLE);
                // This branch follows a successful status, for which setLocationInfo has already
                // used the city model, so it is expected to be non-null here.
                if (StringUtil.isEmpty(locationCityModel.getFullName())) {
                    holder.mLocationSubNameTv.setVisibility(View.GONE);
                } else {
                    holder.mLocationSubNameTv.setVisibility(View.VISIBLE);
                    holder.mLocationSubNameTv.setText(locationCityModel.getFullName());
                }
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLocationLayout.getLayoutParams();
                params.height = DP_65;
                holder.mLocationLayout.setLayoutParams(params);
                holder.mRefreshLocationView.setVisibility(View.GONE);
                holder.mLocationSubNameTv.setVisibility(View.GONE);
            }
            // The selected mark compares the live mLocationCityModel field, not the copy taken
            // above, with the current city.
            if (CTCitySelectorUtils.isEquals(mLocationCityModel, mCurrentCityModel)) {
                holder.mCurrentSelectedView.setVisibility(View.VISIBLE);
            } else {
                holder.mCurrentSelectedView.setVisibility(View.GONE);
            }
            // The refresh button asks for a new fix and logs the unusual-location action with
            // reason refresh.
            if (mReLocationClickListener != null) {
                holder.mRefreshLocationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReLocationClickListener.onClick();

                        Map<String, Object> logMap = CTCitySelectorUtils.getLogMap();
                        logMap.put("reason", "refresh");
                        UBTLogUtil.logAction("c_city_select_unusuallocation", logMap);
                    }
                });
            }
            if (mLocationClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps while locating are ignored. With no located city, the tap asks for
                        // a new fix and logs why: fail, close for no permission, or an empty
                        // reason for any other status. With a city, the tap goes to
                        // mLocationClickListener together with the section title.
                        if (mLocationStatus == LocationStatus.LOCATING) {
                            return;
                        }
                        if (locationCityModel == null) {
                            if (mReLocationClickListener != null) {
                                mReLocationClickListener.onClick();
                            }
                            Map<String, Object> logMap = CTCitySelectorUtils.getLogMap();
                            String reason = "";
                            if (locationStatus == LocationStatus.FAIL) {
                                reason = "fail";
                            } else if (locationStatus == LocationStatus.NO_PERMISSION) {
                                reason = "close";
                            }
                            logMap.put("reason", reason);
                            UBTLogUtil.logAction("c_city_select_unusuallocation", logMap);
                        } else {
                            mLocationClickListener.onClick(anchorModel.getTitle(), locationCityModel);
                        }
                    }
                });
            }
        }
        holder.setSection(anchorModel);
        holder.mCityAdapter.setCurrentCity(mCurrentCityModel);
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel);
            }
        });
        // Deleting history empties the section's cities and marks it disabled, but the row is kept
        // because it holds the location block; only the nested grid is refreshed.
        showDeleteHistoryUnified(anchorModel.getDeleteModel(), holder, new OnDeleteBtnClickInnerListener() {
            @Override
            public void onDeleteClick() {
                anchorModel.setInnerDisable(true);
                anchorModel.setCTCitySelectorCityModels(new ArrayList<CTCitySelectorCityModel>());
                holder.refresh(anchorModel);
            }
        });
    }

    /**
     * Removes only the first city that CTCitySelectorUtils.isEquals matches with the located one,
     * from the list the anchor returns, so later binds see the changed anchor data. With a null
     * location city it does nothing and logs nothing. Otherwise it logs the merge trace with the
     * location's global id and geo category id, even when no match was found.
     */
    private static void removeRedundantCity(CTCitySelectorAnchorModel anchorModel, CTCitySelectorCityModel locationCityModel) {
        if (locationCityModel == null) {
            return;
        }

        List<CTCitySelectorCityModel> anchorCityList = anchorModel.getCTCitySelectorCityModels();
        int locationIndex = -1;
        for (int i = 0, size = anchorCityList.size(); i < size; i++) {
            CTCitySelectorCityModel item = anchorCityList.get(i);
            if (CTCitySelectorUtils.isEquals(locationCityModel, item)) {
                locationIndex = i;
                break;
            }
        }
        if (locationIndex != -1) {
            anchorCityList.remove(locationIndex);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("locationGlobalId", locationCityModel.getGlobalId());
        map.put("locationGeoCategoryId", locationCityModel.getGeoCategoryId());
        UBTLogUtil.logDevTrace("o_city_select_merge_city", map);
    }

    /**
     * Taps in both the image grid and the text grid are reported with the picture flag set.
     */
    private void bindImageTextMixWithMoreHolder(ImageTextMixWithMoreHolder holder, int pos) {
        CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        holder.setSection(anchorModel);
        holder.mImageAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel, true);
            }
        });
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel, true);
            }
        });
    }

    /**
     * The image grid reports its taps with the picture flag set.
     */
    private void bindImageTextHolder(ImageTextHolder holder, int pos) {
        holder.setSection(mCityList.get(pos).mAnchorModel);
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel, true);
            }
        });
    }

    /**
     * Any status other than UNKNOWN, including locating and failure, puts a location cell into the
     * nested grid. That cell's tap asks for a new fix when it has no city and goes to
     * mLocationClickListener otherwise. The current city and the click listener reach the nested
     * adapter before setSection calls setData and notifyDataSetChanged on it.
     */
    private void bindSmallLocationHolder(final SmallLocationHolder holder, int pos) {
        final CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        final boolean isHasLocation;
        if (mLocationStatus != LocationStatus.UNKNOWN) {
            isHasLocation = true;
            final CTCitySelectorCityModel locationCity = mLocationCityModel;
            holder.mCityAdapter.setLocationCity(mLocationStatus, locationCity);
            holder.mCityAdapter.setLocationClickListener(new LocationClickListener() {
                @Override
                public void onClick(String title, CTCitySelectorCityModel cityModel) {
                    if (cityModel == null) {
                        if (mReLocationClickListener != null) {
                            mReLocationClickListener.onClick();
                        }
                    } else {
                        if (mLocationClickListener != null) {
                            mLocationClickListener.onClick(title, cityModel);
                        }
                    }
                }
            });
            removeRedundantCity(anchorModel, locationCity);
        } else {
            isHasLocation = false;
        }
        holder.mCityAdapter.setCurrentCity(mCurrentCityModel);
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel);
            }
        });

        holder.setSection(anchorModel, isHasLocation);

        showDeleteHistoryUnified(anchorModel.getDeleteModel(), holder, new OnDeleteBtnClickInnerListener() {
            @Override
            public void onDeleteClick() {
                // If the nested grid still shows a location cell, the row is kept, with only the
                // location cell left and the section left enabled. Otherwise the section is
                // disabled, its row is removed from mCityList and the whole list is redrawn.
                if (holder.mCityAdapter.hasLocation()) {
                    anchorModel.setInnerDisable(false);
                    anchorModel.setCTCitySelectorCityModels(new ArrayList<CTCitySelectorCityModel>());
                    holder.setSection(anchorModel, holder.mCityAdapter.hasLocation());
                } else {
                    anchorModel.setInnerDisable(true);
                    anchorModel.setCTCitySelectorCityModels(new ArrayList<CTCitySelectorCityModel>());
                    mCityList.remove(pos);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds a plain text grid with the current-city mark, an optional header jump and a delete
     * button that removes this row from the list.
     */
    private void bindPureTextHolder(PureTextHolder holder, final int pos) {
        final CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        holder.setSection(anchorModel);
        holder.mCityAdapter.setCurrentCity(mCurrentCityModel);
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel);
            }
        });
        showHeaderJump(anchorModel.getHeaderJumpModel(), holder);
        showDeleteHistoryUnified(anchorModel.getDeleteModel(), holder, new OnDeleteBtnClickInnerListener() {
            @Override
            public void onDeleteClick() {
                anchorModel.setInnerDisable(true);
                anchorModel.setCTCitySelectorCityModels(new ArrayList<CTCitySelectorCityModel>());
                mCityList.remove(pos);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the header jump only when the model has both text and a URL, and hides it otherwise;
     * layouts without the container return early. A tap opens the URL through CTRouter.openUri
     * with the tapped view's context.
     */
    public void showHeaderJump(final CTCitySelectorHeaderJumpModel headerJumpModel, SectionGroupHolder holder) {
        if (holder.mHeadJumpTitleContainer == null) {
            return;
        }
        if (headerJumpModel == null
                || TextUtils.isEmpty(headerJumpModel.getText())
                || TextUtils.isEmpty(headerJumpModel.getUrl())) {
            holder.mHeadJumpTitleContainer.setVisibility(View.GONE);
        } else {
            holder.mHeadJumpTitleContainer.setVisibility(View.VISIBLE);
            holder.mHeadJumpTitleTv.setText(headerJumpModel.getText());
            holder.mHeadJumpTitleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CTRouter.openUri(v.getContext(), headerJumpModel.getUrl());
                }
            });
        }
    }

    /**
     * Binds the two-text grid with the current-city mark; its taps go to onCityClicked without the
     * picture flag.
     */
    private void bindTwoTextHolder(TwoTextHolder holder, int pos) {
        holder.setSection(mCityList.get(pos).mAnchorModel);
        holder.mCityAdapter.setCurrentCity(mCurrentCityModel);
        holder.mCityAdapter.setCityClickListener(new CityClickListener() {
            @Override
            public void onClick(String title, CTCitySelectorCityModel cityModel) {
                onCityClicked(title, cityModel);
            }
        });
    }

    /**
     * Text is set only when non-empty, so empty tips leave the text already in the view. The click
     * handler is attached only when a jump URL exists, and it passes that URL to
     * mTipsClickListener if one is set at tap time.
     */
    private void bindTipsHolder(SectionTipsHolder holder) {
        if (!TextUtils.isEmpty(mTips)) {
            holder.tvCitySelectorTips.setText(mTips);
        }
        if (!TextUtils.isEmpty(mTipsJumpUrl)) {
            holder.llCitySelectorTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTipsClickListener != null) {
                        mTipsClickListener.onClick(mTipsJumpUrl);
                    }
                }
            });
        }
    }

    /**
     * The title row shows the section title kept on its DataHolder.
     */
    private void bindSectionCityTitle(SectionCityTitleHolder holder, int pos) {
        DataHolder dataHolder = mCityList.get(pos);
        holder.mTitleTv.setText(dataHolder.mTitle);
    }

    private void bindSectionCity(CityHolder holder, final int pos) {
        final DataHolder dataHolder = mCityList.get(pos);
        final CTCitySelectorCityModel cityModel = dataHolder.mCityModel;
        // 绑定城市名称
        holder.mCityNameTv.setText(getCityName(cityModel));
        // 绑定城市英文名称
        String eName = getCityEName(cityModel);
        if (StringUtil.isNotEmpty(eName)) {
            holder.mCityENameTv.setVisibility(View.VISIBLE);
            holder.mCityENameTv.setText(eName);
        } else {
            holder.mCityENameTv.setVisibility(View.GONE);
        }

        // 绑定map tag
        String tag = cityModel.getTagText();
        int tagWidth = 0;
        // The tag is shortened through StringUtil.cutStringByNum with a limit of 4, and the width
        // it takes is its measured text width plus 13dp.
        if (StringUtil.isNotEmpty(tag)) {
            tag = StringUtil.cutStringByNum(tag, 4, null);
            tagWidth = (int) (holder.mCityTagTv.getPaint().measureText(tag) + DP_13);
            holder.mCityTagTv.setVisibility(View.VISIBLE);
            holder.mCityTagTv.setText(tag);
        } else {
            holder.mCityTagTv.setVisibility(View.GONE);
        }

        // 绑热门城市
        int hotWidth = 0;
        boolean isHotCity = cityModel.isHotCity();
        if (isHotCity) {
            holder.mHotView.setVisibility(View.VISIBLE);
            hotWidth = DP_20;
        } else {
            holder.mHotView.setVisibility(View.GONE);
        }

        // 绑定选中城市
        boolean isSelectedCity = CTCitySelectorUtils.isEquals(mCurrentCityModel, cityModel);
        holder.mSelectedView.setVisibility(isSelectedCity ? View.VISIBLE : View.GONE);
        int selectedWidth = isSelectedCity ? DP_40 : 0;

        int tabWidth = mIsShowVerticalTab ? DP_80 : 0;
        // Caps the name width so the tag, hot mark and selected mark still fit on the row. It
        // takes the screen width minus 80dp when the vertical tab shows, minus the tag width, 20dp
        // for a hot city, 40dp for the selected mark and 24dp. Example with a 1080px screen, 3px
        // per dp, tab shown, a tag of 60px (99 with padding), hot and selected: 1080 - 240 - 99 -
        // 60 - 120 - 72 = 489px.
        int maxWidth = DeviceUtil.getScreenWidth() - tabWidth - tagWidth - hotWidth - selectedWidth - DP_24;
        holder.mCityNameTv.setMaxWidth(maxWidth);

        // 下一项仍是城市时显示分割线
        boolean hasNext = false;
        // Only a following city row has a non-null mCityModel, so the divider is hidden before the
        // next section's title, before any non-city section row and on the last row.
        if (pos + 1 < mCityList.size()) {
            DataHolder next = mCityList.get(pos + 1);
            if (next.mCityModel != null) {
                hasNext = true;
            }
        }
        holder.mDividerView.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        // A tap reports the city together with the title of the section it belongs to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCityClicked(dataHolder.mTitle, cityModel);
            }
        });
    }

    /**
     * Reports only when a CityClickWithLogListener is set. The log map from
     * CTCitySelectorUtils.getLogMap gets ispicture set to yes for image sections and no otherwise.
     */
    public void onCityClicked(String title, CTCitySelectorCityModel cityModel, boolean hasPicture) {
        if (mCityClickListener != null) {
            Map<String, Object> logMap = CTCitySelectorUtils.getLogMap();
            logMap.put("ispicture", hasPicture ? "yes" : "no");
            mCityClickListener.onClick(title, cityModel, logMap);
        }
    }

    /**
     * Used by the text-only sections, which report without the picture flag.
     */
    public void onCityClicked(String title, CTCitySelectorCityModel cityModel) {
        onCityClicked(title, cityModel, false);
    }

    /**
     * Prefers the short name and falls back to the full name when it is empty; getCityEName
     * applies the same rule to the English names.
     */
    private static String getCityName(CTCitySelectorCityModel cityModel) {
        return StringUtil.isNotEmpty(cityModel.getName()) ? cityModel.getName() : cityModel.getFullName();
    }

    private static String getCityEName(CTCitySelectorCityModel cityModel) {
        return StringUtil.isNotEmpty(cityModel.getEName()) ? cityModel.getEName() : cityModel.getEFullName();
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    /**
     * The tips check has to come first: the tips row also has no anchor and no city, and would
     * otherwise be taken for a city title row. Rows with an anchor return their type's value, for
     * which onCreateViewHolder needs a case.
     */
    @Override
    public int getItemViewType(int position) {
        DataHolder dataHolder = mCityList.get(position);
        if (dataHolder.mType == CTCitySelectorAnchorModel.Type.SectionTips) {
            return SECTION_TIPS;
        }
        if (dataHolder.mAnchorModel == null) {
            if (dataHolder.mCityModel == null) {
                return SECTION_CITY_TITLE;
            } else {
                return SECTION_CITY;
            }
        }
        return dataHolder.mAnchorModel.getType().getValue();
    }

    /**
     * Click callback that also carries the log map built in onCityClicked.
     */
    interface CityClickWithLogListener {
        void onClick(String serialName, CTCitySelectorCityModel cityModel, Map<String, Object> logMap);
    }

    public interface CityClickListener {
        void onClick(String serialName, CTCitySelectorCityModel cityModel);
    }

    /**
     * Sets the status icon and label for each status; UNKNOWN matches no branch and leaves both
     * views as they are. SUCCESS needs a non-null city model, because its recommend flag chooses
     * between the two success icons and its name becomes the label.
     */
    static void setLocationInfo(LocationStatus locationStatus, CTCitySelectorCityModel cityModel, View locationStatusView, TextView locationNameTv) {
        if (locationStatus == LocationStatus.LOCATING) {
            locationStatusView.setBackgroundResource(R.drawable.common_city_selector_locating_icon);
            locationNameTv.setText("定位中…");
        } else if (locationStatus == LocationStatus.SUCCESS) {
            if (cityModel.isRecommendCity) {
                locationStatusView.setBackgroundResource(R.drawable.common_city_selector_location_success_recommend_icon);
            } else {
                locationStatusView.setBackgroundResource(R.drawable.common_city_selector_location_success_icon);
            }
            locationNameTv.setText(cityModel.getName());
        } else if (locationStatus == LocationStatus.FAIL) {
            locationStatusView.setBackgroundResource(R.drawable.common_city_selector_location_failed_icon);
            locationNameTv.setText("定位失败");
        } else if (locationStatus == LocationStatus.NO_PERMISSION) {
            locationStatusView.setBackgroundResource(R.drawable.common_city_selector_location_no_permission_icon);
            locationNameTv.setText("定位未开");
        }
    }

    /**
     * Binds the station widget section with its title; the widget gets the anchor, the current
     * city and this adapter.
     */
    private void bindPureStationHolder(PureStationHolder viewHolder, int pos) {
        CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        viewHolder.tvTitle.setText(anchorModel.getTitle());
        viewHolder.mStationWidget.onBind(anchorModel, mCurrentCityModel, this);
    }

    private void bindStationHolder(StationHolder viewHolder, int pos) {
        final CTCitySelectorAnchorModel anchorModel = mCityList.get(pos).mAnchorModel;
        viewHolder.mTitleTv.setText(anchorModel.getTitle());
        viewHolder.pureStationWidget.onBind(anchorModel, mCurrentCityModel, this);

        // The bottom line shows only when the next row is also a station section, so it separates
        // two station sections in a row.
        int nextPos = pos + 1;
        if (nextPos < mCityList.size() && mCityList.get(nextPos).mType == CTCitySelectorAnchorModel.Type.SectionStation) {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomLine.setVisibility(View.GONE);
        }

        // Deleting history disables this section, empties its cities and removes its row from the
        // list.
        showDeleteHistoryUnified(anchorModel.getDeleteModel(), viewHolder, new OnDeleteBtnClickInnerListener() {
            @Override
            public void onDeleteClick() {
                anchorModel.setInnerDisable(true);
                anchorModel.setCTCitySelectorCityModels(new ArrayList<CTCitySelectorCityModel>());
                mCityList.remove(pos);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the delete-history button only for a model with a non-empty title. The show event is
     * logged once per delete model, tracked by its inner flag, however often the row is rebound. A
     * tap logs the click, gives the delete model to the app listener first, then runs the
     * section's inner listener, which clears the local data.
     */
    public void showDeleteHistoryUnified(final CTCitySelectorDeleteModel deleteModel, SectionGroupHolder holder, final OnDeleteBtnClickInnerListener clickInnerListener) {
        if (holder.mDeleteHistoryContainer == null) {
            return;
        }

        if (deleteModel == null || TextUtils.isEmpty(deleteModel.getTitle())) {
            holder.mDeleteHistoryContainer.setVisibility(View.GONE);
        } else {
            if (!deleteModel.innerHasLogShow()) {
                deleteModel.putInnerHasLogShow(true);
                UBTLogUtil.logTrace("c_select_clean_show", null);
            }
            holder.mDeleteHistoryContainer.setVisibility(View.VISIBLE);
            holder.mDeleteHistoryTitleTv.setText(deleteModel.getTitle());
            holder.mDeleteHistoryContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UBTLogUtil.logTrace("c_select_clean_click", null);

                    //将事件与 删除按钮的事件分离，交给app做删除历史操作
                    if (mDeleteHistoryClickListener != null) {
                        mDeleteHistoryClickListener.onClick(deleteModel);
                    }

                    if (clickInnerListener != null) {
                        clickInnerListener.onDeleteClick();
                    }
                }
            });
        }
    }

    /**
     * The defaults, an empty city and LOCATING status, make location sections show the locating
     * state until setLocationCity is called.
     */
    private CTCitySelectorCityModel mLocationCityModel = new CTCitySelectorCityModel();
    private LocationStatus mLocationStatus = LocationStatus.LOCATING;

    /**
     * Only stores the values; rows already bound keep the old state until the adapter is notified.
     * A SUCCESS status is expected to come with a non-null city, since binding uses it.
     */
    void setLocationCity(LocationStatus locationStatus, CTCitySelectorCityModel locationCityModel) {
        mLocationStatus = locationStatus;
        mLocationCityModel = locationCityModel;
    }

    /**
     * Called for refresh taps and for location taps when no city is located.
     */
    private ReLocationClickListener mReLocationClickListener;

    void setReLocationClickListener(ReLocationClickListener listener) {
        mReLocationClickListener = listener;
    }

    interface ReLocationClickListener {
        void onClick();
    }

    interface LocationClickListener {
        void onClick(String logKey, CTCitySelectorCityModel cityModel);
    }

    void setCityClickListener(CityClickWithLogListener listener) {
        mCityClickListener = listener;
    }

    void setCurrentCityModel(CTCitySelectorCityModel cityModel) {
        mCurrentCityModel = cityModel;
    }

    /**
     * Returns the adapter's own row list, not a copy, so changes to it change what the adapter
     * shows.
     */
    List<DataHolder> getCityList() {
        return mCityList;
    }

    /**
     * Positions in mCityList of location-type section rows, filled by setCityList.
     */
    private List<Integer> mLocationPosition = new ArrayList<>();

    /**
     * Stores the tips and turns tipsShow on; the tips row only appears after the next setCityList
     * call.
     */
    void setTips(String tips, String jumpUrl) {
        mTips = tips;
        mTipsJumpUrl = jumpUrl;
        tipsShow = true;
    }

    void setTipsClickListener(TipsClickListener listener) {
        mTipsClickListener = listener;
    }

    interface TipsClickListener {
        void onClick(String jumpUrl);
    }

    /**
     * Like setTips, this only takes effect when setCityList runs again.
     */
    void hideTips() {
        tipsShow = false;
    }

    public boolean isTipsShow() {
        return tipsShow;
    }

    /**
     * Section-specific clean-up run after the app's delete listener when a delete-history button
     * is tapped.
     */
    interface OnDeleteBtnClickInnerListener {
        void onDeleteClick();
    }

    void setDeleteHistoryClickListener(DeleteHistoryClickListener listener) {
        mDeleteHistoryClickListener = listener;
    }

    interface DeleteHistoryClickListener {
        void onClick(CTCitySelectorDeleteModel deleteModel);
    }

    /**
     * The adapter's own list, rebuilt by each setCityList call.
     */
    List<Integer> getLocationPosition() {
        return mLocationPosition;
    }

    List<Integer> getSectionHeadPosList() {
        return mSectionHeadPosList;
    }
}
