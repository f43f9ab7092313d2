/*
 * Builds a JSON body of device, OS and app fields plus the client id, posts it to
 * DEVICE_PROFILE_PATH, and turns the reply into the caller's success or failure callback.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.foundation.config.AppInfoConfig;

/** Sends the device's profile (model, OS, screen, app version) bound to its client id. */
public class DeviceProfileManager {
    public static final String DEVICE_PROFILE_PATH = "12538/uploadDeviceProfile.json";

    public interface OnSendDeviceInfoResult {
        void onSuccess();

        void onFailed();
    }

    public static void uploadDeviceProfile(Context context, String appId, Map<String, String> extension, final OnSendDeviceInfoResult callback) {
        JSONObject body = new JSONObject();
        body.put("appId", appId);
        body.put("clientId", ClientID.getClientID());
        body.put("platform", "Android");
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("deviceModel", Build.MODEL);
        body.put("deviceBrand", Build.BRAND);
        body.put("appVersion", AppInfoConfig.getAppVersionName());
        // Without a context the screen size is left out of the body rather than failing.
        if (context != null) {
            body.put("screenWidth", context.getResources().getDisplayMetrics().widthPixels);
            body.put("screenHeight", context.getResources().getDisplayMetrics().heightPixels);
        }
        if (extension != null) {
            // The extension map is nested as one object under "extension", not merged into the top
            // level.
            body.put("extension", extension);
        }
        CTHTTPRequest<JSONObject> request = CTHTTPRequest.buildHTTPRequestForJson(DEVICE_PROFILE_PATH, body);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<JSONObject> response) {
                // With no callback the reply is dropped.
                if (callback == null) return;
                // fastjson's getIntValue reads a missing resultCode as 0, so only a present
                // non-zero code, or no body at all, counts as failure.
                boolean ok = response.responseBean != null && response.responseBean.getIntValue("resultCode") == 0;
                if (ok) callback.onSuccess();
                else callback.onFailed();
            }

            @Override
            public void onError(CTHTTPError error) {
                // Transport and HTTP errors reach the caller only as onFailed, without the error
                // itself.
                if (callback != null) callback.onFailed();
            }
        });
    }
}
