/*
 * Sends a heartbeat report. Unless force is set, sendHeartBeat skips the send when crash sending
 * is blocked or when CrashUtils reports another process of the same package; otherwise it moves to
 * a background thread. There sendHeartBeartInner builds a JSON payload of device info, the current
 * time and the app id, optionally encodes it, and wraps it under "key". It then defers the POST to
 * NetworkWrapper.doUntilNetworkAvailable. Results are logged and passed on to the given callback,
 * and the endpoint is a static field shared by every instance.
 */
package ctrip.android.crash.delivery;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.crash.CrashContextProvider;
import ctrip.android.crash.collectors.DeviceInfoCollector;
import ctrip.android.crash.utils.CrashUtils;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.utils.NetworkWrapper;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class HeartBeatSender {
    /**
     * Static and mutable, so setHeartBeatUrl redirects every sender for each request built after
     * the call.
     */
    private static String HEART_BEAT_URL = "https://heartbeat.example/restapi/soa2/11600/heartBeat.json";

    private String appId;

    public HeartBeatSender(String appId) {
        this.appId = appId;
    }

    @SuppressWarnings("unchecked")
    public void sendHeartBeat(final boolean force, final CrashContextProvider crashContextProvider) {
        if (!force && (CrashUtils.isBlockCrashSender() || CrashUtils.isSamePackageProcessExist(FoundationContextHolder.getContext()))) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                CTHTTPCallback<JSONObject> callback = new CTHTTPCallback<JSONObject>() {

                    @Override
                    public void onResponse(CTHTTPResponse<JSONObject> cthttpResponse) {

                    }

                    @Override
                    public void onError(CTHTTPError cthttpError) {

                    }
                };
                sendHeartBeartInner(callback, crashContextProvider);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendHeartBeartInner(final CTHTTPCallback<JSONObject> callbackV2, CrashContextProvider contextProvider) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceInfo", DeviceInfoCollector.collector(FoundationContextHolder.getContext(), contextProvider));
        jsonObject.put("timestamp", System.currentTimeMillis());
        jsonObject.put("appId", appId);

        String dataStr = jsonObject.toString();
        // When encoding is on, the JSON bytes go through EncodeUtil and then Base64 without line
        // breaks; if Encode returns null, the plain JSON string is sent instead.
        if (contextProvider.encodeHeartBeat()) {
            byte[] data = EncodeUtil.Encode(dataStr.getBytes());
            if (data != null) {
                dataStr = Base64.encodeToString(data , Base64.NO_WRAP);
            }
        }

        final JSONObject logObject = new JSONObject();
        // The server always receives the payload under "key", whether or not it was encoded.
        logObject.put("key", dataStr);

        LogUtil.d(CrashUtils.CRASH_TAG,"start sendHeartBeat");
        // The request is built inside a Runnable handed to doUntilNetworkAvailable, so
        // NetworkWrapper decides when it runs; the numeric arguments are passed through as given.
        NetworkWrapper.INSTANCE.doUntilNetworkAvailable(new Runnable() {
            @Override
            public void run() {
                // Uses a 20-second timeout with retries left on, runs callbacks off the main
                // thread, and doesn't set cookies automatically.
                CTHTTPClient.getInstance().sendRequest(
                        CTHTTPRequest.buildHTTPRequestForJson(HEART_BEAT_URL, logObject)
                                .timeout(20 * 1000)
                                .disableRetry(false)
                                .setCallbackToMainThread(false)
                                .setSkipAutoSetCookie(true)
                                .disableSOTPProxy(true),
                        new CTHTTPCallback<JSONObject>() {
                            @Override
                            public void onResponse(CTHTTPResponse<JSONObject> cthttpResponse) {
                                LogUtil.d(CrashUtils.CRASH_TAG,"heartbeat request success: " + cthttpResponse.toString());
                                // callbackV2 is checked for null, so this method can be called
                                // without a listener and the outcome is only logged.
                                if (callbackV2 != null)
                                    callbackV2.onResponse(cthttpResponse);
                            }

                            @Override
                            public void onError(CTHTTPError cthttpError) {
                                LogUtil.d(CrashUtils.CRASH_TAG,"heartbeat request fail: " + cthttpError.exception.getMessage());
                                if (callbackV2 != null)
                                    callbackV2.onError(cthttpError);
                            }
                        });
            }
        }, 10, 3000, false);

    }

    /**
     * Replaces the shared endpoint for all instances.
     */
    public static void setHeartBeatUrl(String url) {
        HEART_BEAT_URL = url;
    }
}
