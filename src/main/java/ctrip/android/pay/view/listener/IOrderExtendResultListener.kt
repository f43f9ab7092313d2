/*
 * Receives the response bean of an order extend request, which may be null.
 */
package ctrip.android.pay.view.listener

import ctrip.business.CtripBusinessBean

interface IOrderExtendResultListener {

    fun onOrderExtendResponse(responseBean: CtripBusinessBean?)
}
