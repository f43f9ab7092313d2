/*
 * A process-wide static key/value store. Values stay until they are removed or until cleanAll,
 * which also drops the map; after that, reads return null and the next putValue builds a new map.
 */
package ctrip.android.pay.third;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayThirdDataStore {

    private static Map<String, Object> mMap = new ConcurrentHashMap<String, Object>();

    /**
     * 获取 Map 值
     */
    public static Object getValue(String key) {
        // ConcurrentHashMap rejects null keys, so key must be non-null here and in every other
        // method.
        if (mMap != null && mMap.containsKey(key)) {
            return mMap.get(key);
        }
        return null;
    }


    public static void putValue(String key, Object value) {
        // Null values are ignored rather than stored, because ConcurrentHashMap cannot hold them;
        // a null value also leaves any existing entry in place.
        if (value != null) {
            if (mMap == null) {
                mMap = new ConcurrentHashMap<String, Object>();
            }
            mMap.put(key, value);
        }


    }

    /**
     * 获取 Map 中的 Boolean 值
     */
    public static boolean getBooleanValue(String key, boolean defaultValue) {
        Object val = getValue(key);
        // A missing key and a value of any other type, such as the string "true", both yield
        // defaultValue.
        if (val instanceof Boolean) {
            return (Boolean) val;
        } else {
            return defaultValue;
        }
    }

    public static Object removeValue(String key) {
        if (mMap != null && mMap.containsKey(key)) {
            return mMap.remove(key);
        }
        return null;
    }


    public static Object getAndRemove(String key) {
        Object result = getValue(key);
        removeValue(key);
        return result;

    }

    public static void cleanAll() {
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }

    }
}
