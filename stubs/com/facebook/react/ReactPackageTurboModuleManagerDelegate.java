/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Makes the modules of the given packages, by name; a later one overrides only if it may. */
public abstract class ReactPackageTurboModuleManagerDelegate {
  /**
   * Unlike React Native, which creates modules lazily when they are asked for, this stub creates
   * every module and view manager up front in the constructor.
   */
  private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
  private final List<ViewManager> mViewManagers = new ArrayList<>();

  protected ReactPackageTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactApplicationContext)) {
        NativeModule existing = mModules.get(module.getName());
        if (existing == null || module.canOverrideExistingModule()) mModules.put(module.getName(), module);
      }
      mViewManagers.addAll(reactPackage.createViewManagers(reactApplicationContext));
    }
  }

  public NativeModule getModule(String moduleName) {
    return mModules.get(moduleName);
  }

  public List<String> getModuleNames() {
    return new ArrayList<>(mModules.keySet());
  }

  public List<NativeModule> getModules() {
    return new ArrayList<>(mModules.values());
  }

  public List<ViewManager> getViewManagers() {
    return new ArrayList<>(mViewManagers);
  }

  public abstract static class Builder {
    private List<ReactPackage> mPackages;
    private ReactApplicationContext mContext;

    public Builder setPackages(List<ReactPackage> packages) {
      mPackages = new ArrayList<>(packages);
      return this;
    }

    public Builder setReactApplicationContext(ReactApplicationContext context) {
      mContext = context;
      return this;
    }

    protected abstract ReactPackageTurboModuleManagerDelegate build(ReactApplicationContext context, List<ReactPackage> packages);

    /**
     * A missing package list becomes an empty list, and a missing context is passed on as null.
     * React Native's builder instead asserts that both were set.
     */
    public ReactPackageTurboModuleManagerDelegate build() {
      return build(mContext, mPackages == null ? new ArrayList<>() : mPackages);
    }
  }
}
