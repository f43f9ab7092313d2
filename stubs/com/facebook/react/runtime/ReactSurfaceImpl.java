/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.runtime;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** A surface showing one JS module of a host in its own view. */
public class ReactSurfaceImpl {
  private final ReactHostImpl mReactHost;
  private final String mModuleName;
  private final Bundle mInitialProps;
  private final FrameLayout mView;
  private boolean mPrerendered;
  private boolean mRunning;
  private boolean mEntryRootView;
  private boolean mAllowStatistic;

  public ReactSurfaceImpl(ReactHostImpl reactHost, Context context, String moduleName, Bundle initialProps) {
    mReactHost = reactHost;
    mModuleName = moduleName;
    mInitialProps = initialProps;
    mView = new FrameLayout(context);
  }

  public String getModuleName() { return mModuleName; }
  public Bundle getInitialProps() { return mInitialProps; }
  public FrameLayout getView() { return mView; }
  public ReactHostImpl getReactHost() { return mReactHost; }
  public boolean isPrerendered() { return mPrerendered; }
  public boolean isRunning() { return mRunning; }
  public boolean isEntryRootView() { return mEntryRootView; }
  public boolean isAllowStatistic() { return mAllowStatistic; }

  public void prerender() {
    mPrerendered = true;
  }

  public void start() {
    mRunning = true;
    mReactHost.attachSurface(this);
  }

  public void stop() {
    mRunning = false;
    mReactHost.detachSurface(this);
  }

  public void markEntryRootView(boolean entryRootView) {
    mEntryRootView = entryRootView;
  }

  public void setAllowStatistic(boolean allowStatistic) {
    mAllowStatistic = allowStatistic;
  }
}
