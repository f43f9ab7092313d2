/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.uimanager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the extra data shadow nodes send to their views, by react tag. */
public class UIViewOperationQueue {
  private final Map<Integer, Object> mExtraData = new LinkedHashMap<>();

  public void enqueueUpdateExtraData(int reactTag, Object extraData) {
    mExtraData.put(reactTag, extraData);
  }

  public Object getExtraData(int reactTag) {
    return mExtraData.get(reactTag);
  }
}
