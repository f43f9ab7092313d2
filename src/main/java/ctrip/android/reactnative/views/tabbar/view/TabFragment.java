/*
 * Wraps a ready-made tab content view in a Fragment and forwards presses to the item view it was
 * built from. One constructor takes the first child of a customer layout view and detaches it from
 * that layout; another takes the first entry of a TabBarItemView's content list. onCreateView
 * returns that view, or an empty View if there is none. If a start time was set before the
 * fragment resumes, onResume logs the elapsed milliseconds once as a metric.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class TabFragment extends Fragment {

    /**
     * Null when the source had no child or content, or when the no-argument constructor was used.
     */
    public View view;

    public TabBarItemView tabBarItem = null;
    public CustomerTabBarLayoutView customerTabBarLayoutView = null;
    public CustomerTabBarItemView customerTabBarItemView = null;
    /**
     * Epoch millis from System.currentTimeMillis; zero means no measurement is pending.
     */
    private long startTime = 0;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Either item view may be null, because each constructor sets only one of them.
     */
    public void onPress() {
        if (customerTabBarItemView != null) {
            customerTabBarItemView.pressed();
        }

        if (tabBarItem != null) {
            tabBarItem.pressed();
        }
    }

    public TabFragment(CustomerTabBarItemView customerTabBarItemView, CustomerTabBarLayoutView customerTabBarLayoutView) {
        this.customerTabBarItemView = customerTabBarItemView;
        this.customerTabBarLayoutView = customerTabBarLayoutView;
        // Only the first child is kept; removeAllViews detaches it so onCreateView can hand it to
        // a new parent, since an Android view can have only one parent.
        if (this.customerTabBarLayoutView.getChildCount() > 0) {
            view = this.customerTabBarLayoutView.getChildAt(0);
            this.customerTabBarLayoutView.removeAllViews();
        }
    }

    public TabFragment(TabBarItemView tabBarItem) {
        this.tabBarItem = tabBarItem;

        if (tabBarItem.content != null && tabBarItem.content.size() > 0) {
            view = tabBarItem.content.get(0);
        }
    }

    public TabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            return new View(this.getContext());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startTime != 0) {
            long time = System.currentTimeMillis() - startTime;
            // Resetting before logging means a later resume without a new setStartTime logs
            // nothing; for example, start 1000 and resume at 1350 log costTime 350.
            startTime = 0;
            Map<String, Object> map = new HashMap<>();
            map.put("costTime", time);
            UBTLogUtil.logMetric("o_crn_tab_alt_time", 1, map);
        }

    }
}
