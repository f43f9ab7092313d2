/*
 * A horizontal tab strip that builds one CTSideToolBoxTabItem per Model title and keeps them in
 * mTabItems in view order. Only one item shows as selected at a time. A tap on an item and
 * setCurrentIndex both go through refreshIndicator to update the looks, then through onTabSelected
 * to notify the listener. setTabItems begins with clear(), which also drops the listener, so
 * setOnTabSelectedListener must be called after setTabItems.
 */
package ctrip.base.ui.sidetoolbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CTSideToolBoxTabLayout extends LinearLayout {
    private OnTabSelectedListener mOnTabSelectedListener;

    /**
     * Parallel to the child views: an item's position here equals the index that clicks report for
     * it.
     */
    private List<CTSideToolBoxTabItem> mTabItems = new ArrayList<>();

    public CTSideToolBoxTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setTabItems(List<Model> tabItemModels) {
        // Because clear() nulls the listener, any listener set before this call is lost.
        clear();
        int count = tabItemModels.size();
        for (int i = 0; i < count; i++) {
            CTSideToolBoxTabItem tabItem = new CTSideToolBoxTabItem(getContext());
            tabItem.setTitle(tabItemModels.get(i).title);
            // Width wraps the title, and height fills the strip.
            tabItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addTabItem(tabItem, i);
        }
    }

    private void addTabItem(final CTSideToolBoxTabItem tabItem, final int index) {
        // The first item added starts selected without notifying the listener.
        if (mTabItems.isEmpty()) {
            // 第一个默认选中
            tabItem.setIndicatorEnable(true);
        } else {
            tabItem.setIndicatorEnable(false);
        }
        mTabItems.add(tabItem);
        addView(tabItem);

        // index is captured per item, so a click reports the position the item had when it was
        // built.
        tabItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIndicator(tabItem);
                onTabSelected(tabItem, index);
            }
        });
    }

    public void clear() {
        mTabItems.clear();
        removeAllViews();
        mOnTabSelectedListener = null;
    }

    /**
     * 设置选中Tab-项
     *
     * @param index 选中项下标
     */
    public void setCurrentIndex(int index) {
        // Throws IndexOutOfBoundsException outside 0 to size-1, which includes any index on an
        // empty strip. Unlike the initial selection, this notifies the listener, even when the
        // item is already selected.
        CTSideToolBoxTabItem tabItem = mTabItems.get(index);
        refreshIndicator(tabItem);
        onTabSelected(tabItem, index);
    }

    /**
     * 刷新Tab-项选中状态
     *
     * @param tabItem 被选中项
     */
    private void refreshIndicator(CTSideToolBoxTabItem tabItem) {
        // Compares by identity, so exactly the passed item ends up selected and all others
        // unselected.
        for (CTSideToolBoxTabItem t : mTabItems) {
            if (t == tabItem) {
                t.setIndicatorEnable(true);
            } else {
                t.setIndicatorEnable(false);
            }
        }
    }

    /**
     * 回调
     *
     * @param tabItem 被点击Tab-项
     * @param index   下标
     */
    private void onTabSelected(CTSideToolBoxTabItem tabItem, int index) {
        // Taps and setCurrentIndex calls that happen while no listener is set only change the
        // looks.
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.tabSelected(tabItem, index);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    public interface OnTabSelectedListener {
        void tabSelected(CTSideToolBoxTabItem tabItem, int index);
    }

    public static class Model {
        public String title;
        public String key;

        public Model(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }
}
