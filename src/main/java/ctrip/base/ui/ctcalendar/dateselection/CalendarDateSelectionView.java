/*
 * Shows a horizontal, scrolling strip of date-range cards. setData copies the list into the inner
 * adapter, which binds each entry as a card. A click stores that entry as the one selected model,
 * which the outer view and the adapter share. It then rebinds every card so the colors follow,
 * calls the listener and logs a click trace. Scrolling passes the visible positions to the
 * adapter, which logs an exposure trace once per model. Both traces start from the listener's base
 * log map, so without a listener they carry only the entry's own fields.
 */
package ctrip.base.ui.ctcalendar.dateselection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDateSelectionView extends FrameLayout {
    /**
     * The single selected entry, matched by reference while binding. Null means no card is
     * highlighted.
     */
    private CalendarDateSelectionDisplayModel mSelectedModel;
    private DateListAdapter mAdapter;
    private OnDateSelectionSelectedListener mOnItemSelectedListener;
    private LinearLayoutManager mLinearLayoutManager;

    public CalendarDateSelectionView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarDateSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    /**
     * Builds the child RecyclerView with 14dp top and bottom margins, a horizontal
     * LinearLayoutManager, the edge and gap spacing, and the adapter. It then hooks scroll events
     * to exposure logging.
     */
    private void init() {
        setBackgroundColor(Color.parseColor("#f5f7f9"));
        RecyclerView recyclerView = new RecyclerView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.topMargin = DeviceUtil.getPixelFromDip(14);
        params.bottomMargin = DeviceUtil.getPixelFromDip(14);
        addView(recyclerView, params);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        mAdapter = new DateListAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both positions are -1 when nothing is visible. That matches no index in logShow,
                // so nothing is logged.
                int firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                mAdapter.logShow(firstPosition, lastPosition);
            }
        });
    }

    /**
     * The adapter's setData only replaces its list contents, so the explicit notify is what
     * redraws the cards.
     */
    public void setData(List<CalendarDateSelectionDisplayModel> dataList) {
        mAdapter.setData(dataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Dropping the reference and rebinding draws every card in its unselected style. The listener
     * is not called.
     */
    public void cleanSelected() {
        mSelectedModel = null;
        mAdapter.notifyDataSetChanged();
    }

    private class DateListAdapter extends RecyclerView.Adapter<DateListAdapter.ItemViewHolder> {
        private final List<CalendarDateSelectionDisplayModel> mDataList = new ArrayList<>();

        /**
         * A null list is ignored and the previous items stay. Otherwise the entries are copied
         * into the adapter's own list, so later changes to the caller's list do not show until
         * setData runs again.
         */
        public void setData(List<CalendarDateSelectionDisplayModel> dataList) {
            if (dataList != null) {
                mDataList.clear();
                mDataList.addAll(dataList);
            }
        }
        /**
         * Checks every index against the inclusive visible range. For first 2 and last 4, it
         * reports indices 2, 3 and 4, and each of those is logged only if it was not logged
         * before.
         */
        public void logShow(int firstPosition, int lastPosition){
            for(int i = 0; i < mDataList.size(); i++){
                if(i >= firstPosition && i <= lastPosition){
                    logShowPosition(mDataList.get(i));
                }
            }
        }

        private void logShowPosition(CalendarDateSelectionDisplayModel displayModel){
            // The flag lives on the model object, so a model is reported at most once no matter
            // how often it scrolls back into view.
            if(!displayModel.hasLogShow){
                displayModel.hasLogShow = true;
                Map<String,Object> map = getBaseLogMap();
                if(displayModel.baseData != null){
                    map.put("startdate", displayModel.baseData.startDate);
                    map.put("enddate",displayModel.baseData.endDate);
                    map.put("name",displayModel.baseData.name);
                }
                UBTLogUtil.logTrace("o_platform_calendar_holiday_btn_exposure", map);
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_calendar_date_range_selection_item_layout, parent, false);
            return new ItemViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            final CalendarDateSelectionDisplayModel displayModel = mDataList.get(position);
            // Uses reference equality, so an equal-looking model from a newly set list does not
            // count as selected.
            final boolean isSelected = mSelectedModel == displayModel;
            holder.mTitleTv.setText(displayModel.displayTitle);
            holder.mSubTitleTv.setText(displayModel.displaySubTitle);
            if (displayModel.dayOffTitle != null) {
                holder.mTagTv.setVisibility(View.VISIBLE);
                holder.mTagTv.setText(displayModel.dayOffTitle);
                holder.mTagTv.setTextColor(Color.parseColor(isSelected ? "#FFFFFF" : "#0F4999"));
                holder.mTagTv.setBackground(getTagBgDrawable(isSelected));
                // While the day-off layout is active, a tagged card gets 0dp top padding, because
                // the tag takes the top, and 14dp bottom padding. Otherwise both paddings are 8dp.
                holder.itemView.setPadding(0, DeviceUtil.getPixelFromDip(CtripDateSelectionConfigManager.showDayOffTitle ? 0 : 8), 0, DeviceUtil.getPixelFromDip(CtripDateSelectionConfigManager.showDayOffTitle ? 14 : 8));
            } else {
                holder.mTagTv.setVisibility(View.GONE);
                // Untagged cards get 14.5dp top and 14dp bottom padding while the day-off layout
                // is active, compared with 0dp and 14dp for tagged cards. Otherwise both paddings
                // are 8dp.
                holder.itemView.setPadding(0, DeviceUtil.getPixelFromDip(CtripDateSelectionConfigManager.showDayOffTitle ? 14.5f : 8), 0, DeviceUtil.getPixelFromDip(CtripDateSelectionConfigManager.showDayOffTitle ? 14 : 8));
            }
            // Cards are at least 100dp wide while the day-off layout is active and at least 80dp
            // otherwise.
            holder.itemView.setMinimumWidth(DeviceUtil.getPixelFromDip(CtripDateSelectionConfigManager.showDayOffTitle ? 100 : 80));
            final int selectedColor = Color.parseColor("#006FF6");
            final int highLightColor = Color.parseColor("#111111");
            holder.mTitleTv.setTextColor(isSelected ? selectedColor : highLightColor);
            holder.mSubTitleTv.setTextColor(isSelected ? selectedColor : highLightColor);
            holder.itemView.setBackground(getItemBgDrawable(isSelected));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the bound model and rebinds all cards so the old selection loses its
                    // highlight. It then passes the new selection to the listener and logs the
                    // click with the entry's start date, end date and name.
                    mSelectedModel = displayModel;
                    notifyDataSetChanged();
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(mSelectedModel);
                    }
                    final Map<String, Object> logMap = getBaseLogMap();
                    if (displayModel.baseData != null) {
                        logMap.put("startdate", displayModel.baseData.startDate);
                        logMap.put("enddate", displayModel.baseData.endDate);
                        logMap.put("name", displayModel.baseData.name);
                    }
                    UBTLogUtil.logTrace("c_platform_calendar_holiday_btn_click", logMap);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTitleTv;
            private final TextView mSubTitleTv;
            private final TextView mTagTv;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mTitleTv = itemView.findViewById(R.id.calendar_date_range_selection_item_title);
                mSubTitleTv = itemView.findViewById(R.id.calendar_date_range_selection_item_subtitle);
                mTagTv = itemView.findViewById(R.id.calendar_date_range_selection_item_tag);
            }
        }
    }

    /**
     * Makes a white rounded rectangle with 4dp corners and a 0.5dp stroke whose color depends on
     * isSelected. A new drawable is built on every bind, so no two cards share drawable state.
     */
    private static GradientDrawable getItemBgDrawable(boolean isSelected) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DeviceUtil.getPixelFromDip(4));
        drawable.setStroke(DeviceUtil.getPixelFromDip(0.5f), Color.parseColor(isSelected ? "#006FF6" : "#C5C5C5"));
        drawable.setColor(Color.WHITE);
        return drawable;
    }

    /**
     * The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. So the
     * tag has a 4dp top-left corner, a 6dp bottom-right corner and square corners elsewhere.
     */
    private static Drawable getTagBgDrawable(boolean isSelected) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{
                DeviceUtil.getPixelFromDip(4),
                DeviceUtil.getPixelFromDip(4),
                DeviceUtil.getPixelFromDip(0),
                DeviceUtil.getPixelFromDip(0),
                DeviceUtil.getPixelFromDip(6),
                DeviceUtil.getPixelFromDip(6),
                DeviceUtil.getPixelFromDip(0),
                DeviceUtil.getPixelFromDip(0),

        });
        drawable.setColor(Color.parseColor(isSelected ? "#006FF6" : "#EBF4FF"));
        return drawable;
    }

    /**
     * Returns a new map on every call, filled with the listener's base entries when there are any.
     * Callers' puts therefore go into this copy, not into the listener's map.
     */
    private Map<String, Object> getBaseLogMap() {
        final Map<String, Object> logMap = new HashMap<>();
        if (mOnItemSelectedListener != null && mOnItemSelectedListener.getBaseLogMap() != null) {
            logMap.putAll(mOnItemSelectedListener.getBaseLogMap());
        }
        return logMap;
    }

    /**
     * Adds 12dp before the first card, 10dp before every later card and 12dp after the last card.
     * With three items the spacing reads 12 A 10 B 10 C 12.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int leftRightSpace = DeviceUtil.getPixelFromDip(12);
        private int innerSpace = DeviceUtil.getPixelFromDip(10);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int position = parent.getChildAdapterPosition(view);
            final int lastPosition = parent.getAdapter().getItemCount() - 1;
            // With a single item, position 0 is also the last, so that item gets 12dp on both
            // sides.
            if (position == 0) {
                outRect.left = leftRightSpace;
                outRect.right = position == lastPosition ? leftRightSpace : 0;
            } else if (position == lastPosition) {
                outRect.left = innerSpace;
                outRect.right = leftRightSpace;
            } else {
                outRect.left = innerSpace;
                outRect.right = 0;
            }
        }
    }

    /**
     * The listener also supplies the base log map used by both the click trace and the exposure
     * trace.
     */
    public void setOnDateSelectionSelectedListener(OnDateSelectionSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }
}
