/*
 * Lets a web page check one Android runtime permission, chosen by a numeric permissionType, and
 * asks the user for it when it is not yet held. The answer is a JSON object whose "result" is "1"
 * or "0", sent through callBackToH5. The method runs directly on the calling thread, without
 * posting to a handler. When a request is needed, the answer is sent later from the
 * CTPermissionHelper callback, which fills the same final result object.
 */
package ctrip.common.hybrid.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.android.basebusiness.permission.PermissionUtils;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

/**
 * 异步校验Android授权手段。
 */
public class H5PermissionPlugin extends H5Plugin {
    public static final String TAG = "CheckPermission_a";

    @JavascriptInterface
    public void checkPermission(String commandString) {
        // 命令处理
        final H5URLCommand cmd = new H5URLCommand(commandString);
        JSONObject parasDict = cmd.getArgumentsDict();
        // Missing arguments end the call silently, with no callback.
        if (parasDict != null) {
            // 获取权限类型
            int permissionType = parasDict.optInt("permissionType", 0);
            // 校验具体权限
            Activity activity = FoundationContextHolder.getCurrentActivity();
            // With no current activity the method returns without any callback.
            if (activity == null)
                return;
            String targetPermission = null;
            // Only types 1 to 6 map to a permission. The default of 0, or any other value, leaves
            // targetPermission null.
            switch (permissionType) {
                case 1:
                    targetPermission = "android.permission.CAMERA";
                    break;
                case 2:
                    targetPermission = "android.permission.READ_EXTERNAL_STORAGE";
                    break;
                case 3:
                    targetPermission = "android.permission.ACCESS_COARSE_LOCATION";
                    break;
                case 4:
                    targetPermission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    break;
                case 5:
                    targetPermission = "android.permission.ACCESS_FINE_LOCATION";
                    break;
                case 6:
                    targetPermission = "android.permission.CALL_PHONE";
                    break;
            }

            final JSONObject result = new JSONObject();// 内部校验结束后用来装 结果数据
            // An unmapped type is reported as "0" straight away, with no request made.
            if (targetPermission == null) {
                putToJson(result, "result", "0");
                callBackToH5(cmd.getCallbackTagName(), result);
                return;
            }
            // 判断是否拥有具体权限
            if (!PermissionUtils.hasSelfPermissions(FoundationContextHolder.getCurrentActivity(), targetPermission)) { // 判断targetPermission权限是否拥有
                CTPermissionHelper.requestPermissions(activity, new String[]{targetPermission}, true, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] grantPermissions, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // If either array is null or empty the loop is skipped and the result is
                        // reported as "1".
                        if (grantPermissions != null && grantPermissions.length > 0 && permissionResults != null
                                && permissionResults.length > 0) {
                            for (CTPermissionHelper.PermissionResult eachResult : permissionResults) {
                                // Any single non-zero grantResult makes the whole answer "0" and
                                // stops the loop.
                                if (eachResult.grantResult != 0) {
                                    // 有一个失败了，就判断为失败
                                    putToJson(result, "result", "0");
                                    callBackToH5(cmd.getCallbackTagName(), result);
                                    return;
                                }
                            }
                        }
                        putToJson(result, "result", "1");
                        callBackToH5(cmd.getCallbackTagName(), result);
                    }

                    @Override
                    public void onPermissionsError(String message, String[] requestPermissions, CTPermissionHelper.PermissionResult[]
                            permissionResults) {
                        putToJson(result, "result", "0");
                        callBackToH5(cmd.getCallbackTagName(), result);
                    }
                });
            } else {
                // "1"表明当前权限已授权
                putToJson(result, "result", "1");
                callBackToH5(cmd.getCallbackTagName(), result);
            }
        }
    }

    /**
     * Swallows the checked exception from JSONObject.put; on failure the key is simply left out.
     */
    public void putToJson(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
    }
}
