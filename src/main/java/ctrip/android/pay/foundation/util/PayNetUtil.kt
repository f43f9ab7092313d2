package ctrip.android.pay.foundation.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Network facts for the pay statistics, and the hook of the UI test mode.
 */
object PayNetUtil {

    /** Set by the pay test settings; then each answer is written to the pay log as well. */
    @JvmStatic
    var uiTestOpen = false

    @JvmStatic
    fun isUITest(): Boolean = uiTestOpen

    @JvmStatic
    fun sendUITestMessage(serviceCode: String?, body: String?) {
        if (uiTestOpen) {
            PayFileLogUtil.payFileWritePaymentLog("UITEST | $serviceCode | $body")
        }
    }

    /**
     * "WIFI", "MOBILE", "ETHERNET", "OTHER" or "NONE".
     */
    @JvmStatic
    fun getNetWorkDes(context: Context?): String {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "NONE"
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OTHER"
        }
    }
}
