/*
 * Contract for fingerprint handling (change detection, token removal and storage, reopening) and
 * for setting a password from a JSON info string, with the result reported through
 * IPayPasswordCallback.
 */
package ctrip.android.pay.paybase.utils.password

import android.content.Context

interface IPayPassword {
    fun isSystemFingerprintChanged(): Boolean
    fun removeFpToken()
    fun reopenSystemFingerprint()
    fun getFingerToken(): String?
    fun saveFingerToken(fingerTokenEncryptionStr: String?)
    fun setPassword(context: Context?, infoJson: String?, callback: IPayPasswordCallback?)
}
