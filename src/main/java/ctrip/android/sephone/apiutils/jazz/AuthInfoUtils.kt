/*
 * Fills an AuthModel with one status string per capability from AuthHelper permission and feature
 * checks, then writes the model as JSON to the debug log. Most fields get "InUse" when their check
 * passes and "Denied" otherwise. Contacts and calendar get two-character read and write flags
 * instead. The caller's model is changed in place and nothing is returned.
 */
package ctrip.android.sephone.apiutils.jazz

import android.content.Context
import com.alibaba.fastjson.JSONObject
import ctrip.android.sephone.apiutils.auth.AuthHelper
import ctrip.android.sephone.apiutils.auth.AuthModel

object AuthInfoUtils {

    /**
     * Every check runs on each call with no caching. The sensors check is called three times and
     * the notification check twice.
     */
    fun getAuthInfo(context: Context, authModel: AuthModel) {
        authModel.accelerometer =
            if (AuthHelper.isSensorsPermissionGranted(context)) "InUse" else "Denied"
        authModel.gyro =
            if (AuthHelper.isSensorsPermissionGranted(context)) "InUse" else "Denied"
        authModel.stepCounting =
            if (AuthHelper.isSensorsPermissionGranted(context)) "InUse" else "Denied"
        authModel.audio =
            if (AuthHelper.isRecordAudioPermissionGranted(context)) "InUse" else "Denied"
        authModel.camera =
            if (AuthHelper.isCameraPermissionGranted(context)) "InUse" else "Denied"
        // The first character is "r" or "-" for read and the second is "w" or "-" for write, so
        // read only gives "r-", both give "rw" and neither gives "--".
        authModel.address = ((if (AuthHelper.isReadContactsPermissionGranted(context)) "r" else "-")
                + if (AuthHelper.isWriteContactsPermissionGranted(context)) "w" else "-")
        authModel.calendar =
            ((if (AuthHelper.isReadCalendarPermissionGranted(context)) "r" else "-")
                    + if (AuthHelper.isWriteCalendarPermissionGranted(context)) "w" else "-")
        authModel.photo =
            if (AuthHelper.isWriteExternalStoragePermissionGranted(context)) "InUse" else "Denied"
        authModel.location =
            if (AuthHelper.isLocationPermissionGranted(context)) "InUse" else "Denied"
        authModel.push =
            if (AuthHelper.isNotificationPermissionGranted(context)) "InUse" else "Denied"
        authModel.remind =
            if (AuthHelper.isNotificationPermissionGranted(context)) "InUse" else "Denied"
        authModel.fpr =
            if (AuthHelper.isFingerPrintRegister(context)) "InUse" else "Denied"
        authModel.wifi =
            if (AuthHelper.isWifiSupported(context)) "InUse" else "Denied"

        Utils.doDebugLog("getAuthInfo", JSONObject.toJSONString(authModel))
    }
}
