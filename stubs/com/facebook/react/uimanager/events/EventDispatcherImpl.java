/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

/** Dispatches each event at once to the context's RCTEventEmitter JS module. */
public class EventDispatcherImpl implements EventDispatcher {
  private final ReactContext mReactContext;

  public EventDispatcherImpl(ReactContext reactContext) {
    mReactContext = reactContext;
  }

  @Override
  public void dispatchEvent(Event event) {
    event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
    event.onDispose();
  }

  @Override
  public void dispatchAllEvents() {}
}
