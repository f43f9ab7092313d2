/*
 * Declares the abstract native module, registered under the NAME string, with one blocking method.
 * getConstantsV2 takes a request map and returns a result map directly to JavaScript.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeResourceSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Note that this string is the name getName returns and JavaScript must use, and it differs from
   * the class name.
   */
  public static final String NAME = "NativeResource";

  public NativeResourceSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  /**
   * The JavaScript thread waits until the implementation returns the map.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getConstantsV2(ReadableMap componentNamesOrSnapshotId);
}
