package ctrip.android.pay.business.verify.fingeridentify

/**
 * Told when the fingerprint-pay opening guide has ended (opened, refused or closed).
 */
fun interface FingerOpenResultInterface {
    fun openResult()
}
