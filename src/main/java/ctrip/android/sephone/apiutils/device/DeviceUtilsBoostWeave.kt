/*
 * Answers TelephonyManager.getPhoneCount according to the action PrivacyManager returns for that
 * call. A listen action gives the live count. An inject action gives a count read from
 * CacheProvider, where a missing entry is filled from the live call (or "0" if that call throws)
 * and stored with 60 as its last argument. Any other action gives 0.
 */
package ctrip.android.sephone.apiutils.device

import android.telephony.TelephonyManager
import android.util.Log

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType
import com.ctrip.infosec.firewall.v2.sdk.util.CacheProvider
import com.knightboost.lancet.api.annotations.Proxy
import com.knightboost.lancet.api.annotations.TargetClass

internal object DeviceUtilsBoostWeave {

    @Proxy("getPhoneCount")
    @TargetClass("android.telephony.TelephonyManager")
    @JvmStatic
    fun getPhoneCountHook(manager: TelephonyManager): Int {
        val type = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.telephony.TelephonyManager", "getPhoneCount")
        return when {
            (ActionType.listen == type) -> {
                manager.phoneCount
            }
            (ActionType.inject == type) -> {
                var phoneCountText: String? = CacheProvider.instance().get("android.telephony.TelephonyManager:getPhoneCount")
                if (phoneCountText == null) {
                    phoneCountText = try {
                        manager.phoneCount.toString()
                    } catch (e: Exception) {
                        Log.e("TelephonyManagerHook", e.toString())
                        "0"
                    }
                    CacheProvider.instance().set("android.telephony.TelephonyManager:getPhoneCount", phoneCountText, 60)
                }
                // The cache stores the count as text, so it is parsed back into an Int here.
                phoneCountText!!.toInt()
            }
            else -> {
                0
            }
        }
    }
}
