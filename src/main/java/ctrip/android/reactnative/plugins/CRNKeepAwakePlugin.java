/*
 * Lets JavaScript keep the screen on or allow it to turn off for the hosting activity. It does
 * this by adding or clearing the window's keep-screen-on flag on the UI thread, then reporting
 * success through the callback.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.view.WindowManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class CRNKeepAwakePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "KeepAwake";
    }

    @CRNPluginMethod("activate")
    public void activate(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        // The flag is changed inside a UI-thread runnable because the plugin call can arrive on
        // another thread. The callback fires only when an activity and its window exist, so
        // otherwise JavaScript gets no reply at all.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.getWindow() != null) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    CRNPluginManager.gotoCallback(aCallback, CRNPluginManager.buildSuccessMap(), null);
                }
            }
        });
    }

    @CRNPluginMethod("deactivate")
    public void deactivate(Activity activity, String method, ReadableMap aMap, Callback aCallback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same guard as in activate applies, so deactivating without a window also
                // leaves the callback uncalled.
                if (activity != null && activity.getWindow() != null) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    CRNPluginManager.gotoCallback(aCallback, CRNPluginManager.buildSuccessMap(), null);
                }
            }
        });
    }
}
