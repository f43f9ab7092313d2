/*
 * Registers a "Permission" module in which requesting permissions, checking them and opening
 * system settings all reply through the callback with a failure map of code -1 and a
 * not-implemented message. No permission is ever requested or checked.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativePermissionSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;

@ReactModule(name = NativeBasePermissionModule.NAME)
@SuppressWarnings("unused")
public class NativeBasePermissionModule extends NativePermissionSpec {
    public static final String NAME = "Permission";


    public NativeBasePermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void requestPermissions(ReadableMap params, Callback callback) {
        // Params are ignored, and the failure reply is sent immediately on the calling thread.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void checkPermissions(ReadableMap params, Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public void gotoSystemSetting(Callback callback) {
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "This method is not implemented."));
    }

    @Override
    public String getName() {
        return NAME;
    }
}
