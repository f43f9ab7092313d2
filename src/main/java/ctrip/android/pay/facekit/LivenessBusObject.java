/*
 * Answers bus calls for the underlying liveness check. Only the asynchronous key
 * "livenessUnderlying/start" does work: it parses the JSON string argument into a LivenessModel,
 * starts LivenessManager, and relays its JSON result to the caller's listener. Every other key,
 * and every synchronous or URL job, returns null or does nothing.
 */
package ctrip.android.pay.facekit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ctrip.android.bus.BusObject;
import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

public class LivenessBusObject extends BusObject {
    public LivenessBusObject(String host) {
        super(host);
    }

    @Override
    public void onBundleCreate() {

    }

    @Override
    public Object doDataJob(Context context, String key, Object... objects) {
        return null;
    }

    @Override
    public void doAsyncDataJob(final Context context, String key, final AsyncCallResultListener asyncCallResultListener, Object... objects) {
        if ("livenessUnderlying/start".equalsIgnoreCase(key)) {
            // Expects at least one argument, the JSON string. A null one is logged as an empty
            // string but is still passed to the parser.
            final String jsonData = (String) objects[0];
            // UBT埋点
            PayLogUtil.payLogDevTrace("o_pay_liveness_start", !TextUtils.isEmpty(jsonData) ? jsonData : "");

            LivenessModel livenessModel = LivenessUtilKt.parseLivenessJson(jsonData);

            // The context must be an Activity for this cast. The result reaches the listener as an
            // empty first argument followed by the JSON text.
            LivenessManager.INSTANCE.startLiveNess((Activity) context, livenessModel, new LivenessManager.StartLiveNessListener() {
                @Override
                public void liveNessDataCallback(JSONObject json) {
                    LogUtil.d("Live", json.toString());
                    asyncCallResultListener.asyncCallResult("", json.toString());
                }
            });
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
