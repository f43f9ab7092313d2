/*
 * Keeps a second static map from string keys to IPayController objects, separate from the one in
 * GlobalDataController. It follows the same rules for storing, reading and removing, but has no
 * method that clears every entry. A controller stored here is not visible through
 * GlobalDataController, so callers must read and remove through the same class they stored into.
 * Entries stay until they are removed by key.
 */
package ctrip.android.pay.foundation.data;

import android.text.TextUtils;

import ctrip.android.pay.foundation.controller.IPayController;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

/**
 * RN全局获取控件信息
 */
public class RNGlobalDataController {

    // 缓存化的IPayController,存在内存中
    private static HashMap<String, IPayController> mPayControllerMap = new HashMap<>();

    /**
     * 放置控制器，key默认为controller的className
     *
     * @param controller controller
     */
    public static void putPayController(IPayController controller) {
        if (controller == null) {
            return;
        }
        if (mPayControllerMap == null) {
            mPayControllerMap = new HashMap<>();
        }
        // The key is the runtime class's fully qualified name, so two controllers of one class
        // share a slot and the later one wins.
        mPayControllerMap.put(controller.getClass().getName(), controller);
    }

    /**
     * 放置控制器，key可传
     *
     * @param controller controller
     * @param key        key
     */
    public static void putPayController(IPayController controller, String key) {
        // A null controller, or a null or empty key, leaves the map unchanged.
        if (controller == null || StringUtil.emptyOrNull(key)) {
            return;
        }
        if (mPayControllerMap == null) {
            mPayControllerMap = new HashMap<>();
        }
        mPayControllerMap.put(key, controller);
    }

    /**
     * 获取控制器
     *
     * @param key key
     * @return 控制器
     */
    public static IPayController getPayController(String key) {
        // A null or empty key gives null, as does a key that was never stored.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        IPayController payController = null;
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
        if (mPayControllerMap != null && !mPayControllerMap.isEmpty() &&
                mPayControllerMap.containsKey(key)) {
            // This runs only when the key is present; an absent key is a silent no-op.
            mPayControllerMap.remove(key);
        }
    }
}
