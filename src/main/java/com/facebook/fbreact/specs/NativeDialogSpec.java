/*
 * Exposes four dialog entry points to JavaScript under NAME. Each takes its options as a
 * ReadableMap and replies through a Callback, since none is marked blocking.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeDialogSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "Dialog";

    public NativeDialogSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * The method name, spelling included, is the key JS calls by, so renaming it breaks callers
     * even though the Java still compiles.
     */
    @ReactMethod
    public abstract void showDialogWithMutilChoice(ReadableMap title, Callback callback);

    @ReactMethod
    public abstract void showDialogWithSingleChoice(ReadableMap title, Callback callback);

    @ReactMethod
    public abstract void showDialogWithText(ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void showDialogWithEdit(ReadableMap params, Callback callback);
}
