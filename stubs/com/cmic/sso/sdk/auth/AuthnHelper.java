/*
 * Stand-in for the China Mobile one-click login SDK (com.cmic.sso.sdk), a carrier sign-in service
 * that needs a SIM card and the carrier's servers. Here no carrier can be reached: every request
 * answers at once that one-click login is unavailable, with no phone number and no token, and the
 * network type reports no carrier.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(unavailable());
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(unavailable());
    }

    public JSONObject getNetworkType(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("operatortype", "0");
            json.put("networktype", "0");
        } catch (JSONException ignored) {
        }
        return json;
    }

    private static JSONObject unavailable() {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", "-2");
            json.put("desc", "one-click login unavailable");
        } catch (JSONException ignored) {
        }
        return json;
    }
}
