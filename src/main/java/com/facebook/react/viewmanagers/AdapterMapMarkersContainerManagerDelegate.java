/*
 * Connects a markers-container view manager to the prop dispatch of BaseViewManagerDelegate
 * without adding any props of its own.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * A delegate class for AdapterMapMarkersContainerManagerInterface. This helps simplifies the setting
 * of properties and calling view commands.
 */
public class AdapterMapMarkersContainerManagerDelegate<
        T extends View,
        U extends
            BaseViewManager<T, ? extends LayoutShadowNode> & AdapterMapMarkersContainerManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {

  public AdapterMapMarkersContainerManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    // With only a default branch, every prop name goes straight to the base delegate, and this
    // class adds no receiveCommand override.
    switch (propName) {
      default:
        super.setProperty(view, propName, value);
    }
  }

}
