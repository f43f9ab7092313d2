package ctrip.android.view.h5v2;

import ctrip.android.view.h5v2.config.H5MobileConfig;

/**
 * Which outside pages may use the app's JS APIs: the hosts of mobile config
 * HybridWebviewConfig.permissionWhiteList.
 */
public class H5APIPermissionManager {
    private static final H5APIPermissionManager INSTANCE = new H5APIPermissionManager();

    public static H5APIPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean urlHasPermission(String url) {
        return url != null && H5MobileConfig.isPermissionWhiteList(url);
    }
}
