/*
 * Routes bus calls for the liveness wrapper. On bundle creation it registers a CRNLivenessPlugin
 * with the React Native plugin manager. The synchronous keys attach an H5LivenessPluginV2 to a
 * WebView, return the SDK's supported channels as JSON, or only log deprecated keys. The async key
 * "liveness/start" hands the context, listener and JSON string to startLivenessFromWrap. Unknown
 * keys return null.
 */
package ctrip.android.pay.facekitwrap;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import ctrip.android.bus.BusObject;
import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.foundation.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LivenessWrapBusObject extends BusObject {
    public LivenessWrapBusObject(String host) {
        super(host);
    }

    @Override
    public void onBundleCreate() {
        try {
            // Failures are caught and logged, so a registration error cannot break bundle
            // creation.
            CRNPluginManager.get().registFunctions(Arrays.asList(new CRNPlugin[]{new CRNLivenessPlugin()}));
        } catch (Throwable t) {
            LogUtil.e("Failed to registFunctions Liveness plugin." + t.getMessage());
        }
    }

    @Override
    public Object doDataJob(Context context, String key, Object... objects) {

        if ("liveness/initLivenessPlugin".equalsIgnoreCase(key)) {
            return null;
        } else if ("liveness/H5LivenessPlugin".equalsIgnoreCase(key)) {
            // This branch has no return of its own and falls through to the final null.
            PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "liveness/H5LivenessPlugin", null, 2);
        } else if ("liveness/H5Start".equalsIgnoreCase(key)) {
            PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "liveness/H5Start", null, 2);
            return null;
        } else if ("liveness/H5LivenessPluginV2".equalsIgnoreCase(key)) {
            // Needs exactly two non-null arguments with the WebView first; any other shape returns
            // null.
            if (objects != null && objects.length == 2) {

                if (objects[0] != null && objects[1] != null) {
                    try {
                        WebView webView = (WebView) objects[0];
                        H5LivenessPluginV2 plugin = new H5LivenessPluginV2();
                        // The plugin is exposed to page JavaScript under its own tag name, and it
                        // is also returned so the caller can keep it.
                        webView.addJavascriptInterface(plugin, plugin.getTAG());
                        return plugin;
                    } catch (Exception e) {
                        LogUtil.e("Failed to init Liveness plugin." + e.getMessage());
                        return null;
                    }
                }
            }
            return null;
        } else if ("liveness/getSdkSupportChannels".equalsIgnoreCase(key)) {
            List<String> supportPaymentChannels = Utils.getSdkSupportChannels();

            HashMap<Object, Object> map = new HashMap<>();
            // The answer is a JSON object whose single key holds the channel list, for example
            // {"sdkSupportChannels":[...]}.
            map.put("sdkSupportChannels", supportPaymentChannels);

            String res = JSON.toJSONString(map);
            return res;
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(final Context context, String key, final AsyncCallResultListener agnetListener, Object... object) {
        if ("liveness/start".equalsIgnoreCase(key)) {
            LivenessWrapHelperKt.startLivenessFromWrap(context, agnetListener, (String) object[0]);
        }
    }

    @Override
    public Object doURLJob(Context context, String key) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String key, AsyncCallResultListener agnetListener) {

    }
}
