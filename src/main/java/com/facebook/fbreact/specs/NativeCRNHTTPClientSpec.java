/*
 * Declares the CRNHTTPClient native module contract. A concrete subclass implements every method.
 * Requests go out through fetch and sendPBRequest, which settle a Promise. Cache reads, the
 * request-header read and the in-flight check are blocking calls that return directly to JS.
 * cancelFetch and removeCache return nothing.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeCRNHTTPClientSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CRNHTTPClient";

  public NativeCRNHTTPClientSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  /**
   * Asynchronous; the subclass must settle the promise, either resolving or rejecting it, exactly
   * once, or the JS await never completes.
   */
  @ReactMethod
  public abstract void fetch(String jsonParam, ReadableMap headers, Promise promise);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getFetchResponse(ReadableMap param);

  /**
   * Identifies the request by resultTaskIdentifier; nothing is returned, so JS gets no
   * confirmation that the cancel took effect.
   */
  @ReactMethod
  public abstract void cancelFetch(String resultTaskIdentifier, ReadableMap blocks);

  /**
   * Promise-based like fetch; uniqueId is passed separately from the params map.
   */
  @ReactMethod
  public abstract void sendPBRequest(String uniqueId, ReadableMap params, ReadableMap muArr, Promise promise);

  /**
   * Blocking read that returns the cached response as a String; getCacheResponse below returns a
   * map for the same kind of param.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract String getCacheResponseString(ReadableMap param);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getCacheResponse(ReadableMap param);

  @ReactMethod
  public abstract void getPBCacheResponse(ReadableMap param, Promise promise);

  /**
   * Blocking boolean check, usable before deciding whether to issue another request.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract boolean isSameRequestOnRoad(ReadableMap param);

  @ReactMethod(isBlockingSynchronousMethod = true)
  public abstract WritableMap getRequestHeader();

  @ReactMethod
  public abstract void removeCache(ReadableMap param);
}
