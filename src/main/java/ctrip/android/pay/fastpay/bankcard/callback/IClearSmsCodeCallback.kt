/*
 * Clears the SMS code, and the flag decides whether the reference code is cleared too.
 */
package ctrip.android.pay.fastpay.bankcard.callback

interface IClearSmsCodeCallback {

    fun clearSmsCode(isClearReferenceCode: Boolean)

}
