/*
 * Adapts the permission check and request calls to the platform permission helpers, turning null
 * lists into empty arrays and result arrays back into mutable lists.
 */
package ctrip.android.pay.common.remote

import android.app.Activity
import android.content.Context
import ctrip.android.basebusiness.permission.CTPermissionHelper
import ctrip.android.basebusiness.permission.PermissionUtils
import ctrip.android.pay.paybase.utils.permission.IPayPermission
import ctrip.android.pay.paybase.utils.permission.PermissionCallback

class PayPermissionImpl : IPayPermission {
    override fun checkPermission(context: Context?, permissions: List<String>?): Boolean {
        // A null list becomes a check with no permissions.
        return payCheckPermission(context, *(permissions ?: emptyList()).toTypedArray())
    }

    override fun requestPermissions(context: Activity?, permissions: List<String>?,
                                    callback: PermissionCallback?) {
        // Only the permission names are forwarded to the callback; the per-permission results are
        // dropped.
        CTPermissionHelper.requestPermissions(context, (permissions ?: emptyList()).toTypedArray(), true, object : CTPermissionHelper.CTPermissionCallback {
            override fun onPermissionCallback(strings: Array<out String>?, permissionResults: Array<out CTPermissionHelper.PermissionResult>?) {
                callback?.onCallback(strings?.toMutableList())
            }

            override fun onPermissionsError(errMsg: String?, strings: Array<out String>?, permissionResults: Array<out CTPermissionHelper.PermissionResult>?) {
                // The error message is wrapped in a Throwable, with the names passed alongside.
                callback?.onException(strings?.toMutableList(), Throwable(errMsg))
            }
        })
    }

    private fun payCheckPermission(context: Context?, vararg permissions: String): Boolean {
        // This sorts the given permissions inside PermissionUtils, and getGrantedPermissions reads
        // that stored result, so the sort must come first.
        PermissionUtils.sortGrantedAndDeniedPermissions(context, *permissions)
        // One granted permission is enough: CAMERA granted with LOCATION denied returns true.
        if (PermissionUtils.getGrantedPermissions().size > 0) {
            return true
        }
        return false
    }
}
