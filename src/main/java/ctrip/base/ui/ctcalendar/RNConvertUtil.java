/*
 * Converts org.json objects and arrays, or JSON text, into React Native bridge WritableMap and
 * WritableArray values. The map and array converters call each other recursively for nested
 * values. Booleans, ints, doubles and strings go to the matching put or push method. The String
 * overloads parse the text first and throw JSONException when it is not valid for the expected
 * top-level type.
 */
package ctrip.base.ui.ctcalendar;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNConvertUtil {
    /**
     * Keys are copied one by one, and each nested object or array becomes a new bridge map or
     * array.
     */
    public static WritableMap convertJsonToMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = new WritableNativeMap();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // JSONObject.NULL falls to the last branch and arrives as the string "null". A Long,
            // such as a number beyond int range, arrives as a double.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                // Above 2^53 a long cannot be held exactly as a double, so large values round to
                // the nearest representable double.
                map.putDouble(key, ((Long) value).doubleValue());
            } else if (value instanceof Double) {
                map.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // Every value type not matched above is stored as its toString text.
                map.putString(key, value.toString());
            }
        }
        return map;
    }

    /**
     * Text whose top level is not a JSON object, for example "[1]", makes the JSONObject
     * constructor throw JSONException.
     */
    public static WritableMap convertJsonToMap(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return convertJsonToMap(jsonObject);
    }

    /**
     * Uses the same type mapping as convertJsonToMap and pushes elements in index order. Here too,
     * JSONObject.NULL elements become the string "null" and longs become doubles.
     */
    public static WritableArray convertJsonToArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(convertJsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(convertJsonToArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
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
     * Text whose top level is not a JSON array makes the JSONArray constructor throw
     * JSONException.
     */
    public static WritableArray convertJsonToArray(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        return convertJsonToArray(jsonArray);
    }
}
