/*
 * Gives a presenter the result content view and the bottom button view, either of which may be
 * null.
 */
package ctrip.android.pay.business.iview

import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.business.view.PayResultView

interface IPayResultView {
    fun getContentView(): PayResultView?
    fun getBottomView(): PayBottomView?
}
