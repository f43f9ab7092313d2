/*
 * Exposes push-server connection control to React Native under the plugin name "ServerPush": one
 * call asks the client to connect if needed, the other reports whether it is connected.
 */
package ctrip.common.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.serverpush.PushServerClient;

public class CRNServerPushPlugin implements CRNPlugin {

    @CRNPluginMethod("checkConnection")
    public void checkConnection(Activity activity, String function, ReadableMap param, final Callback callback) {
        // No callback is invoked, so JS gets no reply from this call.
        PushServerClient.getInstance().connectIfNeed();
    }

    @CRNPluginMethod("getConnectionStatus")
    public void getConnectionStatus(Activity activity, String function, ReadableMap param, final Callback callback) {
        boolean isConnected = PushServerClient.getInstance().isConnected();
        WritableNativeMap result = new WritableNativeMap();
        // The reply is a success map plus a map holding the boolean isConnected.
        result.putBoolean("isConnected", isConnected);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), result);
    }

    @Override
    public String getPluginName() {
        return "ServerPush";
    }
}
