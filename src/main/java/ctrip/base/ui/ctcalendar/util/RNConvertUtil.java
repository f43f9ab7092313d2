/*
 * Recursively converts org.json objects and arrays, or JSON text, into React Native bridge
 * WritableMap and WritableArray values. Nested objects and arrays go through mutual recursion
 * between the two converters. Scalars are checked in a fixed type order so each maps to the
 * matching bridge type. Any other value, including JSONObject.NULL, becomes its toString text.
 */
package ctrip.base.ui.ctcalendar.util;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN数据转化工具
 */
public class RNConvertUtil {

    /**
     * For example, {"a":1,"b":[true,2.5]} gives a map with int a = 1 and an array b holding
     * boolean true and double 2.5. A JSONException from get propagates to the caller.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each key's value is read once and dispatched by runtime type. Nested JSONObject and
            // JSONArray values recurse, so depth is limited only by the stack.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                // Integer is tested before Double. Whole numbers outside int range are parsed by
                // org.json as Long and are passed on as doubles.
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                map.putDouble(key, ((Long) value).doubleValue());
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // Whatever matches none of the checked types becomes text, so JSONObject.NULL
                // becomes the string "null", not a bridge null.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Malformed JSON text throws JSONException from the JSONObject constructor before any
     * conversion.
     */
    public static WritableMap convertJsonToMap(String string) throws JSONException {
        return convertJsonToMap(new JSONObject(string));
    }

    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();
        // Elements are pushed in index order, so positions match the source array.
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                // Same type order as convertJsonToMap, so long values are pushed as doubles and
                // JSON nulls as strings.
                array.pushInt((Integer) value);
            } else if (value instanceof Long) {
                array.pushDouble(((Long) value).doubleValue());
            } else if (value instanceof Double) {
                array.pushDouble((Double) value);
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushString(value.toString());
            }
        }
        return array;
    }

    /**
     * Text that is not a JSON array throws JSONException from the parser.
     */
    public static WritableArray convertJsonToArray(String string) throws JSONException {
        return convertJsonToArray(new JSONArray(string));
    }

}
