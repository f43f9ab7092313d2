/*
 * Three static maps hold a detail page's data, close callback and image string under the same key.
 * The caller puts entries before the page starts, and the page reads them and removes them when it
 * is done. Entries stay in memory until removed.
 */
package ctrip.base.ui.gallery;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a photo detail page its image list, close callback and custom button image under the page's
 * intent key, since they are too big or not parcelable for the intent.
 */
public class PhotoViewDetailDataManager {
    /**
     * Every method is static synchronized, so all three maps share one lock on the class.
     */
    private static final Map<String, Object> dataMap = new HashMap<>();
    private static final Map<String, PhotoViewDetailEvent> callbackMap = new HashMap<>();
    private static final Map<String, String> imageStringMap = new HashMap<>();

    /**
     * A null key is accepted here, and a null value is stored too, unlike the other two put
     * methods.
     */
    public static synchronized void putData(String key, Object data) {
        dataMap.put(key, data);
    }

    public static synchronized Object getData(String key) {
        // A null key yields null rather than a lookup, and so does an absent key.
        return key == null ? null : dataMap.get(key);
    }

    public static synchronized void removeData(String key) {
        if (key != null) dataMap.remove(key);
    }

    public static synchronized void putCallback(String key, PhotoViewDetailEvent callback) {
        // A null callback is ignored, so it never replaces one already stored under the key.
        if (callback != null) callbackMap.put(key, callback);
    }

    public static synchronized PhotoViewDetailEvent getCallback(String key) {
        return key == null ? null : callbackMap.get(key);
    }

    public static synchronized void removeCallback(String key) {
        if (key != null) callbackMap.remove(key);
    }

    public static synchronized void putImageArrayStringItem(String key, String item) {
        // A null item is ignored in the same way.
        if (item != null) imageStringMap.put(key, item);
    }

    public static synchronized String getImageArrayStringItem(String key) {
        return key == null ? null : imageStringMap.get(key);
    }

    public static synchronized void removeImageArrayStringItem(String key) {
        if (key != null) imageStringMap.remove(key);
    }
}
