/*
 * Registers the React Native view manager that JavaScript uses as "CRNCustomerTabBarItemView". It
 * creates CustomerTabBarItemView instances and passes the position, height and interrupt-select
 * props on to them. It also exports a direct onPress event. The height prop is the only one that
 * changes layout: it converts the value from dp to pixels and pins the view to the bottom of its
 * FrameLayout parent.
 */
package ctrip.android.reactnative.views.tabbar;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.android.reactnative.views.tabbar.utils.DensityUtils;
import ctrip.android.reactnative.views.tabbar.view.CustomerTabBarItemView;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

import javax.annotation.Nonnull;

public class CustomerTabBarItemManager extends ViewGroupManager<CustomerTabBarItemView> {
  public CustomerTabBarItemManager() {
  }

  @Override
  @Nonnull
  protected CustomerTabBarItemView createViewInstance(@Nonnull ThemedReactContext reactContext) {
    LogUtil.d("CRNCustomerTabBarItemView createViewInstance");
    return new CustomerTabBarItemView(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return "CRNCustomerTabBarItemView";
  }

  @ReactProp(name = "pos")
  public void setPos(CustomerTabBarItemView view, Integer pos) {
    LogUtil.d("CRNCustomerTabBarItemView " + pos);
    view.setPos(pos);
  }

  /**
   * 适用于用户设置高度
   */
  @ReactProp(name = "customerHeight")
  public void setCustomerHeight(CustomerTabBarItemView view, Integer customerHeight) {
    LogUtil.d("CRNCustomerTabBarItemView setCustomerHeight" + customerHeight);
    // The cast requires any existing layout params to be FrameLayout params. A view that has no
    // params yet gets new wrap_content ones, so the height below has something to be written into.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
    if (params == null) {
      params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      );
    }
    view.setCustomerHeight(DensityUtils.dp2px(view.getContext(), customerHeight));
    // Bottom gravity keeps the item on the bottom edge of its FrameLayout parent, so a larger
    // customer height makes the item extend upward.
    params.gravity = Gravity.BOTTOM;
    params.height = DensityUtils.dp2px(view.getContext(), customerHeight);
    view.setLayoutParams(params);
  }

  @ReactProp(name="interruptSelect")
  public void setInterruptSelect(CustomerTabBarItemView view, Boolean interrupt) {
    LogUtil.d("CRNCustomerTabBarItemView interruptSelect");
    view.setInterruptSelect(interrupt);
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Declaring onPress as a direct event lets the JavaScript side receive it through a prop named
    // onPress.
    return MapBuilder.<String, Object>builder()
        .put("onPress", MapBuilder.of("registrationName", "onPress"))
        .build();
  }
}
