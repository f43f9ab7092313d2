/*
 * Exposes LorbeTecView to React Native under the name "A11yOrderView", which differs from the
 * class name, and maps the orderKey prop onto the view.
 */
package com.lorbetec.views.LorbeTecView;

import com.lorbetec.LorbeTecViewManagerSpec;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

@ReactModule(name = LorbeTecViewManager.NAME)
public class LorbeTecViewManager extends LorbeTecViewManagerSpec<LorbeTecView> {
  public static final String NAME = "A11yOrderView";

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public LorbeTecView createViewInstance(ThemedReactContext context) {
    return new LorbeTecView(context);
  }

  /**
   * React Native calls this when the orderKey prop is set from JavaScript, and the string is
   * handed unchanged to the view.
   */
  @Override
  @ReactProp(name = "orderKey")
  public void setOrderKey(LorbeTecView view, String orderKey) {
    view.setOrderKey(orderKey);
  }
}
