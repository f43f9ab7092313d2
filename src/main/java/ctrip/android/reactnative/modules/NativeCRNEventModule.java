/*
 * Connects a native event center with JavaScript under the name "CRNEvent". addEventListener
 * registers a handler on the shared event center, keyed by the React context and the event name.
 * When native code fires that event, the handler converts the JSON payload to a map, adds
 * eventName and sequenceId, and emits it on the single JS channel "crn_inner_event".
 * removeEventListener unregisters with the same context and name. sendEvent pushes a JS map into
 * the event center as JSON and logs an extra dev trace for "doPayOperation".
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeCRNEventSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ReactModule(name = NativeCRNEventModule.NAME)
@SuppressWarnings("unused")
public class NativeCRNEventModule extends NativeCRNEventSpec {
    public static final String NAME = "CRNEvent";
    /**
     * Every listener emits under this one name, so JS must route each payload by its eventName and
     * sequenceId fields.
     */
    private static final String EVENT_NAME = "crn_inner_event";

    public NativeCRNEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void addEventListener(final String eventName, final String sequenceId, final Callback callback) {

        CtripEventCenter.getInstance()
                .register(getReactApplicationContext(), eventName, new CtripEventCenter.OnInvokeResponseCallback() {

                    @Override
                    public void invokeResponseCallback(String functionName, JSONObject result) {
                        WritableNativeMap data;
                        // A null result still produces an event: an empty map that carries only
                        // eventName and sequenceId.
                        if (result == null) {
                            data = new WritableNativeMap();
                        } else {
                            data = ReactNativeJson.convertJsonToMap(result);
                        }
                        // The callback is never invoked and only gates emission, so registering
                        // with a null callback means matching events are dropped.
                        if (data != null && callback != null) {
                            data.putString("eventName", eventName);
                            data.putString("sequenceId", sequenceId);

                            // The context is fetched again at delivery time, and emission is
                            // skipped if it is null.
                            ReactApplicationContext reactApplicationContext = getReactApplicationContext();
                            if (reactApplicationContext != null) {
                                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(EVENT_NAME, data);
                            }
                        }

                    }

                });

    }

    @Override
    public void removeEventListener(String eventName) {
        CtripEventCenter.getInstance().unregister(getReactApplicationContext(), eventName);
    }

    @Override
    public void sendEvent(String eventName, ReadableMap event) {
        // The message is sent before the empty-name check, so that check only guards the trace
        // logging below.
        JSONObject jsonObj = ReactNativeJson.convertMapToJson(event);
        CtripEventCenter.getInstance().sendMessage(eventName, jsonObj);

        if(TextUtils.isEmpty(eventName)){
            return;
        }

        if("doPayOperation".equals(eventName)){

            Map<String, String> traceMap = null;

            // The payload is attached only when it is non-empty. Otherwise the trace is logged
            // with a null map.
            if(jsonObj != null && jsonObj.length() > 0){
                traceMap = new HashMap<>();
                traceMap.put("abnormal_even_value", jsonObj.toString());
            }

            // 填写上报key
            UBTLogUtil.logDevTrace("app_crn_abnormal_even", traceMap);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
