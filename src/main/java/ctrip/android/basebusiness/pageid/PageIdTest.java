/*
 * Wraps UBTLogUtil page-view calls and UBT metric sending behind a global switch read once in the
 * static initializer. The switch is on when the app id matches a fixed value, and the
 * PageRelationTest mobile config can then set it and the unknown-pageid flag either way and supply
 * a blacklist of keys. The NoSwitch methods always create or end page views; createPage, endPage
 * and logMetric do nothing, or hand back the caller's id, while the switch is off. The create and
 * end calls write a debug log naming the attached object's class.
 */
package ctrip.android.basebusiness.pageid;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PageID 创建与销毁的测试工具，开关由配置 PageRelationTest 控制。
 */

public class PageIdTest {
    public static final String TAG = "PageIdTest";
    private static List<String> blackListKeys = new ArrayList<>();
    private static boolean sEnable = false;
    private static boolean sEnableUnknowPageID = false;

    /**
     * 创建一个临时的PageView，不受开关控制
     * @param view: 具体View
     */
    public static int createPageNoSwitch(Object view) {
        // Unlike createPage, this ignores sEnable and always asks UBTLogUtil for a new page-view
        // identifier.
        int result = UBTLogUtil.createPageviewIdentify();
        log("PageView$_createPageNoSwitch>id:" + result + ">", view);
        return result;
    }

    public static void endPageNoSwitch(Object view) {

        log("PageView$_endPageNoSwitch>", view);
        UBTLogUtil.endPageView();
    }

    public static void endPageNoSwitch(Object view, int pageId) {
        log("PageView$_endPageWithIdNoSwitch>" + pageId + " > ", view);
        UBTLogUtil.endPageViewWithId(pageId);
    }

    /**
     * 集团业务UBT PageId测试，创建PageId，不产生PageView
     *
     * @param view: ViewController
     * @return: 开关关闭时返回传入的pageId
     */
    public static int createPage(Object view, int pageId) {
        log("PageView$_createPage>", view);
        // While the switch is off no identifier is created and the caller's pageId comes back
        // unchanged, e.g. createPage(view, 7) returns 7.
        if (!enable(view)) {
            return pageId;
        }
        return UBTLogUtil.createPageviewIdentify();
    }

    /**
     * 集团业务UBT PageId测试，结束当前PageView
     *
     * @param view: ViewController
     */
    public static void endPage(Object view) {
        log("PageView$_endPage>", view);
        if (!enable(view)) {
            return;
        }
        UBTLogUtil.endPageView();
    }

    /**
     * 集团业务UBT PageId测试，根据PageId结束PageView
     *
     * @param view   : ViewController
     * @param pageId : 测试PageId：相当于调试中的TestKey
     */
    public static void endPage(Object view, int pageId) {
        log("PageView$_endPageWithId>" + pageId + " >", view);
        if (!enable(view)) {
            return;
        }
        UBTLogUtil.endPageViewWithId(pageId);
    }

    public static void logPage(String pageName, int pageId) {
        UBTLogUtil.logPageView(pageName, null, pageId);
    }

    private static void logMetric(String metric, Number value, Map<String, Object> tags) {
        // -1 fails the testKey > 0 check, so no PVSpecify tag is attached.
        logMetric(metric, value, tags, -1);
    }

    public static void logMetric(String metric, Number value, Map<String, Object> tags, int testKey) {
        if (!enable("metric")) {
            return;
        }
        Map<String, String> pvSpecify = null;
        // Only a positive key is wrapped; with 0 or less, null is passed to sendMetric as the
        // page-view tags.
        if (testKey > 0) {
            pvSpecify = wrapTestKey(testKey);
        }
        UBTMobileAgent.getInstance().sendMetric(metric, value, tags, pvSpecify);
    }

    private static Map<String, String> wrapTestKey(int testKey) {
        // testKey 42 becomes the single entry PVSpecify -> "42".
        Map<String, String> tags = new HashMap<>();
        String value = String.valueOf(testKey);
        tags.put("PVSpecify", value);
        return tags;
    }

    @Deprecated
    private static boolean isTargetClazz(Object obj) {
        if (obj == null) {
            return false;
        }
        if ("metric".equals(obj) || targetClazz.contains(obj.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    private static void log(String msg, Object attached) {
        // Only the simple class name of the attached object is appended, or the text null when it
        // is null.
        LogUtil.d(TAG, msg + (attached == null ? "null" : attached.getClass().getSimpleName()));
    }

    private static boolean ctripAppPageRelationOpen() {
        return StringUtil.equals(AppInfoConfig.getAppId(), "99999999");
    }

    static {
        // The fixed app id turns both flags on first; the config read below runs afterwards and
        // can switch either back off.
        if (ctripAppPageRelationOpen()) {
            sEnable = true;
            sEnableUnknowPageID = true;
        }
        CtripMobileConfigManager.CtripMobileConfigModel pageRelationTestConfig =
                CtripMobileConfigManager.getMobileConfigModelByCategory("PageRelationTest");
        if (pageRelationTestConfig != null && pageRelationTestConfig.configJSON() != null) {
            JSONObject testConfigJson = pageRelationTestConfig.configJSON();
            // A key is applied only when present, so a config lacking enable keeps the value set
            // from the app id check.
            if (testConfigJson.has("enable")) {
                sEnable = testConfigJson.optBoolean("enable");
            }
            if (testConfigJson.has("enable_unknown_pageid")) {
                sEnableUnknowPageID = testConfigJson.optBoolean("enable_unknown_pageid");
            }
            getBlackListKeysFromConfig(testConfigJson);
        }
    }

    public static boolean enable() {
        return sEnable;
    }

    protected static boolean enable(Object obj) {
        // Returns the same flag as enable(); the argument does not affect the result.
        return sEnable;
    }

    public static boolean enableUnknownPageID() {
        return sEnableUnknowPageID;
    }

    public static List<String> getBlackListKeys() {
        // The live list is returned, filled once from config during class initialisation.
        return blackListKeys;
    }

    private static void getBlackListKeysFromConfig(JSONObject configJson) {
        if (configJson == null) return;
        try {
            if (configJson.has("black_keys_android")) {
                JSONArray jsonArray = configJson.optJSONArray("black_keys_android");
                // A missing, non-array or empty value leaves the blacklist untouched.
                if (jsonArray == null || jsonArray.length() < 1) return;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String key = jsonArray.optString(i);
                    // Empty strings are skipped; other entries, duplicates included, are appended
                    // in array order.
                    if (StringUtil.isNotEmpty(key)) {
                        blackListKeys.add(key);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getBlackListKeysFromConfig exception", e);
        }
    }

    public static void logMetric(String metric, String key, String value) {
    }

    private static final List<String> targetClazz = new ArrayList<String>(3) {
        {
            add("CtripHomeIndexFragment");
            add("VideoGoodsActivity");
        }
    };
}
