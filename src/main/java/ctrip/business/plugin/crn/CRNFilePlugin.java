/*
 * Registers a CRN plugin named "File" whose uploadFiles method hands the string form of its params
 * to CTFileUploadPluginUtil. When the upload util's listener reports a result, the JavaScript
 * callback receives a success map built from the function name, together with the result JSON
 * converted to a React map.
 */
package ctrip.business.plugin.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.business.plugin.util.CTFileUploadPluginUtil;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

public class CRNFilePlugin implements CRNPlugin {

    @CRNPluginMethod("uploadFiles")
    public void uploadFiles(Activity activity, final String function, ReadableMap params, final Callback callback) {
        // Each result the listener delivers is answered with buildSuccessMap, so callers read the
        // outcome from the converted result object.
        CTFileUploadPluginUtil.uploadFiles(params.toString(), new CTFileUploadPluginUtil.OnFileUploadPluginListener() {
            @Override
            public void onResult(JSONObject resultObject) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), ReactNativeJson.convertJsonToMap(resultObject));
            }
        });
    }

    @Override
    public String getPluginName() {
        return "File";
    }
}
