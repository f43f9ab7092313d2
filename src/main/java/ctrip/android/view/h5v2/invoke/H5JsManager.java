package ctrip.android.view.h5v2.invoke;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ctrip.android.pkg.PackageInstallManager;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5v2.util.H5Util;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;
import ctrip.foundation.util.UBTLogUtil;

/**
 * The scripts the container injects into pages (the JS bridge, UBT, the Ajax hook, from their
 * hybrid packages) and the script that answers a page through its bridge callback.
 */
public class H5JsManager {
    private static final HashMap<String, Long> fileModifyInfo = new HashMap<>();
    private static final HashMap<String, String> fileContent = new HashMap<>();

    private static String getCachedFileContent(String fullPath) {
        if (StringUtil.emptyOrNull(fullPath)) {
            return "";
        }
        File file = new File(fullPath);
        Long lastModifyTime = fileModifyInfo.get(fullPath);
        if (lastModifyTime == null || lastModifyTime != file.lastModified()) {
            fileContent.put(fullPath, H5Util.file2String(file));
            fileModifyInfo.put(fullPath, file.lastModified());
        }
        return fileContent.get(fullPath);
    }

    /** bridge.js and the UBT script; evaluates to true once all ran ("window.__isBridgeLoaded") */
    public static String getBridgeJsCode() {
        PackageInstallManager.installPackageForProduct("ubt");
        String ubt = getCachedFileContent(PackageUtil.getHybridModuleDirectoryPath("ubt") + File.separator + "_mubt.min.js");
        PackageInstallManager.installPackageForProduct("bridgejs");
        String bridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("bridgejs") + File.separator + "bridge.js";
        if (!FileUtil.isFileExistPlus(bridgeJsPath)) {
            bridgeJsPath = PackageUtil.getHybridModuleDirectoryPath("lizard") + File.separator + "webresource/code/lizard/libs/bridge.js";
        }
        String js = getCachedFileContent(bridgeJsPath);
        return "(function(){try{window.__app_ubt_vid='" + UBTLogPrivateUtil.getUBTVid() + "';" + js + " ;" + ubt
                + ";window.__isBridgeLoaded=1;return true;}catch(e){window.__isBridgeLoaded=0;return e && e.message;}})()";
    }

    /** the Ajax hook script, or null when its package is not installed */
    public static String getAjaxHookJSCode() {
        PackageInstallManager.installPackageForProduct("cAjaxHook");
        String path = PackageUtil.getHybridModuleDirectoryPath("cAjaxHook") + File.separator + "cAjaxHook.min.js";
        return FileUtil.isFileExistPlus(path) ? getCachedFileContent(path) : null;
    }

    /** the script handing a result to the page: __bridge_callback(result), typed "callback" or "event" */
    public static String getBridgeCallbackJSString(JSONObject object, String type) {
        String payload = object == null ? "{}" : object.toString();
        return "javascript:(function(){if(typeof __bridge_callback==='function'){return __bridge_callback(" + payload
                + ",'" + type + "');}return false;})()";
    }

    public static void traceBridgeCallback(String url, String method, String type, boolean bridgeInjectSuccess) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);
        map.put("method", method);
        map.put("type", type);
        map.put("bridgeInjectSuccess", bridgeInjectSuccess);
        UBTLogUtil.logDevTrace("o_hybrid_bridge_callback", map);
    }
}
