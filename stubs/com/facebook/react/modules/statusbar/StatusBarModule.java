/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.modules.statusbar;


public class StatusBarModule extends com.facebook.react.bridge.BaseJavaModule {
  public static final String NAME = "StatusBarManager";
  private boolean mPreRenderStatusBar;

  @Override
  public String getName() {
    return NAME;
  }

  /** Fork member: while pre-rendering, status bar changes are held back. */
  public void setPreRenderStatusBar(boolean preRender) {
    mPreRenderStatusBar = preRender;
  }

  public boolean isPreRenderStatusBar() {
    return mPreRenderStatusBar;
  }
}
