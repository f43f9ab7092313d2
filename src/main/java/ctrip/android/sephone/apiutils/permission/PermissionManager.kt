/*
 * Answers whether the app holds location or phone-state permission, returning false for a null
 * context instead of throwing.
 */
package ctrip.android.sephone.apiutils.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/**
 * Permission checks made before reading cell, network and phone-state data.
 */
object PermissionManager {

    /**
     * Either fine or coarse location is enough to count as granted.
     */
    @JvmStatic
    fun isLocationPermissionGranted(context: Context?): Boolean =
        context != null && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

    @JvmStatic
    fun isReadPhoneSTATEPermissionGranted(context: Context?): Boolean =
        context != null && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
}
