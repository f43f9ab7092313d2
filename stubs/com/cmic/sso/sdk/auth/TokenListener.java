/*
 * Stand-in for the China Mobile one-click login SDK (com.cmic.sso.sdk), a carrier sign-in service
 * that needs a SIM card and the carrier's servers. The listener gets the SDK's answer as JSON.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
