/*
 * Registers the view type named "A11yGroupView" with React Native and creates each instance as a
 * plain ReactViewGroup; this class declares no props of its own.
 */
package com.lorbetec.views.A11yGroupView;

import android.view.ViewGroup;

import com.lorbetec.A11yGroupViewManagerSpec;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;

public class A11yGroupViewManager extends A11yGroupViewManagerSpec<ViewGroup> {

  public static final String REACT_CLASS = "A11yGroupView";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected ReactViewGroup createViewInstance(ThemedReactContext reactContext) {
    return new ReactViewGroup(reactContext);
  }
}
