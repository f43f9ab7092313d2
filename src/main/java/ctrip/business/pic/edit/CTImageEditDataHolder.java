/*
 * Static, synchronized map from string keys to CTImageEditConfig. Calling put with an existing key
 * replaces its entry, and clear drops every entry.
 */
package ctrip.business.pic.edit;

import java.util.HashMap;
import java.util.Map;

class CTImageEditDataHolder {

    static final String TAG = "tag";
    private static Map<String, CTImageEditConfig> sDataHolder = new HashMap<>();

    public synchronized static void put(String key, CTImageEditConfig value) {
        sDataHolder.put(key, value);
    }

    public synchronized static CTImageEditConfig get(String key) {
        return sDataHolder.get(key);
    }

    public synchronized static void clear() {
        sDataHolder.clear();
    }

}
