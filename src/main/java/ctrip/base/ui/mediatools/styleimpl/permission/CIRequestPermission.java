/*
 * Adapts a permission request to CTPermissionHelper and reduces every outcome to one no-argument
 * callback. The request goes through the Activity or the Fragment entry point, chosen by the
 * runtime type of ctx. When param.isNoDialogIfRefuse() is true it uses the overload that takes an
 * extra false argument. Grant results and errors both end in the same onRequestPermissionsResult()
 * call, so the caller learns only that the request finished, not what was granted.
 */
package ctrip.base.ui.mediatools.styleimpl.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.permission.CTPermissionHelper;

public class CIRequestPermission implements IRequestPermission {
    @Override
    public void doRequestPermissions(Object ctx, RequestPermissionsParam param, final OnRequestPermissionsCallback callback) {
        // With a null param or ctx nothing is requested, but a non-null callback is still called
        // once so the caller's flow goes on. With a null callback the method just returns, and so
        // the inner callbacks never dereference a null.
        if (callback == null || param == null || ctx == null) {
            if (callback != null) callback.onRequestPermissionsResult();
            return;
        }
        // Despite its name, this flag is just param.isNoDialogIfRefuse(). True selects the helper
        // overloads that take the extra false argument.
        boolean isNeedPermission = param.isNoDialogIfRefuse();
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (isNeedPermission) {
                CTPermissionHelper.requestPermissions(activity, param.getRequestPermissions(), false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // The permission names and results are dropped, because the callback takes
                        // no arguments.
                        callback.onRequestPermissionsResult();
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        // An error is reported exactly like a normal result, so the caller cannot
                        // tell the two apart.
                        callback.onRequestPermissionsResult();
                    }
                });
            } else {
                CTPermissionHelper.requestPermissions(activity, param.getRequestPermissions(), new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }
                });
            }

        } else if (ctx instanceof Fragment) {
            // A Fragment uses the fragment-based helper, split on the same flag as the Activity
            // branch. A ctx that is neither an Activity nor a Fragment matches no branch, so no
            // request is made and callback is not called.
            Fragment fragment = (Fragment) ctx;
            if (isNeedPermission) {
                CTPermissionHelper.requestPermissionsByFragment(fragment, param.getRequestPermissions(), false, new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }
                });
            } else {
                CTPermissionHelper.requestPermissionsByFragment(fragment, param.getRequestPermissions(), new CTPermissionHelper.CTPermissionCallback() {
                    @Override
                    public void onPermissionCallback(String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }

                    @Override
                    public void onPermissionsError(String s, String[] strings, CTPermissionHelper.PermissionResult[] permissionResults) {
                        callback.onRequestPermissionsResult();
                    }
                });
            }
        }
    }
}
