/*
 * Turns a raw permission-request result into PermissionListener callbacks for a single permission
 * and keeps a per-permission flag in key-value storage under "ctrip_payment_setting". The fragment
 * or activity given to the constructor decides how the rationale check is made and which activity
 * is passed to the settings-page jump. A grant stores true and reports onPermissionsGranted. A
 * denial reports onPermissionsDenied and, when no rationale should be shown, either sets the
 * stored flag to false or, if it is already false, opens the settings page.
 */
package ctrip.android.pay.foundation.permission

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.permission.PermissionListener
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.jumpSettingPage
import ctrip.android.view.h5v2.view.H5Fragment

class PayPermissionListener : H5Fragment.PermissionResultListener {
    /**
     * Holds a Fragment or an Activity; with the single-argument constructor it stays null, so the
     * rationale check reads as false and a null activity is passed to the settings jump.
     */
    var targetView: Any? = null
    val listener: PermissionListener

    constructor(listener: PermissionListener) {
        this.listener = listener
    }

    constructor(fragment: Fragment, listener: PermissionListener) : this(listener) {
        targetView = fragment
    }


    constructor(activity: Activity, listener: PermissionListener) : this(listener) {
        targetView = activity
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 0 with exactly one permission is handled; any other result produces no
        // callback at all.
        if (requestCode == 0 && permissions != null && permissions.size == 1) {
            val permission = permissions[0]
            // Only the first grant result is checked, matching the single requested permission.
            if (grantResults?.get(0) == PackageManager.PERMISSION_GRANTED) {
                PayKVStorageUtil.setBoolean("ctrip_payment_setting", permission, true)
                listener.onPermissionsGranted(requestCode, grantResults, permission)
            } else {
                var activity: FragmentActivity? = null
                val shouldShowRequestPermissionRationale: Boolean
                if (targetView is Fragment) {
                    val fragment = targetView as Fragment
                    activity = fragment.activity
                    shouldShowRequestPermissionRationale = fragment.shouldShowRequestPermissionRationale(permission)
                } else if (targetView is Activity) {
                    val curActivity = targetView as Activity
                    // The cast yields null unless the Activity is a FragmentActivity.
                    activity = curActivity as? FragmentActivity
                    shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(curActivity, permission)
                } else {
                    shouldShowRequestPermissionRationale = false
                }
                listener.onPermissionsDenied(requestCode, grantResults, permission)
                // Without a rationale, the first denial is only recorded; later denials send the user to the settings page
                if (!shouldShowRequestPermissionRationale) {
                    // The flag defaults to true. With no stored value, the first such denial reads
                    // true and stores false, and the next denial reads false and opens settings. A
                    // later grant stores true again, which restarts the cycle.
                    if (PayKVStorageUtil.getBoolean("ctrip_payment_setting", permission, true)) {
                        PayKVStorageUtil.setBoolean("ctrip_payment_setting", permissions[0], false)
                    } else {
                        jumpSettingPage(activity)
                    }
                }
            }
        }
    }
}
