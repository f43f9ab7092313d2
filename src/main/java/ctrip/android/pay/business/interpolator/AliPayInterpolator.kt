/*
 * Internal result constants that AliPayHandleResponse.onResult translates into the listener's
 * operation codes.
 */
package ctrip.android.pay.business.interpolator

class AliPayInterpolator {
    companion object {
        const val SUCCESS = 0
        const val FAIL = 1
        const val CANCEL = 2
        const val UNKNOWN = 3
        const val APPLY_TOKEN: String = "apply_token"
    }
}
