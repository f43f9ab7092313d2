package ctrip.android.pay.business.auth.util

import ctrip.android.pay.business.utils.PayMobileConfig

/**
 * Switches of the real-name authentication offered after payment.
 */
object AuthUtil {
    /**
     * Whether real-name authentication may be asked after the payment ("time difference" auth), as
     * the pay mobile config says.
     */
    @JvmStatic
    fun isSupportTimeDifferenceAuth(): Boolean = PayMobileConfig.isSupportTimeDifferenceAuth
}
