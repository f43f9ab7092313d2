/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.EventDispatcherImpl;

public class UIManagerModule extends ReactContextBaseJavaModule {
  public static final String NAME = "UIManager";
  private final EventDispatcher mEventDispatcher;

  public UIManagerModule(ReactContext reactContext) {
    super(reactContext instanceof ReactApplicationContext ? (ReactApplicationContext) reactContext : null);
    mEventDispatcher = new EventDispatcherImpl(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  public EventDispatcher getEventDispatcher() {
    return mEventDispatcher;
  }
}
