package ctrip.android.view.h5v2.debug;

import android.app.Activity;
import android.widget.Toast;

import ctrip.android.pkg.Error;
import ctrip.android.pkg.PackageModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/** Hints for testers, shown only in builds with the debug log (xlg) on. */
public class H5DebugTool {
    /** warns that a test build opens a page outside the app's own sites */
    public static void alertUsingOverSeaURLForTrip(String url, Activity activity) {
        if (!LogUtil.xlgEnabled() || activity == null || url == null || !url.startsWith("http") || StringUtil.isCtripURL(url)) {
            return;
        }
        Toast.makeText(activity, "注意：页面不在本应用站点内\n" + url, Toast.LENGTH_SHORT).show();
    }

    public static void showDownloadTips(PackageModel packageModel, Error error) {
        if (!LogUtil.xlgEnabled() || packageModel == null || FoundationContextHolder.context == null) {
            return;
        }
        Toast.makeText(FoundationContextHolder.context, "离线包已下载：" + packageModel.productCode, Toast.LENGTH_SHORT).show();
    }
}
