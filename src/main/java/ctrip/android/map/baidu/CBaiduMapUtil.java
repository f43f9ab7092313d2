/*
 * Static helpers around the Baidu map SDK: SDK initialization, remote-config feature flags, and
 * lazily cached device and API-key values. Both flags read JSON from the "initMapSdk"
 * mobile-config category. They fall back to true when the config is absent, unparsable or lacks
 * the key. The overlay flag is read once, inside initBaiduSdk, so later config changes do not
 * reach the SDK through this path.
 */
package ctrip.android.map.baidu;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.mapapi.OpenLogUtil;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.OverlayUtil;
import com.baidu.mapsdkplatform.comapi.util.SyncSysInfo;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

public class CBaiduMapUtil {

    private static String cuid = null;
    private static String baiduAPIKey;

    public static void initBaiduSdk() {
        try {
            OpenLogUtil.setNativeLogAnalysisEnable(false);
            // Uses the application context held by the foundation layer; any initialization
            // exception is printed and swallowed so startup continues.
            SDKInitializer.initialize(FoundationContextHolder.getContext());
            OverlayUtil.setOverlayUpgrade(isOverlayUpgrade());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isOverlayUpgrade() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("initMapSdk");
            if (model != null && model.configContent != null) {
                JSONObject jsonObject = new JSONObject(model.configContent);
                // A missing key defaults to true, matching the fallbacks below.
                return jsonObject.optBoolean("BaiduSdkOverlayUpgrade", true);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }
    public static boolean fixMoveMarkerBug() {
        try {
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("initMapSdk");
            if (model != null && model.configContent != null) {
                JSONObject jsonObject = new JSONObject(model.configContent);
                return jsonObject.optBoolean("fixMoveMarkerBug", true);
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    static String getCuid() {
        try {
            // Cached on first success; if SyncSysInfo throws, cuid stays null and the lookup is
            // tried again on the next call.
            if (CBaiduMapUtil.cuid == null) {
                CBaiduMapUtil.cuid = SyncSysInfo.getCid();
            }
        } catch (Throwable e) {
        }

        return CBaiduMapUtil.cuid;
    }

    static String getBaiduAPIKey() {
        // Read from the manifest meta-data entry and cached; a null or empty result is looked up
        // again on each call.
        if (TextUtils.isEmpty(baiduAPIKey)) {
            try {
                ApplicationInfo info = FoundationContextHolder.getContext().getPackageManager()
                        .getApplicationInfo(FoundationContextHolder.getContext().getPackageName(),
                                PackageManager.GET_META_DATA);
                baiduAPIKey = info.metaData.getString("com.baidu.lbsapi.API_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baiduAPIKey;
    }

    public static short intToShort(int value) {
        // Only the upper bound is clamped: 40000 gives 32767, while a value below -32768 wraps
        // through the cast, so -40000 gives 25536.
        return (short)(value <= 32767 ? value : 32767);
    }
}
