/*
 * Declares the abstract native module, named by NAME, for a collection session. start takes an
 * identifier and optional tags, end closes the session, and the trace methods each receive an
 * options map. The four getters are blocking synchronous methods that return their values
 * directly. The other methods are asynchronous and return void.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class NativeReplayCollectModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ReplayCollectModule";

  public NativeReplayCollectModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public @Nonnull String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void end();

  /**
   * The result is a double because the bridge sends numbers as JavaScript doubles. Each call
   * returns a value and advances the sequence, per the contract its name describes.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract double getAndIncreaseSequence();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCustom(String key);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean getIsReplay();

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getNetworkId(ReadableMap params);

  /**
   * tags may be null, so implementations must handle it being absent.
   */
  @ReactMethod
  public abstract void start(String collectionId, @Nullable ReadableMap tags);

  @ReactMethod
  public abstract void traceCustom(ReadableMap options);

  @ReactMethod
  public abstract void traceEvent(ReadableMap options);

  @ReactMethod
  public abstract void traceNetwork(ReadableMap options);
}
