/*
 * Writes through three methods that JavaScript reaches under NAME. They share one shape, a file
 * name plus content, and are fire-and-forget with no callback or return.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLocalLogSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "LocalLog";

    public NativeLocalLogSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * JS gets no result, so a failed write cannot be reported back.
     */
    @ReactMethod
    public abstract void LogInfo(String fileName, String content);

    @ReactMethod
    public abstract void LogError(String fileName, String content);

    @ReactMethod
    public abstract void LogWarning(String fileName, String content);
}
