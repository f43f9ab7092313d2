/*
 * Reads the mobile config category on every call, with nothing cached, so each getter sees the
 * config as it stands now. config() turns a missing model or any exception into null. getBoolean
 * and getDiskCacheCount then fall back to their defaults.
 */
package ctrip.base.ui.videoplayer.player.util;

import org.json.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

/**
 * Switches of the video player from the mobile config category "VideoPlayerConfig" (one key per
 * switch, named as the method); each is off, and the cache holds 20 videos, when not configured.
 */
public class CTVideoPlayerMCDConfig {
    private static final String CATEGORY = "VideoPlayerConfig";

    private static JSONObject config() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory(CATEGORY);
            if (model != null) {
                return model.configJSON();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean getBoolean(String key) {
        JSONObject config = config();
        // A missing key reads false.
        return config != null && config.optBoolean(key, false);
    }

    public static boolean followContainerLifecycle() {
        return getBoolean("followContainerLifecycle");
    }

    public static boolean isLoadErrorHandDefault() {
        return getBoolean("isLoadErrorHandDefault");
    }

    public static boolean isMCDCloseMutexObserver() {
        return getBoolean("isMCDCloseMutexObserver");
    }

    public static boolean isTransparentCoverStyleBare() {
        return getBoolean("isTransparentCoverStyleBare");
    }

    public static boolean isVideoCacheNotSupportPause() {
        return getBoolean("isVideoCacheNotSupportPause");
    }

    public static int getDiskCacheCount() {
        JSONObject config = config();
        // Examples: a missing key, 0 or -5 each give 20, while 50 gives 50.
        int count = config == null ? 0 : config.optInt("diskCacheCount", 0);
        return count > 0 ? count : 20;
    }
}
