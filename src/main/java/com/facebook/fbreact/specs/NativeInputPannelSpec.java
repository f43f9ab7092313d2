/*
 * Pairs, under NAME, a show call that answers JavaScript through a Callback with a release call
 * that returns nothing.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeInputPannelSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "InputPannel";

    public NativeInputPannelSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * One-way: JS gets no confirmation, so it cannot tell when the release has happened.
     */
    @ReactMethod
    public abstract void releaseInputPannel(ReadableMap type);

    @ReactMethod
    public abstract void showInputPannel(ReadableMap params, Callback callback);
}
