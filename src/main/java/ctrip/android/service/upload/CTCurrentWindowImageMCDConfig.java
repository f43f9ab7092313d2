/*
 * Reads switches for window-image capture and upload from the remote mobile config category
 * "WindowImageConfig". Each static method fetches that category, parses its configContent text
 * with fastjson and reads one boolean key, repeating the fetch and parse on every call with no
 * caching. Any exception on the way, such as config that fails to load or text that is not a JSON
 * object, is swallowed and the method returns its default: false for the three close switches,
 * true for the new-API and Flutter switches.
 */
package ctrip.android.service.upload;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

class CTCurrentWindowImageMCDConfig {


    /**
     * 获取配置是否关闭TTI窗图上传
     *
     * @return 是否关闭
     */
    static boolean isCloseTTIWindowFromMCD() {
        boolean isCloseTTIWindowImage = false;
        try {
            JSONObject codeDataObj = JSONObject.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory("WindowImageConfig").configContent);
            // getBooleanValue gives false for a missing key, so a parsed config without this key
            // reads as not closed.
            isCloseTTIWindowImage = codeDataObj.getBooleanValue("closeTTIWindowImage");
        } catch (Exception ignored) {
        }
        return isCloseTTIWindowImage;
    }

    /**
     * 获取配置是否关闭Crash窗图上传
     *
     * @return 是否关闭
     */
    static boolean isCloseCrashWindowFromMCD() {
        boolean isCloseCrashWindowImage = false;
        try {
            JSONObject codeDataObj = JSONObject.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory("WindowImageConfig").configContent);
            isCloseCrashWindowImage = codeDataObj.getBooleanValue("closeCrashWindowImage");
        } catch (Exception ignored) {
        }
        return isCloseCrashWindowImage;
    }

    /**
     * 是否关闭周期检查
     *
     * @return 是否关闭
     */
    static boolean isCloseStartCheck() {
        boolean isCloseStartCheck = false;
        try {
            JSONObject codeDataObj = JSONObject.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory("WindowImageConfig").configContent);
            isCloseStartCheck = codeDataObj.getBooleanValue("closeStartCheck");
        } catch (Exception ignored) {
        }
        return isCloseStartCheck;
    }

    /**
     * 是否使用新的接口
     *
     * @return 是否使用新接口
     */
    static boolean isUseNewHttpApi() {
        boolean isUseNewHttpApi = true;
        try {
            JSONObject codeDataObj = JSONObject.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory("WindowImageConfig").configContent);
            // Once the config parses, a missing key also gives false, so the true default holds
            // only when an exception occurs; e.g. content {"closeStartCheck":true} makes this
            // return false, while content that fails to load or parse returns true.
            isUseNewHttpApi = codeDataObj.getBooleanValue("isUseNewHttpApi");
        } catch (Exception ignored) {
        }
        return isUseNewHttpApi;
    }

    /**
     * 是否开启Flutter截图
     *
     * @return 是否开启
     */
    static boolean isOpenFlutterShot() {
        boolean isOpen = true;
        try {
            JSONObject codeDataObj = JSONObject.parseObject(CtripMobileConfigManager.getMobileConfigModelByCategory("WindowImageConfig").configContent);
            // Same rule as above: the true default survives only a failure, not a missing key.
            isOpen = codeDataObj.getBooleanValue("isOpenFlutterShot");
        } catch (Exception ignored) {
        }
        return isOpen;
    }
}
