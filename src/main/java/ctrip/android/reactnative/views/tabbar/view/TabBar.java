/*
 * Stacks the page area above the bottom navigation wrapper. The page area takes weight 1, so it
 * fills the height the wrapped bar leaves. The page area is linked to the wrapper's navigation
 * view so that selecting a page can also move the bar's selection.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.widget.LinearLayout;

/** A tab page: the selected tab's page above the bar of tabs. */
public class TabBar extends LinearLayout {
    public final TabBarView tabBarView;
    public final TabLayoutWrapView tabLayoutWrapView;

    public TabBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabBarView = new TabBarView(context);
        tabLayoutWrapView = new TabLayoutWrapView(context);
        tabBarView.setNavigationView(tabLayoutWrapView.tabNavigationView);
        addView(tabBarView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(tabLayoutWrapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
