/*
 * Abstracts how enrolled fingerprint IDs are read; the stub resolver returns null to mean none.
 */
package ctrip.android.pay.business.verify.fingeridentify

interface FingerprintResolver {
    fun getEnrolledIds(): List<String>?
}
