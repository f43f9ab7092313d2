/*
 * Fills a NetworkModel from NetworkHelper queries and the telephony service, writing each yes/no
 * answer as the text "1" or "0".
 */
package ctrip.android.sephone.apiutils.jazz

import android.content.Context
import android.telephony.TelephonyManager
import ctrip.android.sephone.apiutils.network.NetworkHelper
import ctrip.android.sephone.apiutils.network.NetworkModel

/**
 * Fills the network part of the device-environment report.
 */
object NetworkInfoUtils {

    fun initNetworkInfo(context: Context?, model: NetworkModel) {
        if (context == null) return
        model.reset()
        model.net = NetworkHelper.getNetworkTypeInfo(context)
        // The wifi flag comes from the type text, matched without regard to case, so a type such
        // as "wifi" also gives "1".
        model.wifi = if (model.net.contains("WIFI", true)) "1" else "0"
        model.proxy = if (NetworkHelper.isWifiProxy(context)) "1" else "0"
        model.vpn = if (NetworkHelper.isVpnUsed()) "1" else "0"
        model.carrierName = NetworkHelper.getCarrierName(context)
        model.iP = NetworkHelper.getIpAddress(context)
        // A null check list becomes "", otherwise its entries joined with commas.
        model.netList = NetworkHelper.networkCheckList(context)?.joinToString(",") ?: ""
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing telephony service or any exception while reading the operator gives "".
        val operator = try {
            telephony?.networkOperator ?: ""
        } catch (e: Exception) {
            ""
        }
        // The operator code starts with the three-digit mobile country code; shorter text such as
        // "" gives "" here, and so mobile "0".
        model.mobileCountryCode = if (operator.length >= 3) operator.substring(0, 3) else ""
        model.mobile = if (model.mobileCountryCode.isNotEmpty()) "1" else "0"
    }
}
