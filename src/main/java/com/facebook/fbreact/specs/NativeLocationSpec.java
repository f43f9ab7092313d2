/*
 * Exposes location calls to JavaScript under NAME. Every method answers through a Callback except
 * getCachedLocationDataSync, which blocks the JS thread and returns the map directly.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLocationSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "Location";

    public NativeLocationSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void locate(ReadableMap config, Callback callback);

    /**
     * Unlike locate, it takes no config map, only the callback.
     */
    @ReactMethod
    public abstract void bdlocate(Callback callback);

    @ReactMethod
    public abstract void showMapPoi(ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void showMapNavigation(ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void getCachedLocationData(Callback callback);

    /**
     * Blocking counterpart of getCachedLocationData; the Sync suffix keeps the names distinct, as
     * React Native requires.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public abstract WritableMap getCachedLocationDataSync();

    /**
     * Asynchronous even for this yes/no answer, so JS must wait on callback.
     */
    @ReactMethod
    public abstract void hasLocationPermission(Callback callback);
}
