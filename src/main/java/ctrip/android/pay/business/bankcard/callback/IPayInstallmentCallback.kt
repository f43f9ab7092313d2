package ctrip.android.pay.business.bankcard.callback

/**
 * Told, with the server's message, that the card cannot pay in installments.
 */
interface IPayInstallmentCallback {
    fun callback(message: String?)
}
