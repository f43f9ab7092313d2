/*
 * Exposes Android runtime-permission handling to React Native JavaScript. Callers pass a map whose
 * "functions" array lists feature keys, and PermissionUtils.permissionMap turns each key into an
 * Android permission string or the special value "checkGps". checkPermissions reports the current
 * state of each key at once. requestPermissions asks the system for the non-GPS permissions and
 * answers when the helper's callback fires. gotoSystemSetting opens the app's system details page.
 * Every reply goes through CRNPluginManager.gotoCallback with a success map or a failed map (code
 * -1), plus a result map keyed by feature name where there is one.
 */
package ctrip.common.crn.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.fbreact.specs.NativePermissionSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CRN权限Module
 */
@ReactModule(name = NativePermissionModule.NAME)
public class NativePermissionModule extends NativePermissionSpec {

    /**
     * Name registered with the React bridge and returned by getName, so JavaScript reaches this
     * module as "Permission".
     */
    public static final String NAME = "Permission";

    public NativePermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void checkPermissions(ReadableMap pkgInfo, Callback callback) {
        // Created before the try so the catch block can still send back whatever states were
        // gathered before an exception.
        WritableMap returnParam = new WritableNativeMap();
        try {
            ReadableArray functions = pkgInfo.getArray("functions");
            if (functions == null) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "cant find functions"));
                return;
            }
            ArrayList<Object> list = ReactNativeJson.toArrayList(functions);
            if (list == null) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "functions toArrayList error "));
                return;
            }
            if (PermissionUtils.permissionMap == null || PermissionUtils.permissionMap.size() < 0) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "permissionMap null"));
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                // Keys with no mapping are skipped, so they are simply absent from the result map.
                String permission = PermissionUtils.permissionMap.get(list.get(i));
                if (permission == null)
                    continue;
                // The GPS entry is judged by whether location services are available rather than
                // by a runtime permission, so it only yields "1" or "0". Other entries yield "1"
                // when granted, "2" when not granted but a rationale should be shown, and "0"
                // otherwise.
                if (permission.equals("checkGps") ? CTLocationUtil.isLocationServiceAvailable() : PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), permission)) {
                    //判断功能所需权限指定true
                    returnParam.putString((String) list.get(i), "1");
                } else if (!permission.equals("checkGps") && PermissionUtils.shouldShowRequestPermissionRationale(FoundationContextHolder.getCurrentActivity(), permission)) {
                    //用户曾拒绝过该权限，需要向用户说明
                    returnParam.putString((String) list.get(i), "2");
                } else {
                    //判断功能所需权限指定false
                    returnParam.putString((String) list.get(i), "0");
                }
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), returnParam);
        } catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, e.getMessage()), returnParam);
        }
    }

    @Override
    public void gotoSystemSetting(Callback callback) {
        // Prefers the activity attached to the React context and falls back to the foundation
        // holder's current activity; with neither, the method returns without invoking the
        // callback.
        Activity activity = getCurrentActivity();
        if (activity == null)
            activity = FoundationContextHolder.getCurrentActivity();
        if (activity == null)
            return;
        // A "package:" URI naming this app makes the details-settings action open this app's own
        // settings page.
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivity(intent);
        // Success only means the settings screen was launched; it says nothing about permissions
        // changed there.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap());
    }

    @Override
    public void requestPermissions(ReadableMap pkgInfo, Callback callback) {
        WritableMap returnParam = new WritableNativeMap();
        try {
            ReadableArray functions = pkgInfo.getArray("functions");
            if (functions == null) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "cant find functions"));
                return;
            }
            ArrayList<Object> list = ReactNativeJson.toArrayList(functions);
            if (list == null) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "functions toArrayList error "));
                return;
            }
            if (PermissionUtils.permissionMap == null || PermissionUtils.permissionMap.size() < 0) {
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "permissionMap null"));
                return;
            }
            // Maps each Android permission back to the feature key that asked for it, so results
            // arrive under the caller's keys; if two keys share one permission, the later key owns
            // the mapping while the permission is listed twice.
            Map<String, String> permissionsMapping = new HashMap<>();
            List<String> requestNeedPermissions = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // 拿到一个使用某一功能（比如相机）所需要的权限
                String permission = PermissionUtils.permissionMap.get(list.get(i));
                // GPS entries are left out here, so they get no value in this reply; their state
                // comes only from checkPermissions.
                if (permission != null && !permission.equals("checkGps")) {
                    requestNeedPermissions.add(permission);
                    permissionsMapping.put(permission, (String) list.get(i));
                }
            }
            if (requestNeedPermissions.size() > 0) {
                CTPermissionHelper.requestPermissions(FoundationContextHolder.getCurrentActivity(), requestNeedPermissions.toArray(new String[requestNeedPermissions.size()]), new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                        try {
                            // Each returned permission is written under its feature key as "1" if
                            // granted or "0" otherwise, pairing results with permissions by index.
                            if (permissions != null && permissions.length > 0 && results != null && results.length > 0) {
                                for (int i = 0; i < permissions.length; i++) {
                                    returnParam.putString(permissionsMapping.get(permissions[i]), results[i].grantResult == PackageManager.PERMISSION_GRANTED ? "1" : "0");
                                }
                            }
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), returnParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Handle Request Permissions Error:" + e.getMessage()));
                        }
                    }

                    @Override
                    public void onPermissionsError(String errMsg, String[] permissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Request Permissions Error:" + errMsg));
                    }
                });
            } else {
                // Reached when every key was unknown or GPS, so nothing was requested; the caller
                // gets a failure rather than an empty success.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, "Request Permissions is null"));
            }
        } catch (Exception e) {
            // Covers failures while preparing the request; errors that arise later in the
            // asynchronous callback are reported by that callback's own handlers.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(-1, e.getMessage()), returnParam);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
