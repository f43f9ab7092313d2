/*
 * A FrameLayout whose first child is a TabNavigationView created during construction, with item
 * views layered over it. A custom item view is either inserted at a given child index, or sized as
 * an equal-width cell pinned to the bottom and offset by its tab index. The tallest cell so far
 * sets this view's own height, tracked in customerMaxHeight.
 */
package ctrip.android.reactnative.views.tabbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class TabLayoutWrapView extends FrameLayout {

  public TabNavigationView tabNavigationView;
  private Context mContext;
  /**
   * Largest getCustomerHeight seen among the positioned cells; it only grows unless reset through
   * the setter.
   */
  private int customerMaxHeight = 0;

  public int getCustomerMaxHeight() {
    return customerMaxHeight;
  }

  public void setCustomerMaxHeight(int customerMaxHeight) {
    this.customerMaxHeight = customerMaxHeight;
  }

  public TabLayoutWrapView(Context context) {
    this(context, null);
  }

  public TabLayoutWrapView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TabLayoutWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  /**
   * Every constructor chains here, so init runs exactly once per instance.
   */
  public TabLayoutWrapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    tabNavigationView = new TabNavigationView(context);
    addView(tabNavigationView);
  }

  public void addCustomerView(CustomerTabBarItemView customerView, int index,boolean isCustomer) {
    // Items inserted by index get no computed layout params and do not change customerMaxHeight.
    if(isCustomer){
      addView(customerView, index);
    }else{
      // Screen width split evenly by tab count, e.g. 1080 px and 4 tabs give 270 px, so index 2
      // gets a 540 px left margin; the tab count must be non-zero or integer division throws.
      int width = this.mContext.getResources().getDisplayMetrics().widthPixels / tabNavigationView.getCount();

      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, customerView.getCustomerHeight());
      lp.gravity = Gravity.BOTTOM;
      lp.setMargins(index * width, 0, 0, 0);
      addView(customerView, lp);

      if (customerView.getCustomerHeight() > customerMaxHeight) {
        customerMaxHeight = customerView.getCustomerHeight();
        // Existing params are reused if present and are assumed to be FrameLayout params; the
        // height becomes the maximum so taller cells are not clipped.
        LayoutParams tabParams = (LayoutParams) getLayoutParams();
        if (tabParams == null) {
          tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        tabParams.gravity = Gravity.BOTTOM;
        tabParams.height = customerMaxHeight;
        setLayoutParams(tabParams);
      }
    }
  }

}
