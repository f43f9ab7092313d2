/*
 * Carries the display text, safe-phone details, entered password and fingerprint options for the
 * set-password flow; nullable fields stay null until the flow assigns them.
 */
package ctrip.android.pay.business.password.model

import ctrip.business.ViewModel

import kotlin.Pair

class PaySetPasswordModel : ViewModel() {
    var title: String? = null
    var subTitle: String? = null
    var protocolTitle: String? = null
    var protocolUrl: String? = null
    var defaultSafePhone: String? = null
    var safePhone: String? = null
    var guideSafePhone: Boolean? = null
    var phoneAndCodeMap: Pair<String, String>? = null
    var password: String? = null
    /**
     * Keeps the starting inputs alongside the state built from them.
     */
    var initModel: PaySetPasswordInitModel? = null
    var defaultOpenFingerPay = false
    var openFinger: Boolean? = null
    var supportFinger = false
    var allowSkip = false
}
