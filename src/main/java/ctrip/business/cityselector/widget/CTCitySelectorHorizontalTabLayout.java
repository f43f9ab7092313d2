/*
 * Lays out a row of equally wide tabs from a list of titles and keeps exactly one of them marked
 * as selected. A click and setCurrentIndex both run refreshIndicator and then notify the selection
 * listener. setTabItems clears the listener, so the listener must be set after the tabs are built.
 */
package ctrip.business.cityselector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向Tab布局
 *
 */
public class CTCitySelectorHorizontalTabLayout extends LinearLayout {

    public CTCitySelectorHorizontalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    private List<CTCitySelectorHorizontalTabItem> mTabItems = new ArrayList<>();

    /**
     * Each tab gets width 0 and weight 1, so the row is split evenly; for example, three titles on
     * a 900 px row with no padding get 300 px each.
     */
    public void setTabItems(List<String> titles) {
        clear();// 清除View和选中监听器
        int size = titles.size();
        for (int i = 0; i < size; i++) {
            CTCitySelectorHorizontalTabItem tabItem = new CTCitySelectorHorizontalTabItem(getContext());
            tabItem.setTitle(titles.get(i));
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tabItem.setLayoutParams(lp);
            addTabItem(tabItem, i);
        }
    }

    private void addTabItem(final CTCitySelectorHorizontalTabItem view, final int index) {
        // The first tab added starts selected, so a fresh row shows tab 0 as current without
        // notifying the listener.
        if (mTabItems.isEmpty()) {
            view.setIndicatorEnable(true);
        } else {
            view.setIndicatorEnable(false);
        }
        mTabItems.add(view);
        addView(view);
        // The click listener captures the index the tab had when it was added, and that is the
        // position reported to the listener.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIndicator(view);
                onTabSelected(view, index);
            }
        });
    }

    /**
     * Also drops the selection listener, so it has to be registered again after each rebuild.
     */
    public void clear() {
        mTabItems.clear();
        removeAllViews();
        mOnTabSelectedListener = null;
    }

    /**
     * 重置指示器的位置
     *
     * @param index 当前页
     */
    public void setCurrentIndex(int index) {
        // The index must lie between 0 and the tab count minus one, or the list lookup throws
        // IndexOutOfBoundsException; unlike the initial state, this call notifies the listener.
        CTCitySelectorHorizontalTabItem tabItem = mTabItems.get(index);
        refreshIndicator(tabItem);
        onTabSelected(tabItem, index);
    }

    private void refreshIndicator(CTCitySelectorHorizontalTabItem tabItem) {
        for (CTCitySelectorHorizontalTabItem ti : mTabItems) {
            if (ti == tabItem) {
                ti.setIndicatorEnable(true);
            } else {
                ti.setIndicatorEnable(false);
            }
        }
    }

    public interface OnTabSelectedListener {
        void tabSelected(CTCitySelectorHorizontalTabItem tabItem, int position);
    }

    private OnTabSelectedListener mOnTabSelectedListener;

    private void onTabSelected(CTCitySelectorHorizontalTabItem tabItem, int position) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.tabSelected(tabItem, position);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        mOnTabSelectedListener = l;
    }

}
