/*
 * Answers React Native calls to the "ServerPush" module. checkConnection has an empty body and
 * getConnectionStatusSync returns null, so getConnectionStatus reports success with a null status
 * as its data.
 */
package ctrip.common.crn.model;

import com.facebook.fbreact.specs.NativeServerPushSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;

/**
 * 服务端推送模块
 */
@ReactModule(name = NativeServerPushModule.NAME)
public class NativeServerPushModule extends NativeServerPushSpec {
    public static final String NAME = "ServerPush";

    public NativeServerPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void checkConnection() {
    }

    @Override
    public void getConnectionStatus(Callback callback) {
        // Reuses the synchronous getter so both entry points report the same status, passed as
        // result data next to the success map.
        CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildSuccessMap(),getConnectionStatusSync());
    }

    @Override
    public WritableMap getConnectionStatusSync() {
        return null;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
