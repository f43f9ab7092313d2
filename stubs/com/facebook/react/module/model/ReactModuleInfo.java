/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.module.model;

public class ReactModuleInfo {
  private final String mName;
  private final String mClassName;
  private final boolean mCanOverrideExistingModule;
  private final boolean mNeedsEagerInit;
  private final boolean mIsCxxModule;
  private final boolean mIsTurboModule;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
    mName = name;
    mClassName = className;
    mCanOverrideExistingModule = canOverrideExistingModule;
    mNeedsEagerInit = needsEagerInit;
    mIsCxxModule = isCxxModule;
    mIsTurboModule = isTurboModule;
  }

  /** The older form, with the hasConstants flag it no longer uses. */
  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean hasConstants, boolean isCxxModule, boolean isTurboModule) {
    this(name, className, canOverrideExistingModule, needsEagerInit, isCxxModule, isTurboModule);
  }

  public String name() { return mName; }
  public String className() { return mClassName; }
  public boolean canOverrideExistingModule() { return mCanOverrideExistingModule; }
  public boolean needsEagerInit() { return mNeedsEagerInit; }
  public boolean isCxxModule() { return mIsCxxModule; }
  public boolean isTurboModule() { return mIsTurboModule; }
}
