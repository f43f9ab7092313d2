/*
 * Vibrates the device for 300 ms through the application's Vibrator service, skipping silently
 * when either is unavailable.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import android.os.Vibrator
import ctrip.android.pay.foundation.init.CtripPayInit

object VibratorHelper {

    fun startVibrate() {
        try {
            val vibrator = CtripPayInit.getApplication()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(300)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
