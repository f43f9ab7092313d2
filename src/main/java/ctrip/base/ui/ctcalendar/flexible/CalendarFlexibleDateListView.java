/*
 * Shows a horizontal RecyclerView of flexible-date options with a built-in fixed-date item in
 * front, and tracks which single option is selected. setFlexibleDateModels normalizes the incoming
 * models so at most one has status 1, puts the fixed item first and hands the combined list to the
 * inner adapter. It also logs an exposure trace, once per view. A click on an item logs a click
 * trace; for an enabled, unselected item it then makes that model the only selected one and
 * notifies the registered listener. Selection lives in the models' status fields, which both the
 * adapter and getCurrentSelectedModel read.
 */
package ctrip.base.ui.ctcalendar.flexible;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleSearchConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarFlexibleDateListView extends FrameLayout {
    private RecyclerView mRecyclerView;
    private CustomListAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Always sits at position 0 of the adapter list. It is selected when no incoming model is, and
     * getCurrentSelectedModel returns it as the fallback.
     */
    private final CalendarFlexibleDateModel fixedModel = new CalendarFlexibleDateModel();
    private CalendarFlexibleDateListViewEventListener mEventListener;
    /**
     * Set by the first exposure log, so later calls to setFlexibleDateModels on this view don't
     * log again.
     */
    private boolean mHasLogShow;

    public CalendarFlexibleDateListView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarFlexibleDateListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarFlexibleDateListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fixedModel.setDisplay("固定日期");
        init();
    }

    private void init() {
        View inflateRoot = LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_flexible_date_list_view, this, true);
        mRecyclerView = inflateRoot.findViewById(R.id.calendar_flexible_date_list_lv);
        mAdapter = new CustomListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new CustomSpaceItemDecoration());
    }

    /**
     * 设置灵活日期数据列表
     *
     * @param searchConfig 搜索条件配置
     */
    public void setFlexibleDateModels(CalendarFlexibleSearchConfig searchConfig) {
        // A null config or a null model list leaves the current adapter contents and selection
        // untouched.
        if (searchConfig == null) {
            return;
        }
        List<CalendarFlexibleDateModel> list = searchConfig.getFlexibleDateModels();
        if (list != null) {
            int selectIndex = -1;
            // Keeps only the first model with status 1 and writes 0 into every later one, changing
            // the caller's models. For statuses [0, 1, 1], selectIndex becomes 1 and the third
            // model is reset to 0.
            for (int i = 0; i < list.size(); i++) {
                CalendarFlexibleDateModel itemModel = list.get(i);
                if (selectIndex >= 0) {
                    itemModel.setStatus(0);
                } else if (itemModel.getStatus() == 1) {
                    selectIndex = i;
                }
            }

            List<CalendarFlexibleDateModel> totalList = new ArrayList<>();
            // The fixed item is selected only when no incoming model was: statuses [0, 1, 1] give
            // it 0, while [0, 0] give it 1.
            fixedModel.setStatus(selectIndex < 0 ? 1 : 0);
            totalList.add(fixedModel);
            totalList.addAll(list);
            mAdapter.setDateList(totalList);
            mAdapter.notifyDataSetChanged();
            // selectIndex indexes "list", so it is shifted by one to index "totalList"; the fixed
            // item at 0 is logged when it is the one selected.
            logShow(totalList, selectIndex + 1);
        }
    }

    /**
     * 检测是否有灵活日期选中
     * <p>
     * 可能灵活日期没有显示出来，则会自动选中“固定日期”
     *
     * @return 灵活日期数据
     */
    public CalendarFlexibleDateModel getCurrentSelectedModel() {
        // Falls back to the fixed item whenever the adapter list holds no model with status 1,
        // including before any data has been set.
        CalendarFlexibleDateModel selectedModel = mAdapter.getSelectedModel();
        return selectedModel == null ? fixedModel : selectedModel;
    }

    private class CustomListAdapter extends RecyclerView.Adapter<CustomViewHolder> {
        private final List<CalendarFlexibleDateModel> dateList = new ArrayList<>();

        /**
         * Copies the references into the adapter's own list, so later changes to the passed list
         * don't reach it; the models themselves stay shared.
         */
        public void setDateList(List<CalendarFlexibleDateModel> list) {
            dateList.clear();
            dateList.addAll(list);
        }

        // 返回当前选择的灵活日期 Model，如果当前未选择任何灵活日期，返回 null
        public CalendarFlexibleDateModel getSelectedModel() {
            // Scans in list order and returns the first model with status 1. The normalization in
            // setFlexibleDateModels and the reset in setSelectModel leave at most one such model.
            for (CalendarFlexibleDateModel itemModel : dateList) {
                if (itemModel.getStatus() == 1) {
                    return itemModel;
                }
            }
            return null;
        }

        @NonNull
        @Override
        public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CalendarFlexibleDateItemView itemView = new CalendarFlexibleDateItemView(parent.getContext());
            return new CustomViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
            final CalendarFlexibleDateModel itemModel = dateList.get(position);
            holder.dateItemView.setData(itemModel);
            // A new listener is attached on every bind, replacing the old one on the recycled
            // view. It captures this position's model and index.
            holder.dateItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is traced with its index and disable flag before the disable
                    // check, so taps on disabled items are logged too.
                    Map<String, Object> baseMap = getBaseLogMap();
                    baseMap.put("display", itemModel.getDisplay());
                    baseMap.put("index", position);
                    baseMap.put("disable", itemModel.isDisable() ? 1 : 0);
                    UBTLogUtil.logTrace("c_platform_calendar_flexible_btn_click", baseMap);
                    if (itemModel.isDisable()) {
                        return;
                    }
                    // Tapping the item that is already selected does nothing beyond the trace.
                    // Only an unselected item changes the selection, rebinds every row and fires
                    // onFlexibleDateSelect.
                    if (itemModel.getStatus() == 0) {
                        setSelectModel(itemModel);
                        notifyDataSetChanged();
                        if (null != mEventListener) {
                            mEventListener.onFlexibleDateSelect(itemModel);
                        }
                    }
                }
            });
        }

        private void setSelectModel(CalendarFlexibleDateModel selectModel) {
            // Compares by reference, so choosing a flexible model also clears the fixed item.
            // Exactly one model is left with status 1.
            for (CalendarFlexibleDateModel itemModel : dateList) {
                itemModel.setStatus(itemModel == selectModel ? 1 : 0);
            }
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }
    }

    private static class CustomViewHolder extends RecyclerView.ViewHolder {

        private CalendarFlexibleDateItemView dateItemView;

        public CustomViewHolder(@NonNull CalendarFlexibleDateItemView itemView) {
            super(itemView);
            dateItemView = itemView;
        }
    }

    private static class CustomSpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The first item gets a 16 dp left inset and middle items get 8 dp. The last item gets
            // 8 dp on the left and 16 dp on the right, so the row ends with a margin. A one-item
            // list takes the last-item branch and gets 8 dp left and 16 dp right.
            int position = parent.getChildAdapterPosition(view);
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = DeviceUtil.getPixelFromDip(16f);
                outRect.left = DeviceUtil.getPixelFromDip(8f);
            } else if (position == 0) {
                outRect.left = DeviceUtil.getPixelFromDip(16f);
            } else {
                outRect.left = DeviceUtil.getPixelFromDip(8f);
            }
        }
    }


    /**
     * Returns a new map seeded with a copy of the listener's base entries, so keys added per event
     * never write into the listener's map. Without a listener or a base map it starts empty.
     */
    private Map<String, Object> getBaseLogMap() {
        Map<String, Object> logMap = new HashMap<>();
        if (null != mEventListener && null != mEventListener.getBaseLogMap()) {
            logMap.putAll(mEventListener.getBaseLogMap());
        }
        return logMap;
    }

    private void logShow(List<CalendarFlexibleDateModel> list, int selectedIndex) {
        if (mHasLogShow) {
            return;
        }
        mHasLogShow = true;
        String indexes = "";
        String displays = "";
        // Builds the comma-separated index and display strings in one pass, with no trailing
        // comma. For three items the index string is "0,1,2".
        int lastIndex = list.size() - 1;
        for (int index = 0; index < list.size(); index++) {
            CalendarFlexibleDateModel model = list.get(index);
            boolean isLast = index == lastIndex;
            indexes += index + (isLast ? "" : ",");
            displays += model.getDisplay() + (isLast ? "" : ",");
        }
        Map<String, Object> logMap = getBaseLogMap();
        logMap.put("indexList", indexes);
        logMap.put("displayList", displays);
        logMap.put("selectedIndex", Math.max(selectedIndex, 0));
        UBTLogUtil.logTrace("o_platform_calendar_flexible_btn_exposure", logMap);
    }

    public void setCalendarFlexibleDateListViewEventListener(CalendarFlexibleDateListViewEventListener listener) {
        this.mEventListener = listener;
    }
}
