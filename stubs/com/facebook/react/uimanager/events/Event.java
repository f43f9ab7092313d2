/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager.events;

import android.os.SystemClock;

import com.facebook.react.bridge.WritableMap;

/** A view event; dispatching hands its name and data to JS through RCTEventEmitter. */
public abstract class Event<T extends Event> {
  private int mSurfaceId = -1;
  private int mViewTag;
  private long mTimestampMs;

  protected Event() {}

  protected Event(int viewTag) {
    init(-1, viewTag);
  }

  protected Event(int surfaceId, int viewTag) {
    init(surfaceId, viewTag);
  }

  protected void init(int surfaceId, int viewTag) {
    mSurfaceId = surfaceId;
    mViewTag = viewTag;
    mTimestampMs = SystemClock.uptimeMillis();
  }

  public final int getViewTag() {
    return mViewTag;
  }

  public final int getSurfaceId() {
    return mSurfaceId;
  }

  public final long getTimestampMs() {
    return mTimestampMs;
  }

  public boolean canCoalesce() {
    return true;
  }

  public short getCoalescingKey() {
    return 0;
  }

  public abstract String getEventName();

  protected WritableMap getEventData() {
    return null;
  }

  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), getEventData());
  }

  public void onDispose() {}
}
