/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.instance.CRNInstanceState;
import ctrip.crn.instance.CRNReactContextLoadedListener;

/**
 * A bridgeless host without a JS engine. start() makes its context and the native modules of its
 * packages, then tells its listeners the context is loaded; business scripts "load" when their
 * files are there; globals set for JS are kept.
 */
public class ReactHostImpl {
  private final Context mContext;
  private final ReactHostDelegate mDelegate;
  private final ComponentFactory mComponentFactory;
  private final JSExceptionHandler mExceptionHandler;
  private final List<ReactInstanceEventListener> mInstanceEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, String> mGlobalVariables = new HashMap<>();
  private final List<ReactSurfaceImpl> mAttachedSurfaces = new CopyOnWriteArrayList<>();
  private final List<String> mLoadedScripts = new ArrayList<>();
  private BridgelessReactContext mReactContext;
  private List<ViewManager> mViewManagers = new ArrayList<>();
  private CRNInstanceInfo mCRNInstanceInfo;
  private CRNReactContextLoadedListener mReactContextLoadedListener;
  private String mModulePath;
  private String mBusinessDependencyStr;
  private String mBundleSource;
  private Activity mActivity;
  private boolean mDidPreloadTask;
  private boolean mPreloadTaskDone;

  /**
   * The allowPackagerServerAccess and useDevSupport arguments are ignored here, while React Native
   * uses them to set up its dev support and packager access.
   */
  public ReactHostImpl(Context context, ReactHostDelegate delegate, ComponentFactory componentFactory,
      boolean allowPackagerServerAccess, boolean useDevSupport, JSExceptionHandler exceptionHandler) {
    mContext = context;
    mDelegate = delegate;
    mComponentFactory = componentFactory;
    mExceptionHandler = exceptionHandler;
  }

  /**
   * React Native's start() returns a task and builds the instance on background threads, running
   * the bundle in a JS engine; this stub does it all synchronously on the calling thread, builds
   * only the native modules, and returns at once if a context already exists.
   */
  public synchronized void start() {
    if (mReactContext != null) return;
    BridgelessReactContext reactContext = new BridgelessReactContext(mContext, this);
    try {
      ReactPackageTurboModuleManagerDelegate modules = mDelegate.getTurboModuleManagerDelegateBuilder()
          .setPackages(mDelegate.getReactPackages())
          .setReactApplicationContext(reactContext)
          .build();
      reactContext.registerNativeModules(modules.getModules());
      for (NativeModule module : modules.getModules()) module.initialize();
      mViewManagers = modules.getViewManagers();
      mBundleSource = mDelegate.getJsBundleLoader() == null ? null : mDelegate.getJsBundleLoader().loadScript();
      mReactContext = reactContext;
      if (mActivity != null) reactContext.onHostResume(mActivity);
    } catch (Exception e) {
      if (mCRNInstanceInfo != null) mCRNInstanceInfo.instanceState = CRNInstanceState.Error;
      mDelegate.handleInstanceException(e);
      if (mExceptionHandler != null) mExceptionHandler.handleException(e);
    }
    if (mReactContext != null) {
      for (ReactInstanceEventListener listener : mInstanceEventListeners) {
        listener.onReactContextInitialized(mReactContext);
      }
    }
    if (mReactContextLoadedListener != null) mReactContextLoadedListener.onReactContextLoaded(this);
  }

  public ReactContext getCurrentReactContext() {
    return mReactContext;
  }

  public List<ViewManager> getViewManagers() {
    return new ArrayList<>(mViewManagers);
  }

  public ComponentFactory getComponentFactory() {
    return mComponentFactory;
  }

  public String getBundleSource() {
    return mBundleSource;
  }

  /** The UI manager once the host has started; null before. */
  public UIManagerModule getUIManager() {
    return mReactContext == null ? null : mReactContext.getNativeModule(UIManagerModule.class);
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    mInstanceEventListeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    mInstanceEventListeners.remove(listener);
  }

  public ReactSurfaceImpl createSurface(Context context, String moduleName, Bundle initialProps) {
    return new ReactSurfaceImpl(this, context, moduleName, initialProps);
  }

  public ReactSurfaceImpl createSurface(Context context, String moduleName, Bundle initialProps, boolean fixedPreRender) {
    return createSurface(context, moduleName, initialProps);
  }

  void attachSurface(ReactSurfaceImpl surface) {
    if (!mAttachedSurfaces.contains(surface)) mAttachedSurfaces.add(surface);
  }

  void detachSurface(ReactSurfaceImpl surface) {
    mAttachedSurfaces.remove(surface);
  }

  public boolean isAttachedSurface() {
    return !mAttachedSurfaces.isEmpty();
  }

  public void onHostResume(Activity activity) {
    mActivity = activity;
    if (mReactContext != null) mReactContext.onHostResume(activity);
  }

  public void onHostPause() {
    if (mReactContext != null) mReactContext.onHostPause();
  }

  public void onHostDestroy() {
    if (mReactContext != null) mReactContext.onHostDestroy();
    mActivity = null;
  }

  /**
   * React Native's destroy returns a task and tears the instance down asynchronously; here the
   * reason and exception are ignored, attached surfaces are stopped and the context is destroyed
   * on the calling thread, and since the context is cleared a later start() builds a new one.
   */
  public synchronized void destroy(String reason, Exception ex) {
    for (ReactSurfaceImpl surface : mAttachedSurfaces) surface.stop();
    if (mReactContext != null) mReactContext.destroy();
    mReactContext = null;
    if (mCRNInstanceInfo != null) mCRNInstanceInfo.instanceState = CRNInstanceState.Dirty;
  }

  public CRNInstanceInfo getCRNInstanceInfo() {
    return mCRNInstanceInfo;
  }

  public void setCRNInstanceInfo(CRNInstanceInfo info) {
    mCRNInstanceInfo = info;
  }

  public String getModulePath() {
    return mModulePath;
  }

  public void setModulePath(String modulePath) {
    mModulePath = modulePath;
  }

  public void setReactContextLoadedListener(CRNReactContextLoadedListener listener) {
    mReactContextLoadedListener = listener;
  }

  public void setGlobalVariableJNI(String name, String value) {
    synchronized (mGlobalVariables) {
      mGlobalVariables.put(name, value);
    }
  }

  public String getGlobalVariable(String name) {
    synchronized (mGlobalVariables) {
      return mGlobalVariables.get(name);
    }
  }

  /**
   * Loads a business bundle from its work directory: 0 when loaded, 1 when it was loaded
   * already, -1 when the directory is missing.
   */
  public synchronized int loadBusinessScript(String workPath, String productName, String packageId, boolean isHermes) {
    if (workPath == null || !new File(workPath).exists()) return -1;
    String key = productName + "@" + packageId;
    if (mLoadedScripts.contains(key)) return 1;
    mLoadedScripts.add(key);
    mDidPreloadTask = true;
    mPreloadTaskDone = true;
    return 0;
  }

  public boolean isCombineBundleMode() {
    return false;
  }

  public boolean isDidPreloadTask() {
    return mDidPreloadTask;
  }

  public boolean isPreloadTaskDone() {
    return mPreloadTaskDone;
  }

  public void setupBusinessDependencyStr(String dependencies) {
    mBusinessDependencyStr = dependencies;
  }

  public String getBusinessDependencyStr() {
    return mBusinessDependencyStr;
  }
}
