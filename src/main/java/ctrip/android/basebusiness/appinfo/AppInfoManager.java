/*
 * Builds a JSON object listing every package the package manager reports, each with its package
 * name, display label and version name, and can write that list to the debug log. One shared
 * instance serves all callers. getInstalledAppList reads the global context on each call, and
 * logInstalledAppList only wraps it, logging a JSON failure instead of throwing it.
 */
package ctrip.android.basebusiness.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/** The apps installed beside this one, as H5 pages ask for them. */
public class AppInfoManager {

    private static final AppInfoManager instance = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return instance;
    }

    /** {"appList": [{"packageName", "appName", "versionName"}]} */
    public JSONObject getInstalledAppList() throws JSONException {
        JSONArray list = new JSONArray();
        Context context = FoundationContextHolder.getContext();
        // Without a context the result is still {"appList": []}, not null or an exception.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo info : packages) {
                JSONObject app = new JSONObject();
                app.put("packageName", info.packageName);
                // A missing applicationInfo or versionName becomes "", so each entry has all three
                // keys.
                app.put("appName", info.applicationInfo == null ? "" : String.valueOf(info.applicationInfo.loadLabel(pm)));
                app.put("versionName", info.versionName == null ? "" : info.versionName);
                list.put(app);
            }
        }
        JSONObject result = new JSONObject();
        result.put("appList", list);
        return result;
    }

    public void logInstalledAppList() {
        try {
            LogUtil.d("AppInfoManager", getInstalledAppList().toString());
        } catch (JSONException e) {
            LogUtil.e("AppInfoManager", "logInstalledAppList", e);
        }
    }
}
