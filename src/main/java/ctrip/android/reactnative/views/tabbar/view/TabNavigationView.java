/*
 * A CRNTabBar that links tab selection to a TabBarView found among its grandparent's children. Its
 * select listener scrolls to top when the user taps the tab that is already selected, and
 * otherwise switches TabBarView's current tab. It also lets a tab block selection so that the tab
 * only receives a press. The autoSelected flag is raised around programmatic setSelectTab calls so
 * the listener can tell them apart from user taps. On attach, it copies the selected tab from
 * TabBarView and asks TabBarView to populate its tabs.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.i18nmanager.I18nUtil;

import ctrip.android.reactnative.views.tabbar.utils.IconResolver;

public class TabNavigationView extends CRNTabBar {

  public TabNavigationView(Context context) {
    super(context);
    final Context ctx = context;
    // The layout direction follows React Native's RTL setting for this context.
    ViewCompat.setLayoutDirection(this, I18nUtil.getInstance().isRTL(ctx) ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
    // All three colours start at the same value; only the selected and unselected copies can
    // change later.
    defaultTextColor = 0x22222222;
    unselectedTintColor = defaultTextColor;
    selectedTintColor = defaultTextColor;
    setTabListener(new OnTabSelectListener() {
      @Override
      public void onTabSelect(int tabPosition, long id) {
        TabBarView tabbar = getTabBar();
        // While autoSelected is true, the scroll-to-top branch is skipped, so programmatic
        // reselection never scrolls.
        if (!autoSelected && (tabbar != null && tabbar.selectedTab == tabPosition)) {
          tabbar.scrollToTop();
        }
        if ((tabbar != null && tabbar.selectedTab != tabPosition)) {
          tabbar.setCurrentTab(tabPosition, id);
        }
      }

      @Override
      public boolean onInterruptSelect(int position) {

        TabBarView tabbar = getTabBar();
        boolean userCustomer = false;
        // The size check keeps positions beyond the fragment list from being looked up; such
        // positions can only be interrupted by this bar's own isInterruptSelect.
        if (tabbar.tabFragments != null && tabbar.tabFragments.size() > position) {
          CustomerTabBarItemView itemView = tabbar.tabFragments.get(position).customerTabBarItemView;
          if(itemView!=null){
            userCustomer = itemView.isInterruptSelect();
          }
        }

        // When interrupted, only onPressOnly runs on TabBarView and true is returned to the
        // caller.
        if (TabNavigationView.this.isInterruptSelect(position) || userCustomer) {
          tabbar.onPressOnly(position);
          return true;
        }
        return false;
      }
    });
  }

  /**
   * The resolved drawable becomes the background of the whole bar.
   */
  private final IconResolver.IconResolverListener tabIconResolverListener = new IconResolver.IconResolverListener() {
    @Override
    public void setDrawable(Drawable drawable) {
      TabNavigationView.this.setBackground(drawable);
    }
  };

  public void setIconSource(ReadableMap iconSource) {
    IconResolver.setIconSource(iconSource, tabIconResolverListener, getContext());
  }

  /**
   * height is the full bar height; the item row gets getItemHeight and a top margin that pushes it
   * to the bottom, e.g. 56 minus 49 gives a margin of 7. Existing FrameLayout params are required.
   */
  public void setHeight(int height) {
    this.height = height;
    FrameLayout.LayoutParams tabNavigationViewLayoutParams = (FrameLayout.LayoutParams) TabNavigationView.this.getLayoutParams();
    tabNavigationViewLayoutParams.height = TabNavigationView.this.getItemHeight();
    tabNavigationViewLayoutParams.setMargins(0, TabNavigationView.this.height - TabNavigationView.this.getItemHeight(), 0, 0);
    TabNavigationView.this.setLayoutParams(tabNavigationViewLayoutParams);
  }

  public int height = 56;
  public final int defaultTextColor;
  public int unselectedTintColor;
  public int selectedTintColor;
  public boolean autoSelected = false;


  /**
   * Reapplies the current position with autoSelected raised.
   */
  void setTitles() {
    int position = getSelectPosition();
    autoSelected = true;
    setSelectTab(position);
    autoSelected = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    onAttach();
  }

  void onAttach() {
    TabBarView tabbar = getTabBar();
    if (tabbar != null) {
      autoSelected = true;
      setSelectTab(tabbar.selectedTab);
      autoSelected = false;
      tabbar.populateTabs();
    }
  }

  private TabBarView getTabBar() {
    // The TabBarView is expected to be a sibling of this view's parent, such as TabLayoutWrapView;
    // the first match is returned, otherwise null.
    for (int i = 0; getParent().getParent() != null && i < ((ViewGroup) getParent().getParent()).getChildCount(); i++) {
      View child = ((ViewGroup) getParent().getParent()).getChildAt(i);
      if (child instanceof TabBarView) {
        return (TabBarView) child;
      }
    }
    return null;
  }

  void tabSelected(int position) {
    autoSelected = true;
    setSelectTab(position);
    autoSelected = false;
  }
}
