/*
 * Checks a list of Android permissions against a context, and requests them from an activity with
 * the result reported through PermissionCallback.
 */
package ctrip.android.pay.paybase.utils.permission

import android.app.Activity
import android.content.Context

interface IPayPermission {
    fun checkPermission(context: Context?, permissions: List<String>?):Boolean
    fun requestPermissions(context: Activity?, permissions: List<String>?, callback: PermissionCallback?)
}
