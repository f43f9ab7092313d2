/*
 * Hands the UBT agent's current page data to JavaScript, either through a callback or as a
 * synchronous return. Both paths serialize the Map<String, String> to a JSON string with fastjson,
 * parse it back into a JSONObject and convert that with ReactNativeJson into a WritableMap.
 */
package ctrip.android.reactnative.modules;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.facebook.fbreact.specs.NativeUBTSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;

import java.util.Map;

@ReactModule(name = NativeUBTModule.NAME)
public class NativeUBTModule extends NativeUBTSpec {
    public final static String NAME = "UBT";
    public NativeUBTModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void getCurrentPageInfo(Callback callback) {
        Map<String, String> data = UBTMobileAgent.getInstance().getCurrentPage();
        if (data != null) {
            // The string round trip turns the plain Map into the JSONObject type that
            // convertJsonToMap takes.
            String json = JSON.toJSONString(data);
            CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(JSON.parseObject(json)));
        }
    }

    @Override
    public WritableMap getCurrentPageInfoSync() {
        Map<String, String> data = UBTMobileAgent.getInstance().getCurrentPage();
        if (data != null) {
            String json = JSON.toJSONString(data);
            return ReactNativeJson.convertJsonToMap(JSON.parseObject(json));
        }
        // The synchronous variant returns null to JavaScript when the agent has no current page
        // data.
        return null;
    }



}
