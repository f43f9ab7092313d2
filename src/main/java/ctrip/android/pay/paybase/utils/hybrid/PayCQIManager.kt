/*
 * Process-wide registry from names to IPayCQInterface implementations. register replaces any
 * earlier entry with the same name, unRegister removes it, and get casts the stored object to the
 * caller's requested type.
 */
package ctrip.android.pay.paybase.utils.hybrid

import android.util.ArrayMap
import ctrip.android.pay.paybase.utils.hybrid.interfaces.IPayCQInterface

/**
 * <p/>
 * CQI consist QInteface IInterface
 */
object PayCQIManager {

    const val WX_PAY_POINTS = "wechat_pay_points"

    private val payHybrids = ArrayMap<String, IPayCQInterface>()

    @JvmStatic
    fun register(hybridName: String, iPayCQInterface: IPayCQInterface) {
        payHybrids.put(hybridName, iPayCQInterface)
    }

    @JvmStatic
    fun unRegister(hybridName: String) {
        if (payHybrids.containsKey(hybridName)) {
            payHybrids.remove(hybridName)
        }
    }

    @JvmStatic
    operator fun <T : IPayCQInterface> get(hybridName: String): T? {
        var t: T? = null
        if (payHybrids.containsKey(hybridName)) {
            val hybrid = payHybrids[hybridName]
            if (hybrid != null) {
                // The cast is unchecked because T is erased, so a type mismatch surfaces only
                // where the caller uses the result as T.
                t = hybrid as T
            }
        }
        return t
    }
}
