/*
 * Adds card hooks to the interceptor contract: opening the card half screen (flags default to
 * false, height to 0 and dialog event to null), marking card info for update, and exposing its
 * presenter.
 */
package ctrip.android.pay.interceptor

import ctrip.android.pay.bankcard.presenter.OrdianryPayToCardHalfPresenter
import ctrip.common.view.dialog.CtripDialogHandleEvent

interface IPayCardInterceptor : IPayInterceptor {
    fun go2CardHalfFragment(data: IPayInterceptor.Data?, isUpdateCardInfos: Boolean = false, isFromGoingExpire: Boolean = false, contentHeight: Int = 0, isFromSMSPage: Boolean = false, ctripDialogHandleEvent: CtripDialogHandleEvent? = null)
    fun setCardInfo2Update(reverifyCardInfo: Boolean)
    val ordianryPayCardHalfPresenter: OrdianryPayToCardHalfPresenter?
}
