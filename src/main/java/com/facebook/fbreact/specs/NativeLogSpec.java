/*
 * Receives log events from JavaScript under NAME through fourteen one-way methods. None returns
 * anything or takes a callback, so JS never learns whether a log was recorded. Most take a
 * category string as their first argument.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLogSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "Log";

    public NativeLogSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void logPage(String category, ReadableMap params);

    @ReactMethod
    public abstract void logCustomExpose(String category, ReadableMap params);

    @ReactMethod
    public abstract void logCode(String category, ReadableMap params);

    @ReactMethod
    public abstract void logError(String category, String bizCode, String message, ReadableMap extra);

    /**
     * value arrives as a double because JS numbers cross the bridge as doubles; logMonitor has the
     * same form, with a key in place of category.
     */
    @ReactMethod
    public abstract void logMetric(String category, double value, ReadableMap tags);

    @ReactMethod
    public abstract void logOrder(String category, String data, ReadableMap extra);

    @ReactMethod
    public abstract void logDevTrace(String category, ReadableMap tags);

    @ReactMethod
    public abstract void logMarketPagePerformance(String bizType, String bizId, ReadableMap params);

    @ReactMethod
    public abstract void logMonitor(String key, double value, ReadableMap tags);

    @ReactMethod
    public abstract void trackJSLog(String category, ReadableMap monitor);

    /**
     * The only method taking a bare boolean; a primitive parameter cannot receive null from JS.
     */
    @ReactMethod
    public abstract void logPageRenderFinished(boolean primaryContainer);

    @ReactMethod
    public abstract void logTrace(String category, ReadableMap params, String traceId);

    @ReactMethod
    public abstract void wsLog(String content);

    /**
     * Takes its payload as a ReadableArray, unlike the map-based methods.
     */
    @ReactMethod
    public abstract void logPromiseError(String category, ReadableArray args);
}
