/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The context native modules and views run in. With no JS engine, calls on JS modules
 * (getJSModule) are kept in order as {interface name, method name, args...} and can be read
 * with getJSCalls(); native modules are those the host registered.
 */
public class ReactContext extends ContextWrapper {
  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final List<Object[]> mJSCalls = Collections.synchronizedList(new ArrayList<>());
  private WeakReference<Activity> mCurrentActivity;
  private boolean mHasInstance;

  public ReactContext(Context base) {
    super(base);
  }

  /** The host registers its modules here and marks the context as having an instance. */
  public void registerNativeModules(Iterable<? extends NativeModule> modules) {
    synchronized (mNativeModules) {
      for (NativeModule module : modules) {
        NativeModule existing = mNativeModules.get(module.getName());
        if (existing == null || module.canOverrideExistingModule()) {
          mNativeModules.put(module.getName(), module);
        }
      }
    }
    mHasInstance = true;
  }

  public List<NativeModule> getNativeModules() {
    synchronized (mNativeModules) {
      return new ArrayList<>(mNativeModules.values());
    }
  }

  public boolean hasReactInstance() {
    return mHasInstance;
  }

  public boolean hasActiveReactInstance() {
    return mHasInstance;
  }

  public void destroy() {
    synchronized (mNativeModules) {
      for (NativeModule module : mNativeModules.values()) module.invalidate();
      mNativeModules.clear();
    }
    mHasInstance = false;
  }

  @SuppressWarnings("unchecked")
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    synchronized (mNativeModules) {
      for (NativeModule module : mNativeModules.values()) {
        if (nativeModuleInterface.isInstance(module)) return (T) module;
      }
      // When no registered module matches, a UIManagerModule is created and registered on first
      // request. Unlike React Native, where the module comes from the running instance, this never
      // returns null for that class.
      if (nativeModuleInterface == UIManagerModule.class) {
        UIManagerModule uiManager = new UIManagerModule(this);
        mNativeModules.put(uiManager.getName(), uiManager);
        return (T) uiManager;
      }
    }
    return null;
  }

  public NativeModule getNativeModule(String moduleName) {
    synchronized (mNativeModules) {
      return mNativeModules.get(moduleName);
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
              case "hashCode": return System.identityHashCode(proxy);
              case "equals": return proxy == args[0];
              default: return jsInterface.getName();
            }
          }
          List<Object> call = new ArrayList<>();
          call.add(jsInterface.getSimpleName());
          call.add(method.getName());
          if (args != null) call.addAll(Arrays.asList(args));
          mJSCalls.add(call.toArray());
          return null;
        });
  }

  /** The calls made on JS modules so far, oldest first. */
  public List<Object[]> getJSCalls() {
    synchronized (mJSCalls) {
      return new ArrayList<>(mJSCalls);
    }
  }

  public void emitDeviceEvent(String eventName, Object data) {
    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
  }

  public void emitDeviceEvent(String eventName) {
    emitDeviceEvent(eventName, null);
  }

  /**
   * Each call returns a new adapter over this context and never fails. React Native's
   * getCatalystInstance asserts that an instance has been set.
   */
  public CatalystInstance getCatalystInstance() {
    return new CatalystInstance() {
      @Override
      public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return ReactContext.this.getNativeModule(nativeModuleInterface);
      }

      @Override
      public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return ReactContext.this.getJSModule(jsInterface);
      }
    };
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.remove(listener);
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : mLifecycleEventListeners) listener.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) listener.onHostPause();
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) listener.onHostDestroy();
    mCurrentActivity = null;
  }

  public boolean hasCurrentActivity() {
    return getCurrentActivity() != null;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  /**
   * The exception is always rethrown wrapped in a RuntimeException. React Native instead passes it
   * to the JS exception handler while an instance is alive.
   */
  public void handleException(Exception e) {
    throw new RuntimeException(e);
  }

  public boolean isBridgeless() {
    return false;
  }
}
