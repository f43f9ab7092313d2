/*
 * Either submits with selectCurrency passed as an Int, or cancels.
 */
package ctrip.android.pay.view.listener

interface IPayDccEdcSubmitCallback {
    fun subimt(selectCurrency: Int)

    fun cancel()
}
