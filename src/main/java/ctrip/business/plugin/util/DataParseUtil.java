/*
 * Converts between JSON text and model objects with fastjson; empty input or any failure prints
 * the stack trace and yields null.
 */
package ctrip.business.plugin.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

class DataParseUtil {

    static <T> T parseObjectFromJsonString(String jsonStr, Class<T> t) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                return JSON.parseObject(jsonStr, t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static JSONObject getJSONObjectFromObj(Object object) {
        try {
            // Serializes with fastjson, then re-parses the text so callers get an org.json object.
            return new JSONObject(JSON.toJSONString(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
