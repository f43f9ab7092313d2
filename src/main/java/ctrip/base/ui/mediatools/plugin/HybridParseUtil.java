/*
 * Converts between JSON text, fastjson-bound objects and org.json JSONObject values. Every helper
 * catches its parse failure and returns null instead of throwing, so callers have to null-check
 * each result.
 */
package ctrip.base.ui.mediatools.plugin;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridParseUtil {

    static <T> T parseObjectFromJsonString(String jsonString, Class<T> targetClass) {
        try {
            return JSON.parseObject(jsonString, targetClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Failures here are swallowed without printing a stack trace, unlike the single-object parse
     * above.
     */
    static <T> List<T> parseArrayFromJsonString(String jsonString, Class<T> targetClass) {
        try {
            return JSON.parseArray(jsonString, targetClass);
        } catch (Exception exp) {
            return null;
        }
    }

    static JSONObject getJSONObjectFromObj(Object obj) {
        try {
            // Serialises the object with fastjson first and then reparses that text into org.json.
            // The result therefore reflects the object's fastjson form, not its Java fields
            // directly.
            return new JSONObject(JSON.toJSONString(obj));
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    public static JSONObject convertJSONObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }

    }
}
