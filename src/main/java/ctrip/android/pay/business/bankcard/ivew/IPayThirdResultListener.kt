/*
 * Listener with two outcomes: payment success, or a switch to another pay way.
 */
package ctrip.android.pay.business.bankcard.ivew

interface IPayThirdResultListener {
    fun doPaySucces()
    fun changePayWay()
}
