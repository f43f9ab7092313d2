/*
 * All four permission outcomes end in finishRequest; only onPermissionsGranted counts as granted,
 * while denial, a rationale prompt and an error all take the refused path. finishRequest picks the
 * plugin listener for the request code from the WebView and answers the URL command that listener
 * stored when it asked. A request code other than 1, 3, 6 or 16, a null WebView or a null listener
 * ends nothing.
 */
package ctrip.android.view.h5v2.view.impl;

import org.json.JSONException;
import org.json.JSONObject;

import ctrip.android.basebusiness.permission.PermissionListener;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.view.H5Fragment;
import ctrip.android.view.h5v2.view.H5WebView;

/**
 * Ends the plugin call that asked the page's fragment for a permission (checkPermissions request
 * code 1: Locate_a locate, 3: Business_a device info, 6: Util_a callPhone, 16: HyApp_a device
 * info). The call is answered whether or not the permission was granted; only what it can read
 * differs (a refused locate answers the locate plugin's failure: location not enabled; a refused
 * call answers "No Permissions").
 */
public class ImplPermissionListener implements PermissionListener {
    private final H5Fragment h5Fragment;
    private final H5WebView webView;

    public ImplPermissionListener(H5Fragment h5Fragment, H5WebView webView) {
        this.h5Fragment = h5Fragment;
        this.webView = webView;
    }

    private void finishRequest(int requestCode, boolean granted) {
        if (webView == null) {
            return;
        }
        // Granted: locating starts with the stored command. Refused: the page's callback gets the
        // error text and a data object carrying the request's sequenceId; when the request had
        // none, org.json's put of null leaves the key out.
        if (requestCode == 1 && webView.getLocateEventListener() != null) {
            H5URLCommand command = webView.getLocateEventListener().getUrlCommand();
            if (granted) {
                webView.getLocateEventListener().startLocate(command);
            } else {
                JSONObject data = new JSONObject();
                try {
                    data.put("sequenceId", command.getArgumentsDict().optString("sequenceId", null));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.getLoadJsHolder().eventCallBackToH5(command.getCallbackTagName(), "(-201)定位未开启", data);
            }
        } else if (requestCode == 3 && webView.getBusinessEventListener() != null) {
            // Device info is fetched whatever the outcome; the granted flag is not read on this
            // path or for code 16.
            webView.getBusinessEventListener().getDeviceInfoByFragment(webView.getBusinessEventListener().getUrlCommand());
        } else if (requestCode == 6 && webView.getUtilEventListener() != null) {
            H5URLCommand command = webView.getUtilEventListener().getUrlCommand();
            if (granted) {
                webView.getUtilEventListener().callPhoneAfterPermission(command);
            } else {
                // A refused call is answered with no data object.
                webView.getLoadJsHolder().eventCallBackToH5(command.getCallbackTagName(), "No Permissions", null);
            }
        } else if (requestCode == 16 && webView.getHyAppEventListener() != null) {
            webView.getHyAppEventListener().getDeviceInfoByFragment(webView.getHyAppEventListener().getUrlCommand());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
        finishRequest(requestCode, true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
        finishRequest(requestCode, false);
    }

    @Override
    public void onShowRequestPermissionRationale(int requestCode, boolean isForceDeniedAndDoNotAskAgain, String... permissions) {
        // A rationale prompt ends the request as refused; nothing here asks again.
        finishRequest(requestCode, false);
    }

    @Override
    public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
        finishRequest(requestCode, false);
    }
}
