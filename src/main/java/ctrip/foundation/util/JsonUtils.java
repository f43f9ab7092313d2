/*
 * Converts between JSON text and Java objects with fastjson and turns bad input into empty results
 * instead of exceptions. parse and toJson log failures through LogUtil.e and return null or "";
 * toSimpleObjectMap parses a top-level object into a fresh HashMap, and toSimpleMap builds on it
 * by turning non-string values back into JSON text.
 */
package ctrip.foundation.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** JSON helpers over fastjson; parse errors give null. */
public class JsonUtils {

    public static <T> T parse(String json, Class<T> clazz) {
        // Empty text or a missing class gives null without logging.
        if (StringUtil.emptyOrNull(json) || clazz == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "parse error", e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return "";
        }
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "toJson error", e);
            return "";
        }
    }

    /** A flat JSON object as a map of strings (nested values as their JSON text); empty on bad input. */
    public static Map<String, String> toSimpleMap(String json) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> e : toSimpleObjectMap(json).entrySet()) {
            Object v = e.getValue();
            // For {"a":"x","b":1,"c":{"d":2}} the map holds a→x, b→"1" and c→{"d":2}; null values
            // stay null.
            map.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : JSON.toJSONString(v));
        }
        return map;
    }

    public static Map<String, Object> toSimpleObjectMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (StringUtil.emptyOrNull(json)) {
            return map;
        }
        try {
            // A top-level array or non-object text fails to parse, is logged, and leaves the map
            // empty.
            JSONObject obj = JSON.parseObject(json);
            if (obj != null) {
                map.putAll(obj);
            }
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "toSimpleObjectMap error", e);
        }
        return map;
    }
}
