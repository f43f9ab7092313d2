/*
 * Reads feature switches for the picker from the remote config category "AlbumOrder". Each method
 * fetches that category and parses its content as JSON each time it is called, with no caching. It
 * returns the value for its own key. When the config is absent, the key is missing or anything
 * throws, it falls back to the default named in the method's comment.
 */
package ctrip.business.pic.album.ui;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

public class PicSelectMCDConfig {
    /**
     * 媒体位置权限申请，默认值是true
     */
    static boolean needRequestMediaLocationPermissions() {
        // The try covers both fetching and parsing, so content that is not valid JSON ends in the
        // printed stack trace and the default value.
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                // containsKey separates a missing key, which gets the default of true, from a key
                // that is present; fastjson's getBooleanValue would give false for a missing key.
                if (jsonObject != null && jsonObject.containsKey("requestMediaLocationPermissions")) {
                    return jsonObject.getBooleanValue("requestMediaLocationPermissions");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the config is missing, the parse gives null, the key is absent or an
        // exception is caught.
        return true;
    }

    /**
     * 是否保存位置信息至Exif，默认值是true
     */
    public static boolean needSaveLocationToExif() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                if (jsonObject != null && jsonObject.containsKey("saveLocationToExif")) {
                    return jsonObject.getBooleanValue("saveLocationToExif");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 是否只返回原图地址，默认值是false
     */
    public static boolean onlyReturnOriginalPath() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                if (jsonObject != null && jsonObject.containsKey("onlyReturnOriginalPath")) {
                    return jsonObject.getBooleanValue("onlyReturnOriginalPath");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否需要TXVideoEdit进入前压缩视频，默认值是false
     */
    static boolean isCompressVideoForTXVideoEditer() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                // This method does not check containsKey. A missing key makes getBooleanValue
                // return false, which is the same as the default, and a null parse result throws
                // inside the try and also gives false.
                return jsonObject.getBooleanValue("isCompressVideoForTXVideoEditer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 视频压缩超时时间（秒），默认值是10
     */
    static int getCompressVideoTimeOut() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                // There is no null check on the parsed object here. A null result throws inside
                // the try and gives the default of 10 seconds.
                if (jsonObject.containsKey("compressVideoTimeOut_S")) {
                    return jsonObject.getInteger("compressVideoTimeOut_S");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 10;
    }

    /**
     * 视频裁剪是否走TXSdk 本地裁剪
     */
    public static boolean useTXSDKCut() {

        try {
            CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("AlbumOrder");
            if (mobileConfigModel != null) {
                JSONObject jsonObject = JSONObject.parseObject(mobileConfigModel.configContent);
                // If the key is absent, the method falls through to the default of true, so
                // turning local cutting off requires an explicit false in the config.
                if (jsonObject.containsKey("useTXSDKCut")) {
                    return jsonObject.getBooleanValue("useTXSDKCut");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
