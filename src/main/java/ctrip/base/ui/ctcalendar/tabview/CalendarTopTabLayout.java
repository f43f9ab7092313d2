/*
 * A horizontal calendar tab bar with a close button. addTabsData clears old tabs and builds at
 * most two CalendarTopTabItem views, classic or V2 by styleType and colored by the stored theme
 * color, so setStyleType and setTabColor must be called first. A tab click marks that item
 * selected, then onTabSelected notifies the listener and broadcasts the new index through
 * CtripEventCenter. It does both only when the index differs from the current one. updateTab
 * changes a built tab's badge by its position in the tab list.
 */
package ctrip.base.ui.ctcalendar.tabview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.model.CalendarTopTabModel;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTopTabLayout extends LinearLayout {
    /**
     * Any other styleType value, including the default 0, builds classic tabs.
     */
    public static final int STYLE_V2 = 1;

    private LinearLayout mContainerLl;
    private View mCloseView;
    private List<CalendarTopTabItem> mTabViews = new ArrayList<>();
    private int mThemeColorInt;
    /**
     * resetView sets this to 0, a built tab matching currentIndex sets it, and each new selection
     * sets it; onTabSelected uses it to drop repeat clicks.
     */
    private int mCurrentTabIndex;
    private OnTabSelectedListener mOnTabSelectedListener;
    private int styleType;

    public CalendarTopTabLayout(Context context) {
        super(context);
        initView(context);
    }

    public CalendarTopTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_calendar_top_tab_layout, this, true);
        mContainerLl = view.findViewById(R.id.calendar_top_container_ll);
        mCloseView = view.findViewById(R.id.calendar_close_view);
        // The close click reaches the listener only if one is set.
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTabSelectedListener != null) {
                    mOnTabSelectedListener.onCloseClick();
                }
            }
        });
    }

    public void setBackgroundCorners(Drawable drawable) {
        mContainerLl.setBackground(drawable);
    }

    /**
     * Null or empty data returns before resetView, so the existing tabs stay. Longer lists keep
     * only their first two entries; for example, three titles give two tabs.
     */
    public void addTabsData(List<?> tabsData, int currentIndex) {
        if(tabsData == null || tabsData.size() == 0) {
            return;
        }

        if(tabsData.size() > 2) {
            tabsData = tabsData.subList(0, 2);
        }

        resetView();

        for(int i = 0; i < tabsData.size(); i++) {
            Object data = tabsData.get(i);
            // isLast marks the final entry; with two entries, index 1 is last and gets the
            // last-tab margins and alignment.
            addItem(i == tabsData.size() - 1, data, i, currentIndex);
        }
    }

    /**
     * Entries that are neither String nor CalendarTopTabModel are skipped, but index still counts
     * positions in the input list, so listener indices follow input positions.
     */
    private void addItem(boolean isLast, Object data, int index, int currentIndex) {
        CalendarTopTabItem topTabItem;
        if(styleType == STYLE_V2) {
            topTabItem = getTabV2Item(isLast, data);
        }else {
            topTabItem = getTabItem(isLast, data);
        }
        if(topTabItem == null) {
            return;
        }

        topTabItem.setTabColor(mThemeColorInt);
        if(index == currentIndex) {
            mCurrentTabIndex = currentIndex;
            topTabItem.setSelected(true);
        }else {
            topTabItem.setSelected(false);
        }

        mTabViews.add(topTabItem);
        mContainerLl.addView(topTabItem);
        topTabItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visual selection updates on every click, even on the current tab, and
                // onTabSelected then filters repeats.
                refreshIndicator(topTabItem);
                onTabSelected(topTabItem, index);
            }
        });
    }

    /**
     * Text longer than length keeps length - 1 characters plus an ellipsis; for example, with
     * length 6, "ABCDEFGH" becomes "ABCDE...". Shorter text is unchanged and null passes through.
     */
    private String limitStr(String currentText, int length) {
        if(currentText == null) {
            return null;
        }
        if(currentText.length() <= length) {
            return currentText;
        }
        return currentText.substring(0, length - 1) + "...";
    }

    /**
     * Classic tabs cut titles to six characters, wrap their width, and put a 20dp gap after every
     * tab but the last.
     */
    private CalendarTopTabItem getTabItem(boolean isLast, Object data) {
        boolean isStringData = data instanceof String;
        if(!isStringData && !(data instanceof CalendarTopTabModel)) {
            return null;
        }

        CalendarTopTabItem topTabItem = new CalendarTopTabItem(getContext());
        if(isStringData) {
            topTabItem.setTitle(limitStr((String) data, 6));
        }else {
            CalendarTopTabModel tabModel = (CalendarTopTabModel) data;
            topTabItem.setTitle(limitStr(tabModel.getTabName(), 6));
            topTabItem.setTagWithType(tabModel.getTagName(), tabModel.getTagType());
        }
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if(!isLast) {
            layoutParams.rightMargin = DeviceUtil.getPixelFromDip(20f);
        }
        topTabItem.setLayoutParams(layoutParams);
        return topTabItem;
    }

    /**
     * V2 tabs share the width equally by weight 1 and keep full titles at 15sp bold with a 60dp
     * indicator. The first tab's content aligns to its end and the last tab's to its start. With
     * two tabs the titles sit toward the middle with 30dp on each side of the split, and a single
     * tab counts as last.
     */
    private CalendarTopTabItem getTabV2Item(boolean isLast, Object data) {
        boolean isStringData = data instanceof String;
        if(!isStringData && !(data instanceof CalendarTopTabModel)) {
            return null;
        }

        CalendarTopTabItem topTabItem = new CalendarTopTabItem(getContext());
        if(isStringData) {
            topTabItem.setTitle((String) data);
        }else {
            CalendarTopTabModel tabModel = (CalendarTopTabModel) data;
            topTabItem.setTitle(tabModel.getTabName());
            topTabItem.setTagWithType(tabModel.getTagName(), tabModel.getTagType());
        }
        topTabItem.setTitleSize(15f);
        topTabItem.setTitleBold();
        topTabItem.setIndicatorViewWidth(DeviceUtil.getPixelFromDip(60f));

        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        if(!isLast) {
            layoutParams.rightMargin = DeviceUtil.getPixelFromDip(30f);
            topTabItem.setContentAlign(Gravity.END | Gravity.CENTER_VERTICAL);
        }else {
            layoutParams.leftMargin = DeviceUtil.getPixelFromDip(30f);
            topTabItem.setContentAlign(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        topTabItem.setLayoutParams(layoutParams);

        topTabItem.setPadding(0, DeviceUtil.getPixelFromDip(3f), 0, 0);
        return topTabItem;
    }

    /**
     * Selection is matched by object identity, so only the clicked item shows its indicator and
     * themed title.
     */
    private void refreshIndicator(CalendarTopTabItem selectedItem) {
        for(CalendarTopTabItem tabItem : mTabViews) {
            if(tabItem == selectedItem) {
                tabItem.setSelected(true);
            }else {
                tabItem.setSelected(false);
            }
        }
    }

    public void updateTab(CalendarTopTabModel.CalendarTopTabModelEvent event) {
        // Out-of-range indices are ignored; the index is a position in mTabViews, so any skipped
        // data entries shift it.
        if(event.index >= 0 && event.index < mTabViews.size()) {
            CalendarTopTabItem tabItem = mTabViews.get(event.index);
            if(tabItem != null) {
                tabItem.update(event);
            }
        }
    }

    private void onTabSelected(CalendarTopTabItem selectedItem, int index) {
        // A repeat click on the current tab returns here, before the listener call and the
        // broadcast.
        if(index == mCurrentTabIndex) {
            return;
        }
        if(mOnTabSelectedListener != null) {
            mOnTabSelectedListener.tabSelected(selectedItem, index);
        }

        mCurrentTabIndex = index;

        // 通过事件中心广播当前选中 index
        JSONObject params = new JSONObject();
        // put only fails for a null name or a non-finite number, so with the key "index" the catch
        // is not reached in practice.
        try {
            params.put("index", index);
        }catch (JSONException jsonException) {
            // ignore
        }
        CtripEventCenter.getInstance().sendMessage("OnCalendarTabSelect", params);
    }

    public void showCloseBtn(boolean isShow) {
        mCloseView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * This clears only the views, the tab list and the current index; the listener, style type and
     * theme color stay.
     */
    public void resetView() {
        if(mContainerLl != null) {
            mContainerLl.removeAllViews();
        }
        if(mTabViews != null) {
            mTabViews.clear();
        }
        mCurrentTabIndex = 0;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mOnTabSelectedListener = listener;
    }

    /**
     * The style type applies only to tabs built afterwards by addTabsData.
     */
    public void setStyleType(int tabStyleType) {
        this.styleType = tabStyleType;
    }

    /**
     * The theme color applies only to tabs built afterwards; existing tabs keep their color.
     */
    public void setTabColor(int tabColor) {
        this.mThemeColorInt = tabColor;
    }

    /**
     * tabSelected fires only when the selected index changes, and onCloseClick fires from the
     * close view.
     */
    public interface OnTabSelectedListener {
        void tabSelected(CalendarTopTabItem tabItem, int index);
        void onCloseClick();
    }
}
