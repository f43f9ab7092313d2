package ctrip.android.view.h5v2.util;

import ctrip.android.view.h5v2.view.H5WebView;

public class H5Tools {
    /**
     * A page whose URL names a business (ijaakey) that the third-app jump rule exempts opens
     * other apps without the confirm dialog.
     */
    public static void setThirdH5PageSkipDialog(String url, H5WebView webView) {
        if (webView == null) {
            return;
        }
        String key = H5V2UrlUtil.getQueryIgnoreCase(ThirdAppJumpSchemaUtils.ignore_jump_app_alert_key, url);
        ThirdAppJumpSchemaUtils.ThirdAppJumpDataConfig config = ThirdAppJumpSchemaUtils.getEffectiveThirdAppJumpConfig();
        webView.setThirdH5PageSkipDialogFlag(config != null && key != null && config.ignoreKeys.contains(key));
    }
}
