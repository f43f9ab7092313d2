/*
 * Keeps the shared aid and an optional result listener for a withholding flow; recycle drops the
 * listener.
 */
package ctrip.android.pay.business.business.sign

import ctrip.android.pay.paybase.utils.uri.PayBusinessResultListener

abstract class AbsPayWithholding(protected val aid: WithholdingAid) : IPayWithholding {

    var resultListener: PayBusinessResultListener? = null

    override fun recycle() {
        resultListener = null
    }
}
