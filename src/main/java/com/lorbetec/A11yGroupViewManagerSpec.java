package com.lorbetec;

import android.view.ViewGroup;

import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Base of the "A11yGroupView" manager: a container whose children screen readers read as one.
 */
public abstract class A11yGroupViewManagerSpec<T extends ViewGroup> extends ViewGroupManager<T> {
  @Override
  protected void onAfterUpdateTransaction(T view) {
    super.onAfterUpdateTransaction(view);
    view.setFocusable(true);
    view.setImportantForAccessibility(ViewGroup.IMPORTANT_FOR_ACCESSIBILITY_YES);
  }
}
