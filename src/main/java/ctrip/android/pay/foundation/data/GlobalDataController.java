/*
 * Keeps one static map from string keys to IPayController objects, so one part of the pay flow can
 * store a controller and another can fetch it later. A controller is stored under its runtime
 * class name or under a caller-chosen key. It is read and removed by that same key, and clearAll
 * empties the whole map. The map is shared by every caller for the life of the process.
 */
package ctrip.android.pay.foundation.data;

import android.text.TextUtils;

import ctrip.android.pay.foundation.controller.IPayController;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * 全局获取控件信息
 */
public class GlobalDataController {

    // 缓存化的IPayController,存在内存中
    private static HashMap<String, IPayController> mPayControllerMap = new HashMap<>();

    /**
     * 放置控制器，key默认为controller的className
     *
     * @param controller controller
     */
    public static void putPayController(IPayController controller) {
        // A null controller is dropped here, so the map never holds a null value.
        if (controller == null) {
            return;
        }
        if (mPayControllerMap == null) {
            mPayControllerMap = new HashMap<>();
        }
        // The key is the fully qualified runtime class name. For example, an instance of
        // com.a.FooController is stored under "com.a.FooController", and a second instance of the
        // same class replaces the first.
        mPayControllerMap.put(controller.getClass().getName(), controller);
    }

    /**
     * 放置控制器，key可传
     *
     * @param controller controller
     * @param key        key
     */
    public static void putPayController(IPayController controller, String key) {
        // A null controller, or a null or empty key, is ignored, so nothing is ever stored under
        // an empty key.
        if (controller == null || StringUtil.emptyOrNull(key)) {
            return;
        }
        if (mPayControllerMap == null) {
            mPayControllerMap = new HashMap<>();
        }
        // An earlier entry with the same key is overwritten.
        mPayControllerMap.put(key, controller);
    }

    /**
     * 获取控制器
     *
     * @param key key
     * @return 控制器
     */
    public static IPayController getPayController(String key) {
        // A null or empty key returns null without looking at the map.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        IPayController payController = null;
        // Null comes back both for an absent key and for a null map.
        if (mPayControllerMap != null && mPayControllerMap.containsKey(key)) {
            payController = mPayControllerMap.get(key);
        }
        return payController;
    }

    /**
     * 移除控制器
     *
     * @param key key
     */
    public static void removePayController(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Removing an absent key, or removing from an empty map, does nothing.
        if (mPayControllerMap != null && !mPayControllerMap.isEmpty() &&
                mPayControllerMap.containsKey(key)) {
            mPayControllerMap.remove(key);
        }
    }

    /**
     * 把所有值移除
     */
    public static void clearAll() {
        // Only the entries are cleared; the same map object stays in use for later puts.
        if (mPayControllerMap != null) {
            mPayControllerMap.clear();
        }
    }
}
