/*
 * Fast-pay callback that opens the order deduction page.
 */
package ctrip.android.pay.fastpay.listener

interface FastPayOrderDeductionListener {

    fun goOrderDeductionPage()
}
