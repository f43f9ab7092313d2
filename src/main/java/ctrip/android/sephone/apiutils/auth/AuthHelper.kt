/*
 * Read-only checks of whether a Context holds each runtime permission the device report lists,
 * plus notifications, fingerprint enrolment and Wi-Fi support. Each check returns false for a null
 * Context, except the body-sensor check on old API levels, and each runs independently, so any
 * order of calls works.
 */
package ctrip.android.sephone.apiutils.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the app holds each permission (or feature) the device-environment report lists.
 */
object AuthHelper {

    /**
     * Shared by the permission checks: a null context counts as not granted.
     */
    private fun granted(context: Context?, permission: String): Boolean {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * BODY_SENSORS was added in API 20 (KITKAT_WATCH). Below that level it reports true without
     * consulting the context.
     */
    @JvmStatic
    fun isSensorsPermissionGranted(context: Context?): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || granted(context, Manifest.permission.BODY_SENSORS)

    @JvmStatic
    fun isRecordAudioPermissionGranted(context: Context?) = granted(context, Manifest.permission.RECORD_AUDIO)

    @JvmStatic
    fun isCameraPermissionGranted(context: Context?) = granted(context, Manifest.permission.CAMERA)

    @JvmStatic
    fun isReadContactsPermissionGranted(context: Context?) = granted(context, Manifest.permission.READ_CONTACTS)

    @JvmStatic
    fun isWriteContactsPermissionGranted(context: Context?) = granted(context, Manifest.permission.WRITE_CONTACTS)

    @JvmStatic
    fun isReadCalendarPermissionGranted(context: Context?) = granted(context, Manifest.permission.READ_CALENDAR)

    @JvmStatic
    fun isWriteCalendarPermissionGranted(context: Context?) = granted(context, Manifest.permission.WRITE_CALENDAR)

    @JvmStatic
    fun isWriteExternalStoragePermissionGranted(context: Context?) =
        granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Either fine or coarse location is enough to count as granted.
     */
    @JvmStatic
    fun isLocationPermissionGranted(context: Context?) =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Reports whether the user has app notifications enabled, not a permission grant.
     */
    @JvmStatic
    fun isNotificationPermissionGranted(context: Context?): Boolean =
        context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * True when the device has a fingerprint enrolled.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isFingerPrintRegister(context: Context?): Boolean {
        if (context == null) return false
        return try {
            // The safe cast turns a missing or unexpected service into null, which the next line
            // treats as not enrolled.
            val manager = context.getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
            // Requires both fingerprint hardware and at least one enrolled finger.
            manager != null && manager.isHardwareDetected && manager.hasEnrolledFingerprints()
        } catch (e: Exception) {
            // Any exception the manager throws counts as not enrolled.
            false
        }
    }

    /**
     * Checks that the device has the Wi-Fi feature, not whether Wi-Fi is on or permitted.
     */
    @JvmStatic
    fun isWifiSupported(context: Context?): Boolean =
        context != null && context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
}
