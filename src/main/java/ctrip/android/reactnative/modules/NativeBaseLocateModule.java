/*
 * Registers a "Location" module in which every callback method replies with a failure map of code
 * -1 and a not-implemented message, so JavaScript callers get an error instead of silence. The one
 * synchronous method, getCachedLocationDataSync, returns an empty map instead of a failure. The
 * module holds no state and calls no location service.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeLocationSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;

@ReactModule(name = NativeBaseLocateModule.NAME)
@SuppressWarnings("unused")
public class NativeBaseLocateModule extends NativeLocationSpec {
    public static final String NAME = "Location";

    public NativeBaseLocateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void locate(ReadableMap params, Callback callback) {
        // Params are ignored. The failure reply goes out at once on the calling thread, and JS can
        // check code -1 to detect that the feature is missing.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void showMapNavigation(ReadableMap params, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void showMapPoi(ReadableMap params, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void getCachedLocationData(Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public WritableMap getCachedLocationDataSync() {
        // Returns an empty map rather than an error code, so sync callers must test for absent
        // keys.
        return new WritableNativeMap();
    }

    @Override
    public void bdlocate(Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void hasLocationPermission(Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public String getName() {
        return NAME;
    }
}
