/*
 * Declares four show/hide pairs that JavaScript calls under NAME. All are asynchronous, so JS
 * issues them without waiting for the native side.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeLoadingSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "Loading";

    public NativeLoadingSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void show(ReadableMap params);

    @ReactMethod
    public abstract void hide();

    /**
     * Only this and showIconicLoadingV2 take a Callback, the sole way either can report back to
     * JS.
     */
    @ReactMethod
    public abstract void showMaskLoading(ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void hideMaskLoading();

    /**
     * Takes neither params nor callback, unlike its V2 counterpart.
     */
    @ReactMethod
    public abstract void showIconicLoading();

    @ReactMethod
    public abstract void hideIconicLoading();

    @ReactMethod
    public abstract void showIconicLoadingV2(ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void hideIconicLoadingV2();
}
