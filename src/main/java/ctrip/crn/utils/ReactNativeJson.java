/*
 * Converts in two directions. Toward JS, convertJsonToMap and convertJsonToArray walk org.json,
 * fastjson, Map and List values and write them through putValue and pushValue, recursing into
 * nested containers. From JS, toHashMap and toArrayList read ReadableMap and ReadableArray into
 * HashMap and ArrayList, and the org.json, fastjson, string-map and POJO converters all start from
 * that result. Numbers lose their type both ways: every Number goes to JS as a double, and whole
 * doubles come back as Integer or Long.
 */
package ctrip.crn.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between the maps and arrays handed to and from JS and JSON (org.json and fastjson),
 * plain Java collections and POJOs.
 */
public class ReactNativeJson {

    /**
     * A null object gives an empty map rather than null.
     */
    public static WritableNativeMap convertJsonToMap(JSONObject jsonObject) {
        WritableNativeMap map = new WritableNativeMap();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // opt returns JSONObject.NULL for an explicit JSON null, which putValue writes as a JS
            // null.
            putValue(map, key, jsonObject.opt(key));
        }
        return map;
    }

    /**
     * Same result as the org.json overload, walking fastjson's entry set instead of a key
     * iterator.
     */
    public static WritableNativeMap convertJsonToMap(com.alibaba.fastjson.JSONObject jsonObject) {
        WritableNativeMap map = new WritableNativeMap();
        if (jsonObject == null) {
            return map;
        }
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            putValue(map, entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * A null array gives an empty array, because the null check sits in the loop condition.
     */
    public static WritableNativeArray convertJsonToArray(JSONArray jsonArray) {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            pushValue(array, jsonArray.opt(i));
        }
        return array;
    }

    /**
     * A null list gives an empty array; elements keep their order.
     */
    public static WritableNativeArray convertJsonToArray(List<?> list) {
        WritableNativeArray array = new WritableNativeArray();
        if (list != null) {
            for (Object value : list) {
                pushValue(array, value);
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static void putValue(WritableNativeMap map, String key, Object value) {
        // The branch order routes each type. fastjson's JSONObject has its own branch ahead of
        // Map, while fastjson's JSONArray has none and is handled as a List.
        if (value == null || value == JSONObject.NULL) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            // Every Number becomes a JS double, so integers above 2^53 are not kept exactly.
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            map.putString(key, (String) value);
        } else if (value instanceof JSONObject) {
            map.putMap(key, convertJsonToMap((JSONObject) value));
        } else if (value instanceof com.alibaba.fastjson.JSONObject) {
            map.putMap(key, convertJsonToMap((com.alibaba.fastjson.JSONObject) value));
        } else if (value instanceof Map) {
            // Any other Map is wrapped in a fastjson JSONObject so the fastjson path can be
            // reused. The unchecked cast treats its keys as Strings.
            map.putMap(key, convertJsonToMap(new com.alibaba.fastjson.JSONObject((Map<String, Object>) value)));
        } else if (value instanceof JSONArray) {
            map.putArray(key, convertJsonToArray((JSONArray) value));
        } else if (value instanceof List) {
            map.putArray(key, convertJsonToArray((List<?>) value));
        } else {
            // Any other type, such as a Date or an enum, is sent as its toString text.
            map.putString(key, value.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static void pushValue(WritableNativeArray array, Object value) {
        // Same type order and rules as putValue, pushing into an array instead of putting under a
        // key.
        if (value == null || value == JSONObject.NULL) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            array.pushString((String) value);
        } else if (value instanceof JSONObject) {
            array.pushMap(convertJsonToMap((JSONObject) value));
        } else if (value instanceof com.alibaba.fastjson.JSONObject) {
            array.pushMap(convertJsonToMap((com.alibaba.fastjson.JSONObject) value));
        } else if (value instanceof Map) {
            array.pushMap(convertJsonToMap(new com.alibaba.fastjson.JSONObject((Map<String, Object>) value)));
        } else if (value instanceof JSONArray) {
            array.pushArray(convertJsonToArray((JSONArray) value));
        } else if (value instanceof List) {
            array.pushArray(convertJsonToArray((List<?>) value));
        } else {
            array.pushString(value.toString());
        }
    }

    /** A map from JS as org.json; whole numbers come back as Integer or Long. */
    public static JSONObject convertMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();
        if (readableMap == null) {
            return object;
        }
        try {
            // toHashMap runs first, so numbers arrive already narrowed to Integer or Long. Nested
            // values arrive as HashMap and ArrayList, which toOrgJson turns into JSONObject and
            // JSONArray.
            for (Map.Entry<String, Object> entry : toHashMap(readableMap).entrySet()) {
                object.put(entry.getKey(), toOrgJson(entry.getValue()));
            }
        } catch (JSONException ignored) {
            // keys are never null, so put does not fail
        }
        return object;
    }

    public static JSONArray convertArrayToJson(ReadableArray readableArray) {
        JSONArray array = new JSONArray();
        // A null array gives an empty JSONArray, because toArrayList returns an empty list for
        // null.
        try {
            for (Object value : toArrayList(readableArray)) {
                array.put(toOrgJson(value));
            }
        } catch (JSONException ignored) {
            // keys are never null, so put does not fail
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static Object toOrgJson(Object value) throws JSONException {
        // Java null becomes JSONObject.NULL, because org.json's put removes a key whose value is
        // null. This keeps JS nulls as present keys.
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                object.put(entry.getKey(), toOrgJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<Object>) value) {
                array.put(toOrgJson(item));
            }
            return array;
        }
        // Strings, Booleans and numbers are put in unchanged.
        return value;
    }

    public static com.alibaba.fastjson.JSONObject convertMapToFastJson(ReadableMap readableMap) {
        // Built from the same HashMap as toHashMap, so the same number narrowing applies. A null
        // map gives an empty object.
        return new com.alibaba.fastjson.JSONObject(toHashMap(readableMap));
    }

    /** Plain Java values: nested maps and arrays become HashMap and ArrayList, whole numbers Integer or Long. */
    public static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
        HashMap<String, Object> map = new HashMap<>();
        if (readableMap == null) {
            return map;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Each ReadableType has a case, so every key lands in the map. A JS null is stored as
            // a present key with a null value.
            switch (readableMap.getType(key)) {
                case Null:
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // JS numbers are read as double, and toJavaNumber narrows whole values.
                    map.put(key, toJavaNumber(readableMap.getDouble(key)));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toHashMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toArrayList(readableMap.getArray(key)));
                    break;
            }
        }
        return map;
    }

    public static ArrayList<Object> toArrayList(ReadableArray readableArray) {
        ArrayList<Object> list = new ArrayList<>();
        // A null array gives an empty list; elements keep their index order.
        for (int i = 0; readableArray != null && i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(readableArray.getBoolean(i));
                    break;
                case Number:
                    list.add(toJavaNumber(readableArray.getDouble(i)));
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                case Map:
                    list.add(toHashMap(readableArray.getMap(i)));
                    break;
                case Array:
                    list.add(toArrayList(readableArray.getArray(i)));
                    break;
            }
        }
        return list;
    }

    /** JS numbers arrive as double; a whole one is handed on as Integer (or Long when larger). */
    private static Object toJavaNumber(double value) {
        // rint equals the value only for whole numbers. NaN fails the equality, and infinities are
        // excluded here, so both stay Double.
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                // For example, 42.0 becomes Integer 42, 3000000000.0 becomes a Long, and 2.5 stays
                // a Double. -0.0 also passes and becomes Integer 0.
                return (int) value;
            }
            // Whole values beyond the long range, such as 1e20, stay Double.
            if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                return (long) value;
            }
        }
        return value;
    }

    /** Top-level values as strings; nested maps and arrays as their JSON text, nulls left out. */
    public static HashMap<String, String> toStringHashMap(ReadableMap readableMap) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : toHashMap(readableMap).entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Strings stay as they are, nested maps and lists become fastjson JSON text, and
            // numbers and booleans go through String.valueOf. For example, {a:1, b:[true]} gives
            // a="1" and b="[true]".
            map.put(entry.getKey(), value instanceof String ? (String) value
                    : (value instanceof Map || value instanceof List) ? JSON.toJSONString(value) : String.valueOf(value));
        }
        return map;
    }

    public static <T> T convertToPOJO(ReadableMap readableMap, Class<T> clazz) {
        // Returns null for a null map, unlike the other converters, which return empty containers.
        if (readableMap == null) {
            return null;
        }
        // Round-trips through JSON text so fastjson binds the values onto clazz by field name,
        // after the same number narrowing as toHashMap.
        return JSON.parseObject(JSON.toJSONString(toHashMap(readableMap)), clazz);
    }

    /**
     * Hands the call straight to fastjson with no handling of its own.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * A null map gives an empty Bundle. Every entry is copied as a string, and null values are
     * stored as null.
     */
    public static Bundle bundleFromMap(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
