/*
 * Manages the "CRNTabBar" view. It sends styling props to tabLayoutWrapView.tabNavigationView, and
 * sends selection and child handling to tabBarView. The tabBarView.tabFragments list is the child
 * list React sees. Each added child becomes a TabFragment, and every add or remove sets
 * tabsChanged. onAfterUpdateTransaction then rebuilds the navigation strip and lets tabBarView act
 * on the change. A selectedTab prop coming from JavaScript is applied only when JavaScript has
 * caught up with the tab selections made natively, which are reported through the exported
 * onTabSelected event.
 */
package ctrip.android.reactnative.views.tabbar;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.views.tabbar.view.CustomerTabBar;
import ctrip.android.reactnative.views.tabbar.view.CustomerTabBarItemView;
import ctrip.android.reactnative.views.tabbar.view.CustomerTabBarLayoutView;
import ctrip.android.reactnative.views.tabbar.view.TabBar;
import ctrip.android.reactnative.views.tabbar.view.TabBarItemView;
import ctrip.android.reactnative.views.tabbar.view.TabFragment;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

public class TabBarManager extends ViewGroupManager<TabBar> {
    @Override
    protected TabBar createViewInstance(ThemedReactContext reactContext) {
        return new TabBar(reactContext);
    }

    @Override
    public String getName() {
        return "CRNTabBar";
    }

    @ReactProp(name = "itemColor", customType = "Color", defaultInt = 0)
    public void setItemColor(TabBar tabBar, int color) {
        LogUtil.d("CRNTabNavigation setBackgroundColor1");
        // The color goes to the navigation strip, while the TabBar itself is made fully
        // transparent (alpha 0). Only the strip shows the item color.
        tabBar.tabLayoutWrapView.tabNavigationView.setBackgroundColor(color);
        tabBar.setBackgroundColor(Color.argb(0,255,255,255));
        LogUtil.d("CRNTabNavigation setBackgroundColor2");
    }

    @ReactProp(name = "backgroundImage")
    public void setBackGroundImage(TabBar tabBar,ReadableMap sourceMap) {
        tabBar.tabLayoutWrapView.tabNavigationView.setIconSource(sourceMap);
    }

    @ReactProp(name = "height")
    public void setHeight(TabBar tabBar, int height) {
        // Converts dp to pixels using the display density and truncates the result. For example,
        // 49 at density 2.75 gives 134.75, which becomes 134.
        int heightPix = (int) (height * tabBar.getContext().getResources().getDisplayMetrics().density);
        tabBar.tabLayoutWrapView.tabNavigationView.setHeight(heightPix);
        LogUtil.d("CRNTabNavigation setHeight");
    }

    @ReactProp(name = "itemHeight")
    public void setItemHeight(TabBar tabBar, int height) {
        // Unlike height, itemHeight is passed on without any density conversion.
        tabBar.tabLayoutWrapView.tabNavigationView.setItemHeight(height);
        LogUtil.d("CRNTabNavigation itemHeight" + height);
    }

    @ReactProp(name = "tabCount")
    public void setTabCount(TabBar tabBar, int count) {
        tabBar.tabLayoutWrapView.tabNavigationView.setCount(count);
        LogUtil.d("CRNTabNavigation setTabCount" + count);
    }

    @ReactProp(name = "bottomPadding")
    public void setBottomPadding(TabBar tabBar, int bottomPadding) {
        tabBar.tabLayoutWrapView.tabNavigationView.setBottomMargin(bottomPadding);
        LogUtil.d("CRNTabNavigation setBottomPadding");
    }


    @ReactProp(name = "topPadding")
    public void setTopPadding(TabBar tabBar, int topPadding) {
        tabBar.tabLayoutWrapView.tabNavigationView.setTopMargin(topPadding);
        LogUtil.d("CRNTabNavigation setTopPadding" + topPadding);
    }

    @ReactProp(name = "selectedTintColor", customType = "Color", defaultInt = Integer.MAX_VALUE)
    public void setSelectedTintColor(TabBar tabBar, int selectedTintColor) {
        LogUtil.d("CRNTabNavigation setSelectedTintColor" + selectedTintColor);
        // Integer.MAX_VALUE marks an unset color, and in that case the navigation view's
        // defaultTextColor is used. The resolved value is stored in the field and then applied.
        // The unselected tint below follows the same pattern.
        tabBar.tabLayoutWrapView.tabNavigationView.selectedTintColor = selectedTintColor != Integer.MAX_VALUE ?
                selectedTintColor : tabBar.tabLayoutWrapView.tabNavigationView.defaultTextColor;
        tabBar.tabLayoutWrapView.tabNavigationView.setSelectedColor(tabBar.tabLayoutWrapView.tabNavigationView.selectedTintColor);
    }

    @ReactProp(name = "unselectedTintColor", customType = "Color", defaultInt = Integer.MAX_VALUE)
    public void setUnselectedTintColor(TabBar tabBar, int unselectedTintColor) {
        LogUtil.d("CRNTabNavigation setUnselectedTintColor" + unselectedTintColor);
        tabBar.tabLayoutWrapView.tabNavigationView.unselectedTintColor = unselectedTintColor != Integer.MAX_VALUE ?
                unselectedTintColor : tabBar.tabLayoutWrapView.tabNavigationView.defaultTextColor;
        tabBar.tabLayoutWrapView.tabNavigationView.setNormalColor(tabBar.tabLayoutWrapView.tabNavigationView.unselectedTintColor);
    }

    @ReactProp(name = "selectedTab")
    public void setSelectedTab(TabBar tabBar,int selectedTab) {
        // A controlled-selection guard. The prop is applied only when the event count JavaScript
        // last acknowledged equals the native event count, and the tab differs from the current
        // one. For example, with 3 native events and JavaScript reporting 2, the difference is 1,
        // so a stale selectedTab sent before JavaScript saw the latest tap is ignored.
        if (tabBar.tabBarView.nativeEventCount - tabBar.tabBarView.mostRecentEventCount == 0
                && tabBar.tabBarView.selectedTab != selectedTab) {
            tabBar.tabBarView.selectedTab = selectedTab;
            // The index is recorded even when that tab has not been added yet. Switching happens
            // only if a fragment already exists at that index.
            if (tabBar.tabBarView.tabFragments.size() > selectedTab) {
                tabBar.tabBarView.setCurrentTab(selectedTab, 0L);
            }
        }
    }

    @ReactProp(name = "mostRecentEventCount")
    public void setMostRecentEventCount(TabBar tabBar, int mostRecentEventCount) {
        tabBar.tabBarView.mostRecentEventCount = mostRecentEventCount;
    }

    @ReactProp(name = "scrollsToTop")
    public void setScrollsToTop(TabBar view,boolean value) {
        view.tabBarView.scrollsToTop = value;
    }

    @Override
    public int getChildCount(TabBar parent) {
        return parent.tabBarView.tabFragments.size();
    }

    @Override
    public View getChildAt(TabBar parent, int index) {
        // React sees the tab's item view as the child, not the TabFragment wrapping it.
        return parent.tabBarView.tabFragments.get(index).tabBarItem;
    }

    @Override
    public void addView(TabBar parent, View child, int index) {
        // Only TabBarItemView and CustomerTabBar children are recorded. A null child, or any other
        // type, adds no fragment.
        if (child == null) {
            return;
        }
        if (child instanceof TabBarItemView) {
            View placeholderView = new View(parent.getContext());
            placeholderView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            placeholderView.setBackgroundColor(Color.TRANSPARENT);
            parent.tabBarView.tabFragments.add(index, new TabFragment((TabBarItemView) child));
            parent.tabBarView.tabsChanged = true;
        } else if (child instanceof CustomerTabBar) {
            CustomerTabBarItemView tabBarItem = null;
            CustomerTabBarLayoutView fragmentView = null;
            CustomerTabBar customerTabBar = (CustomerTabBar) child;
            int count = customerTabBar.getChildCount();
            // A CustomerTabBar is expected to contain a CustomerTabBarItemView child and may also
            // contain a CustomerTabBarLayoutView. If several of one type are present, the last one
            // found wins. Without an item child, tabBarItem stays null and the setPos call below
            // throws.
            for (int i = 0; i < count; i++) {
                View itemView = customerTabBar.getChildAt(i);
                if (itemView instanceof CustomerTabBarLayoutView) {
                    fragmentView = (CustomerTabBarLayoutView) itemView;
                } else if (itemView instanceof CustomerTabBarItemView) {
                    tabBarItem = (CustomerTabBarItemView) itemView;
                }
            }
            // The children are detached from the CustomerTabBar first, because an Android view can
            // have only one parent and the item is re-added to the wrap view next.
            customerTabBar.removeAllViews();
            // The item's position is set to the tab index it is being inserted at.
            tabBarItem.setPos(index);
            parent.tabLayoutWrapView.addCustomerView(tabBarItem, index, false);
            parent.tabBarView.tabFragments.add(index, new TabFragment(tabBarItem, fragmentView));
            parent.tabBarView.tabsChanged = true;
        }
    }

    @Override
    public void removeViewAt(TabBar parent, int index) {
        // Only the fragment list is changed here. tabsChanged makes the next
        // onAfterUpdateTransaction call reconcile the displayed tabs.
        parent.tabBarView.tabFragments.remove(index);
        parent.tabBarView.tabsChanged = true;
    }

    @Override
    protected void onAfterUpdateTransaction(TabBar view) {
        super.onAfterUpdateTransaction(view);

        // The navigation strip is regenerated from this transaction's props before tabBarView
        // processes its fragment changes.
        view.tabLayoutWrapView.tabNavigationView.generate();
        view.tabBarView.onAfterUpdateTransaction();
    }


    @Override
    public void onDropViewInstance(TabBar view) {
        // The fragments are cleared before super releases the view instance.
        view.tabBarView.removeFragment();
        super.onDropViewInstance(view);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Direct event that reports tab selections to JavaScript as onTabSelected.
        return MapBuilder.<String, Object>builder()
                .put(
                        "onTabSelected",
                        MapBuilder.of("registrationName", "onTabSelected"))
                .build();
    }
}
