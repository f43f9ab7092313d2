/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
  /**
   * The tag is ignored here; React Native uses it to pick the Fabric or legacy UI manager.
   */
  public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
    UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
    return uiManager == null ? null : uiManager.getEventDispatcher();
  }

  public static ReactContext getReactContext(View view) {
    Context context = view.getContext();
    if (!(context instanceof ReactContext) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return context instanceof ReactContext ? (ReactContext) context : null;
  }

  public static int getSurfaceId(View view) {
    return getSurfaceId(view.getContext());
  }

  public static int getSurfaceId(Context context) {
    return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
  }
}
