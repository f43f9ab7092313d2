/*
 * Integer result codes for fingerprint verification, running from 1000 for success to 1007 for
 * lockout, kept as constants in a companion object.
 */
package ctrip.android.pay.business.verify.fingeridentify

class FingerVerifyResult {
    companion object {
        const val AUTHENTIFICATION_SUCCESS = 1000
        const val AUTHENTIFICATION_PASSWORD_SUCCESS = 1001
        const val AUTHENTIFICATION_FAILED = 1002
        const val USER_CANCELLED = 1003
        const val TIMEOUT = 1004
        const val SENSOR_FAILED = 1005
        const val VERIFY_SIGNATURE_FAILED = 1006
        const val VERIFY_ERROR_LOCKOUT = 1007
    }
}
