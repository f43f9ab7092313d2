/*
 * Exposes "doBusinessJob" to React Native under the plugin name "Business". It converts the
 * "jsonParam" map to JSON and picks an H5BusinessJob by the numeric businessType: type 1 is built
 * locally, types 2–10 are fetched from business modules over the Bus. It runs the job and returns
 * the job's JSON result to the JS callback as a map. A null param gets no callback at all.
 */
package ctrip.common.crn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.bus.Bus;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

public class CRNBusinessPlugin implements CRNPlugin {

    @CRNPluginMethod("doBusinessJob")
    public void doBusinessJob(Activity activity, final String function, ReadableMap param, final Callback callback) {
        if (param != null) {
            int bizType = param.getInt("businessType");
            String bizCode = param.getString("businessCode");
            ReadableMap jsonMap = param.getMap("jsonParam");
            // jsonParam stays null when "jsonParam" is missing. The switch is then skipped and the
            // failure callback below is sent.
            JSONObject jsonParam = null;
            if (jsonMap != null) {
                jsonParam = ReactNativeJson.convertMapToJson(jsonMap);
            }
            H5BusinessJob job = null;
            if(jsonParam != null) {
                // Types 2–10 come from Bus.callData and may be null when a module supplies no job.
                // Type 1 is always constructed here.
                switch (bizType) {
                    case 1:
                        job = new H5CommonBusinessJob();
                        break;
                    case 2:
                        job = (H5BusinessJob) Bus.callData(null, "hotel/hybridBusinessJob");
                        break;
                    case 3:
                        job = (H5BusinessJob) Bus.callData(null, "flight/hybridBusinessJob");
                        break;
                    case 4:
                        job = (H5BusinessJob) Bus.callData(null, "payment/hybridBusinessJob");
                        break;
                    case 5:
                        job = (H5BusinessJob) Bus.callData(null, "train/hybridBusinessJob");
                        break;
                    case 6:
                        job = (H5BusinessJob) Bus.callData(null, "destination/hybridBusinessJob");
                        break;
                    case 7:
                        job = (H5BusinessJob) Bus.callData(null, "schedule/hybridBusinessJob");
                        break;
                    case 8:
                        job = (H5BusinessJob) Bus.callData(null, "chat/hybridBusinessJob");
                        break;
                    case 9:
                        job = (H5BusinessJob) Bus.callData(null, "tour/hybridBusinessJob");
                        break;
                    case 10:
                        job = (H5BusinessJob) Bus.callData(null, "call/hybridBusinessJob");
                        break;
                    default:
                        // An unsupported type such as 11 fails here with -201. The else-if below
                        // is then false, because jsonParam is non-null and the type is out of
                        // range, so only one failure callback is sent.
                        CRNPluginManager.gotoCallback(callback,
                                CRNPluginManager.buildFailedMap(function, "(-201) businessType不支持"));
                        break;
                }
            }
            if (job != null) {
                job.doBusinessJob(activity, bizCode, jsonParam, new H5BusinessJob.BusinessResultListener() {
                    @Override
                    public void businessResult(H5BusinessJob.eBusinessResultCode businessResultCode, JSONObject jsonObject, String errorMessage) {
                        // The result code and error message are not forwarded. Only the JSON
                        // result is converted and sent together with a success map.
                        WritableNativeMap map = ReactNativeJson.convertJsonToMap(jsonObject);
                        // 回调回去。
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), map);
                    }
                });
            } else if (jsonParam == null || (bizType >= 1 && bizType <= 10)) {
                // Reached when jsonParam is null for any type, or when a type from 2 to 10 got no
                // job from the Bus. Example: businessType 3 with nothing returned from
                // "flight/hybridBusinessJob".
                CRNPluginManager.gotoCallback(callback,
                        CRNPluginManager.buildFailedMap(function, "jsonParam为空或业务模块不可用"));
            }
        }
    }

    @Override
    public String getPluginName() {
        return "Business";
    }
}
