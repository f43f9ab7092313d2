/*
 * Routes calls from JavaScript into native plugin functions through
 * CRNPluginManager.invokeCallback, which is given a business type and a function name. It offers
 * three modes: asynchronous with a callback, fire-and-forget, and synchronous with a returned map.
 * Each mode passes the current activity and the parameter map along, and the modes differ only in
 * the callback argument and the final boolean flag. The synchronous path also times the plugin
 * call and logs a dev trace, tagged with the owning CRN instance when one can be found. Throwables
 * from the plugin call are caught in each method rather than passed back to the bridge.
 */
package ctrip.android.reactnative.modules;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.fbreact.specs.NativeCRNNativeCallSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.runtime.BridgelessReactContext;
import com.facebook.react.runtime.ReactHostImpl;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;
import ctrip.crn.instance.CRNInstanceInfo;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供native方法执行的方法
 */
@ReactModule(name = NativeCRNNativeCallModule.NAME)
public class NativeCRNNativeCallModule extends NativeCRNNativeCallSpec {
    /**
     * Name under which JavaScript finds this module; both getName and the ReactModule annotation
     * use this constant.
     */
    public static final String NAME = "CRNNativeCall";

    @Override
    public String getName() {
        return NAME;
    }

    public NativeCRNNativeCallModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 供CRN调用native方法，结果通过callback异步返回
     *
     * @param busiType
     * @param functionName
     * @param paramsDict
     * @param callback
     */
    @Override
    public void callNativeWithCallback(String busiType, String functionName, ReadableMap paramsDict, Callback callback) {
        try {
            // The callback is passed to the plugin manager, which decides when to invoke it; the
            // last argument is false here, the same flag that callNativeSync sets to true.
            CRNPluginManager.get().invokeCallback(getCurrentActivity(), busiType, functionName, paramsDict, callback, false);
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the callback is not invoked here; the error message, module and function
            // names go to a dev trace so the failing call can be found.
            Map<String, Object> logMap = new HashMap<>();
            logMap.put("source", "callNativeWithCallback");
            logMap.put("error", e.getMessage());
            logMap.put("moduleName", busiType);
            logMap.put("functionName", functionName);
            UBTLogUtil.logDevTrace("o_crn_callNativeWithCallback_error", logMap);
        }
    }

    /**
     * 供CRN调native方法，不返回执行结果
     *
     * @param busiType
     * @param functionName
     * @param params
     * @return
     */
    @Override
    public WritableMap callNative(String busiType, String functionName, ReadableMap params) {
        try {
            // With a null callback and the flag false, any result the plugin produces is
            // discarded.
            CRNPluginManager.get().invokeCallback(getCurrentActivity(), busiType, functionName, params, null, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // An empty map is returned after both success and failure, so the caller always gets a
        // non-null value.
        return new WritableNativeMap();
    }

    @Override
    public WritableMap callNativeSync(String busiType, String functionName, ReadableMap paramsDict) {
        // The measured cost covers only invokeCallback, because callEnd is read right after it and
        // before the instance lookup and logging below.
        long callStart = System.currentTimeMillis();
        try {
            Object result = CRNPluginManager.get().invokeCallback(getCurrentActivity(), busiType, functionName, paramsDict, null, true);
            long callEnd = System.currentTimeMillis();
            Activity activity = getCurrentActivity();
            ReactHostImpl reactHostImpl = null;
            // The host is read from whichever of the two CRN activity types is in front; any other
            // activity, or none, leaves it null.
            if (activity instanceof CRNBaseActivity) {
                reactHostImpl = ((CRNBaseActivity) activity).getReactInstance();
            } else if (activity instanceof CRNBaseActivityV2) {
                reactHostImpl = ((CRNBaseActivityV2) activity).getReactInstance();
            }

            ReactApplicationContext reactApplicationContext = getReactApplicationContext();
            CRNInstanceInfo crnInstanceInfo = null;
            // Instance info from the activity's host is preferred; otherwise the module's own
            // context is used, but only while it still has a running instance.
            if (reactHostImpl != null && reactHostImpl.getCRNInstanceInfo() != null) {
                crnInstanceInfo = reactHostImpl.getCRNInstanceInfo();
            }else if (reactApplicationContext != null && reactApplicationContext.hasReactInstance()) {
                crnInstanceInfo = ((BridgelessReactContext)reactApplicationContext).getCRNInstanceInfo();
            }
            // Example: a call that took 12 ms logs cost 12 with its module and function names;
            // instanceID, productName and crnurl are added only when instance info was found.
            HashMap<String, Object> perfMap = new HashMap<>();
            perfMap.put("moduleName", busiType);
            perfMap.put("functionName", functionName);
            perfMap.put("cost", (callEnd - callStart));
            if (crnInstanceInfo != null) {
                perfMap.put("instanceID", crnInstanceInfo.instanceID);
                perfMap.put("productName", crnInstanceInfo.inUseProductName);
                perfMap.put("crnurl", crnInstanceInfo.businessURL);
            }
            UBTLogUtil.logDevTrace("o_crn_call_native_sync_trace", perfMap);

            // Only a HashMap result is converted into a JS map; any other result, including null,
            // and any exception thrown above end with the empty map below.
            if (result instanceof HashMap) {
                JSONObject resultMap = (JSONObject) JSON.toJSON(result);//保证安全没有隐式调用setter
                return ReactNativeJson.convertJsonToMap(resultMap);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return new WritableNativeMap();
    }
}
