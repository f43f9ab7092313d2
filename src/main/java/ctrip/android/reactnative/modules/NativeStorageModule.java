/*
 * Gives JavaScript access to CTStorage's key-value store. Each method converts its options map
 * into a SaveParams through ReactNativeJson, then calls CTStorage. save writes, load reads
 * asynchronously, loadSync reads on the calling thread and remove deletes. getAllKeyValues returns
 * every entry grouped by domain. Options that are null or fail conversion make save and remove do
 * nothing, make load answer with an empty string and make loadSync return null.
 */
package ctrip.android.reactnative.modules;

import com.facebook.fbreact.specs.NativeStorageSpec;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = NativeStorageModule.NAME)
public class NativeStorageModule extends NativeStorageSpec {
    public final static String NAME = "Storage";

    @Override
    public String getName() {
        return NAME;
    }

    public NativeStorageModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public void save(ReadableMap options) {
        if (options == null) {
            return;
        }
        // A null conversion result skips the write silently, and save has no callback to report
        // it.
        SaveParams params = ReactNativeJson.convertToPOJO(options, SaveParams.class);
        if (params != null) {
            try{
                CTStorage.getInstance().set(
                        params.domain,
                        params.key,
                        params.value,
                        params.expires,
                        params.isSecret,
                        params.memoryOnly
                );
            }catch (Exception e){
                // A failed write never reaches JavaScript. It is only counted as one
                // "o_storage_result_exception" metric, carrying the exception message.
                Map<String, Object> extras = new HashMap<>();
                extras.put("message", e.getMessage());
                // Key, and value unless secret, are added to the metric only when they arrived as
                // strings. Any other type is left out rather than coerced.
                if(options.hasKey("key") && options.getType("key") == ReadableType.String){
                    extras.put("key", options.getString("key"));
                }
                // Values flagged isSecret are never copied into the metric, whatever their type.
                if(!params.isSecret && options.hasKey("value") && options.getType("value") == ReadableType.String){
                    extras.put("value", options.getString("value"));
                }
                UBTLogUtil.logMetric("o_storage_result_exception", 1, extras);
            }
        }
    }

    @Override
    public void load(ReadableMap options, final Callback callback) {
        // Both missing options and a failed conversion still report success with "". The caller
        // therefore cannot tell them apart from a stored empty string.
        SaveParams params = options == null ? null : ReactNativeJson.convertToPOJO(options, SaveParams.class);
        if (params == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), "");
            return;
        }
        CTStorage.getInstance().getAsync(params.key, params.domain, null, params.isSecret, new CTStorage.ResultCallback() {
            @Override
            public void onResult(String value) {
                // A null result from storage is also mapped to "", matching the no-params case
                // above.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), value == null ? "" : value);
            }
        });
    }

    @Override
    public WritableMap loadSync(ReadableMap options) {
        // The result stays null unless a value is found, so JavaScript receives null for a missing
        // key. A found value is wrapped under "_crn_value".
        WritableMap result = null;
        if (options != null) {
            SaveParams params = ReactNativeJson.convertToPOJO(options, SaveParams.class);
            if (params != null) {
                // This read runs on the calling thread, unlike load, which uses getAsync and a
                // callback.
                String value = CTStorage.getInstance().get(params.domain, params.key, null, params.isSecret);
                if (value != null) {
                    result = Arguments.createMap();
                    result.putString("_crn_value", value);
                }
            }
        }
        return result;
    }

    @Override
    public void remove(ReadableMap options) {
        if (options == null) {
            return;
        }
        SaveParams params = ReactNativeJson.convertToPOJO(options, SaveParams.class);
        if (params != null) {
            // There is no callback, so callers get no sign of whether the key existed.
            CTStorage.getInstance().remove(params.domain, params.key);
        }
    }

    @Override
    public void getAllKeyValues(ReadableMap options, final Callback callback) {
        SaveParams params = ReactNativeJson.convertToPOJO(options, SaveParams.class);
        // Null options read every domain, as options without a domain do.
        CTStorage.getInstance().getAllKeysAsync(params != null ? params.domain : null, new CTStorage.ResultAllKeysCallback() {
            @Override
            public void onResult(Map<String, Map<String, String>> all) {
                // The callback map nests domain to key to value. Domains whose inner map is null
                // are dropped. For example, {"a":{"k":"v"},"b":null} becomes {"a":{"k":"v"}}.
                WritableNativeMap callbackMap = new WritableNativeMap();
                if (all != null) {
                    for (Map.Entry<String, Map<String, String>> domainObj : all.entrySet()) {
                        if (domainObj.getValue() != null) {
                            WritableNativeMap domainMap = new WritableNativeMap();
                            for (Map.Entry<String, String> item : domainObj.getValue().entrySet()) {
                                domainMap.putString(item.getKey(), item.getValue());
                            }
                            callbackMap.putMap(domainObj.getKey(), domainMap);
                        }
                    }
                }
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), callbackMap);
            }
        });
    }

    /**
     * Filled from the options map by ReactNativeJson, field by field. Fields absent from the map
     * keep their defaults: null strings, false flags and expires of -1.
     */
    @ProguardKeep
    public static class SaveParams {
        public String domain;
        public String key;
        public String value;
        public long expires = -1L;
        public boolean isSecret;
        public boolean memoryOnly;
    }
}
