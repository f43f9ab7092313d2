/*
 * Reports the requested permissions; onException has an empty default body, so implementers may
 * leave it out.
 */
package ctrip.android.pay.paybase.utils.permission

interface PermissionCallback {
    fun onCallback(permissions: List<String>?)
    fun onException(permissions: List<String>?, throwable: Throwable?) {
    }
}
