/*
 * Answers an H5 request to check and, if needed, obtain one Android runtime permission for the
 * current activity. The numeric permissionType from the arguments picks a manifest permission. If
 * that permission is already held, "1" is returned at once; otherwise CTPermissionHelper asks the
 * user and its callback decides the answer. Every outcome is sent back as {"result":"1"} or
 * {"result":"0"} through callBackToH5 with the command's callback tag.
 */
package ctrip.common.hybrid.pluginv2;

import android.Manifest;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.view.h5v2.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

public class H5PermissionPlugin extends H5Plugin {
    public final static String TAG = "CheckPermission_a";

    @JavascriptInterface
    public void checkPermission(String url) {
        final H5URLCommand command = new H5URLCommand(url);
        JSONObject argsDict = command.getArgumentsDict();
        // When the arguments are missing or there is no current activity, the method returns
        // without any callback.
        if (argsDict == null) {
            return;
        }
        int permissionType = argsDict.optInt("permissionType", 0);
        String permissionScope = null;
        final JSONObject result = new JSONObject();
        final Activity activity = FoundationContextHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }

        switch (permissionType) {
            case 1: //camera
                permissionScope = Manifest.permission.CAMERA;
                break;
            case 2: //read_external_storage
                permissionScope = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case 3: //access_coarse_location
                permissionScope = Manifest.permission.ACCESS_COARSE_LOCATION;
                break;
            case 4: //write_external_storage
                permissionScope = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 5: //access_fine_location
                permissionScope = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 6: //call_phone
                permissionScope = Manifest.permission.CALL_PHONE;
                break;
            // An unknown or missing type (the default is 0) is answered "0" at once, without
            // asking the user.
            default:
                putToJson(result, "result", "0");
                callBackToH5(command.getCallbackTagName(), result);
                return;
        }
        // The check uses a fresh lookup of the current activity, while the request below uses the
        // activity captured earlier.
        if (!PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), permissionScope)) {
            CTPermissionHelper.requestPermissions(activity, new String[]{permissionScope}, true, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    // Empty or missing arrays are treated as granted.
                    if (permissions == null || permissions.length <= 0 || results == null || results.length <= 0) {
                        putToJson(result, "result", "1");
                        callBackToH5(command.getCallbackTagName(), result);
                        return;
                    }
                    for (CTPermissionHelper.PermissionResult permissionResult : results) {
                        // A grantResult other than 0 means denied, since 0 is
                        // PackageManager.PERMISSION_GRANTED. The first denied result answers "0"
                        // and stops the loop.
                        if (permissionResult.grantResult != 0) {
                            putToJson(result, "result", "0");
                            callBackToH5(command.getCallbackTagName(), result);
                            return;
                        }

                    }
                    putToJson(result, "result", "1");
                    callBackToH5(command.getCallbackTagName(), result);
                }

                @Override
                public void onPermissionsError(String msg, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    putToJson(result, "result", "0");
                    callBackToH5(command.getCallbackTagName(), result);
                }
            });
        } else {
            putToJson(result, "result", "1");
            callBackToH5(command.getCallbackTagName(), result);
        }
    }

    /**
     * Any exception from JSONObject.put is swallowed, so a failed put leaves the result without
     * that key.
     */
    public void putToJson(JSONObject resultJSON, String name, String value) {
        try {
            resultJSON.put(name, value);
        } catch (Exception e) {
        }

    }
}
