/*
 * Implements all four PermissionListener callbacks with empty bodies, so a caller can subclass it
 * and override only the outcomes it needs, such as granted or denied.
 */
package ctrip.android.pay.foundation.permission

import ctrip.android.basebusiness.permission.PermissionListener

open class PayPermissionAdapter : PermissionListener {

    override fun onPermissionsDenied(requestCode: Int, grantResults: IntArray?, vararg permissions: String?) {
    }

    override fun onShowRequestPermissionRationale(requestCode: Int, isShowRationale: Boolean, vararg permissions: String?) {
    }

    override fun onPermissionsError(requestCode: Int, grantResults: IntArray?, errorMsg: String?, vararg permissions: String?) {
    }

    override fun onPermissionsGranted(requestCode: Int, grantResults: IntArray?, vararg permissions: String?) {
    }
}
