package ctrip.android.view.h5v2.view.impl;

import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;

/**
 * Ends the plugin call that asked the page's fragment for a permission (checkPermissions request
 * code 3: Business_a device info, 16: HyApp_a device info). The call is answered whether or not
 * the permission was granted; only what it can read differs.
 */
public class ImplPermissionListener implements PermissionListener {
    private final H5Fragment h5Fragment;
    private final H5WebView webView;

    public ImplPermissionListener(H5Fragment h5Fragment, H5WebView webView) {
        this.h5Fragment = h5Fragment;
        this.webView = webView;
    }

    private void finishRequest(int requestCode) {
        if (webView == null) {
            return;
        }
        if (requestCode == 3 && webView.getBusinessEventListener() != null) {
            webView.getBusinessEventListener().getDeviceInfoByFragment(webView.getBusinessEventListener().getUrlCommand());
        } else if (requestCode == 16 && webView.getHyAppEventListener() != null) {
            webView.getHyAppEventListener().getDeviceInfoByFragment(webView.getHyAppEventListener().getUrlCommand());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
        finishRequest(requestCode);
    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
        finishRequest(requestCode);
    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean isForceDeniedAndDoNotAskAgain, String... permissions) {
        finishRequest(requestCode);
    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
        finishRequest(requestCode);
    }
}
