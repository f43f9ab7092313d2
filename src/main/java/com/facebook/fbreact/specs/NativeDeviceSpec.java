/*
 * Declares every operation of the native module JavaScript finds under NAME, leaving each body to
 * a subclass. Several operations come in pairs: an asynchronous form that answers through a
 * Callback, and a Sync form marked isBlockingSynchronousMethod that blocks the JS thread and
 * returns its value directly. The pairs need distinct names because React Native does not accept
 * overloaded @ReactMethod names in one module.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeDeviceSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * Must equal the name the JS side asks for; getName returns it, so changing it breaks the
     * lookup.
     */
    public static final String NAME = "Device";

    public NativeDeviceSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void resetOrientation();

    @ReactMethod
    public abstract void forceLandscape();

    @ReactMethod
    public abstract void logInstalledAppList();

    @ReactMethod
    public abstract void getCurrentWifiInfo(Callback callback);

    /**
     * Runs on the calling JS thread and blocks it until the map is returned.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public abstract WritableMap getCurrentWifiInfoSync();

    @ReactMethod
    public abstract void setStatusBarStyle(String style);

    @ReactMethod
    public abstract void isRemoteNotificationEnabled(Callback callback);

    @ReactMethod(isBlockingSynchronousMethod = true)
    public abstract boolean isRemoteNotificationEnabledSync();

    @ReactMethod
    public abstract void getAppsInstallStatus(ReadableArray appKeys, Callback callback);

    @ReactMethod(isBlockingSynchronousMethod = true)
    public abstract WritableMap getAppsInstallStatusSync(ReadableArray appKeys);

    @ReactMethod(isBlockingSynchronousMethod = true)
    public abstract WritableMap getConstantsV2();
}
