package ctrip.android.pay.business.bankcard.callback

/**
 * Asked before a card form step goes on (e.g. the points check on the SMS button): true when it
 * took over the step.
 */
interface ICTPayCallback {
    fun onCallback(): Boolean
}
