/*
 * Tries the vendor JSON payload first and falls back to the long-connection extras only when that
 * payload is missing or empty; an intent with neither yields null. Malformed JSON, whether in the
 * payload or in ext, also yields null. toMap copies only ext's top-level keys, so nested objects
 * stay as JSONObject or JSONArray values.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ctrip.android.pushsdkv2.CtripPushMessage;
import ctrip.android.pushsdkv2.PushClient;

/**
 * Reads a push out of an intent: either the JSON payload a vendor click carries under
 * PushClient.PUSH_PARAM_KEY ({"mid","title","body","ext"}) or the PARAM_PUSH_MSG_* extras the
 * long connection broadcasts. The ext JSON becomes the message data.
 */
public class PushUtil {
    public static CtripPushMessage getPushMessage(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            String payload = intent.getStringExtra(PushClient.PUSH_PARAM_KEY);
            // optString gives an empty string for a missing field, so {"mid":"1"} yields an empty
            // title and body. ext may be a JSON object or a JSON string, and toMap accepts both.
            if (!TextUtils.isEmpty(payload)) {
                JSONObject json = new JSONObject(payload);
                return new CtripPushMessage(json.optString("mid"), json.optString("title"),
                        json.optString("body"), toMap(json.opt("ext")));
            }
            // Only the mid extra decides this branch; missing title, body or ext extras stay null
            // here, unlike the empty-string defaults above.
            if (intent.hasExtra("PARAM_PUSH_MSG_MID")) {
                return new CtripPushMessage(intent.getStringExtra("PARAM_PUSH_MSG_MID"),
                        intent.getStringExtra("PARAM_PUSH_MSG_TITLE"), intent.getStringExtra("PARAM_PUSH_MSG_BODY"),
                        toMap(intent.getStringExtra("PARAM_PUSH_MSG_EXT")));
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Returns an empty map, never null, when ext is null, an empty string, or another type such as
     * a number. A non-empty string that is not JSON throws, and getPushMessage turns that into
     * null.
     */
    private static Map<String, Object> toMap(Object ext) throws JSONException {
        Map<String, Object> data = new HashMap<>();
        JSONObject json = ext instanceof JSONObject ? (JSONObject) ext
                : ext instanceof String && !TextUtils.isEmpty((String) ext) ? new JSONObject((String) ext) : null;
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.get(key));
            }
        }
        return data;
    }
}
