/*
 * Checks permissions through the checker that CtripPayInit supplies and logs the outcome for
 * storage permissions. When no checker is registered, the check reports false. The logger receives
 * the single combined result, so every entry it writes carries the same flag.
 */
package ctrip.android.pay.foundation.util

import android.Manifest
import android.content.Context
import ctrip.android.pay.foundation.init.CtripPayInit

object PayPermissionUtil {

    fun payCheckPermission(context: Context?, vararg permissions: String): Boolean {
        // All requested permissions are checked in one call, giving a single overall result.
        var result = CtripPayInit.getPermission()?.checkPermission(
            context,
            permissions.toMutableList()
        ) ?: false
        //记录各类权限的状况
        logDisablePermisssion(result, *permissions)
        return result
    }

    //记录各类权限获取的情况
    private fun logDisablePermisssion(isHasPermission: Boolean, vararg permissions: String) {
        var logPremissionArray = permissions
        logPremissionArray.run {
            // Only the read and write external storage permissions are logged; asking for both
            // writes two events with the same flag, and other permissions are ignored.
            logPremissionArray.forEach {
                when (it) {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        PayLogUtil.payLogDevTrace(
                            "Pay_C_mainpay_nostoragepermission",
                            "isHasWritePermission:${isHasPermission}"
                        )
                    }

                    Manifest.permission.READ_EXTERNAL_STORAGE -> {
                        PayLogUtil.payLogDevTrace(
                            "Pay_C_mainpay_nostoragepermission",
                            "isHasReadPermission:${isHasPermission}"
                        )
                    }
                }
            }
        }
    }
}
