package ctrip.android.reactnative.tools.crnbyte2map;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.WritableMap;

import ctrip.crn.utils.ReactNativeJson;

/** Turns a JSON response body into the map handed to JS; an empty body gives an empty map. */
public class CRNMapParser {
    public static WritableMap parseFromString(String json) {
        if (json == null || json.trim().isEmpty()) {
            return ReactNativeJson.convertJsonToMap((com.alibaba.fastjson.JSONObject) null);
        }
        return ReactNativeJson.convertJsonToMap(JSON.parseObject(json));
    }
}
