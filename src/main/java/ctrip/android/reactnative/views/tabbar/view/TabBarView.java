package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page of the selected tab. Each selection made natively counts one native event and
 * is sent to JS as "onTabSelected" with the position and that count, so JS can tell whether a
 * selected-tab prop is older than the user's tap.
 */
public class TabBarView extends FrameLayout {
    public List<TabFragment> tabFragments = new ArrayList<>();
    public int selectedTab;
    public int nativeEventCount;
    public int mostRecentEventCount;
    public boolean tabsChanged;
    public boolean scrollsToTop;
    private TabNavigationView mNavigationView;

    public TabBarView(Context context) {
        super(context);
    }

    void setNavigationView(TabNavigationView navigationView) {
        mNavigationView = navigationView;
    }

    /** Shows the tab's page; JS hears which tab was selected. */
    public void setCurrentTab(int position, long id) {
        if (position < 0 || position >= tabFragments.size()) {
            return;
        }
        boolean changed = selectedTab != position;
        selectedTab = position;
        showSelected();
        if (mNavigationView != null && mNavigationView.getSelectPosition() != position) {
            mNavigationView.tabSelected(position);
        }
        if (changed) {
            TabFragment fragment = tabFragments.get(position);
            fragment.setStartTime(System.currentTimeMillis());
            nativeEventCount++;
            WritableMap data = Arguments.createMap();
            data.putInt("position", position);
            data.putInt("nativeEventCount", nativeEventCount);
            TabBarEvent.dispatch(getParent() instanceof View ? (View) getParent() : this, "onTabSelected", data);
        }
    }

    private void showSelected() {
        removeAllViews();
        if (selectedTab < 0 || selectedTab >= tabFragments.size()) {
            return;
        }
        View page = tabFragments.get(selectedTab).view;
        if (page != null) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** A tab whose tap is intercepted only tells its tab it was pressed. */
    public void onPressOnly(int position) {
        if (position >= 0 && position < tabFragments.size()) {
            tabFragments.get(position).onPress();
        }
    }

    /** Tapping the selected tab again scrolls its page to the top, when asked to. */
    public void scrollToTop() {
        if (!scrollsToTop || getChildCount() == 0) {
            return;
        }
        View page = getChildAt(0);
        if (page instanceof ScrollView) {
            ((ScrollView) page).smoothScrollTo(0, 0);
        } else {
            page.scrollTo(0, 0);
        }
    }

    /** Hands each tab's title, icons and badge to the bar. */
    public void populateTabs() {
        if (mNavigationView == null) {
            return;
        }
        for (int i = 0; i < tabFragments.size(); i++) {
            TabFragment fragment = tabFragments.get(i);
            if (fragment.tabBarItem != null) {
                mNavigationView.setItem(i, fragment.tabBarItem.toTabItem());
            } else {
                mNavigationView.setItem(i, new CRNTabBar.TabItem());
            }
        }
    }

    public void onAfterUpdateTransaction() {
        if (tabsChanged) {
            tabsChanged = false;
            populateTabs();
            if (mNavigationView != null) {
                mNavigationView.generate();
                mNavigationView.tabSelected(selectedTab);
            }
            showSelected();
        }
    }

    public void removeFragment() {
        removeAllViews();
        tabFragments.clear();
    }
}
