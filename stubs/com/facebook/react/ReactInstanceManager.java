/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

import ctrip.crn.instance.CRNInstanceInfo;

/** The legacy bridge host; only the bridgeless ReactHostImpl creates instances here. */
public class ReactInstanceManager {
  private CRNInstanceInfo mCRNInstanceInfo;
  private ReactContext mCurrentReactContext;

  public CRNInstanceInfo getCRNInstanceInfo() {
    return mCRNInstanceInfo;
  }

  public void setCRNInstanceInfo(CRNInstanceInfo info) {
    mCRNInstanceInfo = info;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }
}
