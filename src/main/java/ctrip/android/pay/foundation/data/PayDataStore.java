package ctrip.android.pay.foundation.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pay 中心数据存储
 * 使用时请记得移除该数据
 */
public class PayDataStore {

    // 缓存化的控件数据,存在内存中
    private static Map<String, Object> mMap = new ConcurrentHashMap<>();

    /**
     * 获得控件
     *
     * @param key 控件标识key
     */
    public static Object getValue(String key) {
        Object value = null;
        if (mMap != null && mMap.containsKey(key)) {
            value = mMap.get(key);
        }
        return value;
    }

    /**
     * 设值控件
     *
     * @param key
     * @param value
     */
    public static void putValue(String key, Object value) {
        // ConcurrentHashMap does not accept null values, so a null value is skipped and any
        // earlier value for the key stays. A null key throws NullPointerException.
        if (value == null) {
            return;
        }
        if (mMap == null) {
            mMap = new ConcurrentHashMap<>();
        }
        mMap.put(key, value);
    }

    /**
     * 删去控件
     *
     * @param key
     */
    public static Object removeValue(String key) {
        Object value = null;
        if (mMap != null && mMap.containsKey(key)) {
            value = mMap.remove(key);
        }
        return value;
    }

    /**
     * 获得并删去控件
     *
     * @param key
     */
    /**
     * Drops every stored value, as when the pay flow ends.
     */
    public static void cleanAll() {
        if (mMap != null) {
            mMap.clear();
        }
    }

    public static Object getAndRemove(String key) {
        // The read and the removal are two separate map calls.
        Object value = getValue(key);
        removeValue(key);

        return value;
    }
}
