/*
 * Exposes A/B experiment lookups to JavaScript under the module name "ABTest", in callback and
 * synchronous forms, for one experiment code or for a batch. Each entry point turns its bridge
 * arguments into plain Java maps and passes them to getABTestDetails. That method asks the shared
 * A/B testing manager singleton for a result model and copies the model's fields into a fresh
 * WritableMap. The callback forms send that same map after a success map, so async and sync
 * callers see the same payload. A separate manual entry records an exposure for an experiment and
 * returns no data.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeABTestSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = NativeABTestModule.NAME)
@SuppressWarnings("unused")
public class NativeABTestModule extends NativeABTestSpec {
    public static final String NAME = "ABTest";

    public NativeABTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void getABTestingInfo(String expCode, ReadableMap params, Callback callback) {
        // A null params stays null rather than becoming an empty map, so getABTestDetails sees no
        // statistics meta and leaves result logging on.
        HashMap<String, Object> ret = params != null ? params.toHashMap() : null;
        WritableMap results = getABTestDetails(expCode, ret);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), results);
    }

    @Override
    public WritableMap getABTestingInfoSync(String expCode, ReadableMap params) {
        HashMap<String, Object> ret = params != null ? params.toHashMap() : null;
        return getABTestDetails(expCode, ret);
    }

    /**
     * The returned map always carries ExpCode. The other keys appear only when the code is
     * non-empty and the manager returns a model, so callers must handle a map that holds ExpCode
     * alone.
     */
    private WritableMap getABTestDetails(String expCode, Map<String, Object> statisticsMeta) {
        WritableMap results = new WritableNativeMap();
        results.putString("ExpCode", expCode);
        if (TextUtils.isEmpty(expCode)) {
            return results;
        }

        boolean needLogVariationInfo = true;
        // String.valueOf turns a missing key into "null", which keeps logging on. A String "1" or
        // an Integer 1 turns logging off, but a Double 1.0 becomes "1.0" and does not.
        if (statisticsMeta != null && "1".equals(String.valueOf(statisticsMeta.get("disableLogABTestResult")))) {
            needLogVariationInfo = false;
        }

        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(expCode, statisticsMeta, needLogVariationInfo);
        if (model != null) {
            results.putString("BeginTime", model.beginTime);
            results.putString("EndTime", model.endTime);
            results.putString("ExpVersion", model.expVersion);
            results.putString("ExpDefaultVersion", model.expDefaultVersion);
            results.putBoolean("State", model.state);
            // A failed Attrs conversion is swallowed, so malformed attrs JSON only drops the Attrs
            // key and ExpResult below is still written.
            try {
                results.putMap("Attrs", ReactNativeJson.convertJsonToMap(model.attrs));
            } catch (Exception ignore) { }
            results.putString("ExpResult", model.expResult);
        }
        return results;
    }

    @Override
    public void getMultiABTestingInfo(ReadableArray params, Callback callback) {
        WritableMap results = getMultiABTestDetail(params);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), results);
    }

    @Override
    public WritableMap getMultiABTestingInfoSync(ReadableArray params) {
        return getMultiABTestDetail(params);
    }

    private WritableMap getMultiABTestDetail(ReadableArray params) {
        WritableMap results = new WritableNativeMap();
        // An empty or null array gives an empty map. Entries that fail conversion or lack an
        // expCode are skipped. A repeated expCode overwrites the earlier entry, so the last
        // occurrence wins.
        if (params != null && params.size() > 0) {
            ABTestParams map = null;
            for (int i = 0; i < params.size(); i++) {
                // Converting to ABTestParams gives statisticsMeta as a Java Map that can go
                // straight to getABTestDetails.
                map = ReactNativeJson.convertToPOJO(params.getMap(i), ABTestParams.class);
                if (map != null && !TextUtils.isEmpty(map.expCode)) {
                    results.putMap(map.expCode, getABTestDetails(map.expCode, map.statisticsMeta));
                }
            }
        }
        return results;
    }

    @Override
    public void doManualABTestExpr(String expCode, String statisticsMeta, Callback callback) {
        if (TextUtils.isEmpty(expCode)) {
            return;
        }
        // Logs the exposure with the raw statisticsMeta string, then reports success with a null
        // payload. An empty expCode returns before either step.
        CtripABTestingManager.getInstance().logCustomerABTestInfo(expCode, statisticsMeta, null);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), null);
    }

    @ProguardKeep
    public static class ABTestParams {
        /**
         * Field names line up with the keys read from each entry of the batch array.
         */
        public String expCode;
        public Map<String, Object> statisticsMeta;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
