/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.runtime;

import android.content.Context;

import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ctrip.crn.instance.CRNInstanceInfo;

/**
 * The context of a bridgeless host. The resources of the CRN bundle are the files under the
 * directory of the host's module path, keyed by their path relative to it.
 */
public class BridgelessReactContext extends com.facebook.react.bridge.ReactApplicationContext {
  private final ReactHostImpl mReactHost;

  public BridgelessReactContext(Context context, ReactHostImpl reactHost) {
    super(context);
    mReactHost = reactHost;
  }

  public ReactHostImpl getReactInstance() {
    return mReactHost;
  }

  public CRNInstanceInfo getCRNInstanceInfo() {
    return mReactHost.getCRNInstanceInfo();
  }

  public EventDispatcher getEventDispatcher() {
    return getNativeModule(UIManagerModule.class).getEventDispatcher();
  }

  @Override
  public boolean isBridgeless() {
    return true;
  }

  private File bundleDirectory() {
    String modulePath = mReactHost.getModulePath();
    if (modulePath == null) return null;
    File path = new File(modulePath);
    return path.isDirectory() ? path : path.getParentFile();
  }

  public List<String> getAllResourceKeyFromCRNBundle() {
    File dir = bundleDirectory();
    if (dir == null || !dir.isDirectory()) return null;
    List<String> keys = new ArrayList<>();
    collect(dir, "", keys);
    return keys;
  }

  private static void collect(File dir, String prefix, List<String> keys) {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File file : files) {
      if (file.isDirectory()) collect(file, prefix + file.getName() + "/", keys);
      else keys.add(prefix + file.getName());
    }
  }

  public byte[] getResourceFromCRNBundle(String key) {
    File dir = bundleDirectory();
    if (dir == null) return null;
    File file = new File(dir, key);
    try {
      return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    } catch (IOException e) {
      return null;
    }
  }
}
