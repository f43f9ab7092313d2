/*
 * Defines an open base holder for order info whose view methods return null and whose hooks do
 * nothing. Subclasses override only the parts they need, which lets callers invoke any hook on any
 * instance without checks. It also registers as a PayDataObserver, but updateView ignores the
 * updates.
 */
package ctrip.android.payv2.view.viewholder

import android.view.MotionEvent
import android.view.View

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.view.listener.IAdditionInfoAnimChangeListener
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.business.payv2.bus.model.PayOrderAdditionalInfoModel

open class OrderInfoViewHolder : PayDataObserver(), IPayBaseViewHolder {
    override fun initView(): View? {
        return null
    }

    override fun refreshView() {}

    override fun getView(): View? {
        return null
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
    }

    open fun setAnimChangeListener(listener: IAdditionInfoAnimChangeListener){}
    open fun refreshAdditionalInfoViewVisibility(visibility: Int) {}
    /**
     * Returns false by default, so the base holder never reports additional order info.
     */
    open fun judgePayOrderAdditionalInfo(): Boolean {
        return false
    }

    open fun setOrderSummary(){}
    open fun layoutChange(scrollY: Int){}

    open fun registerListeners(){}

    /**
     * Returns false, so the base holder never consumes touch events.
     */
    open fun getGestureDetectorTouchEvent(motionEvent: MotionEvent): Boolean {
        return false
    }

    open fun refreshOnToucheEvent(view: View, motionEvent: MotionEvent){

    }

    open fun initPayOrderAdditionalInfoView(payOrderAdditionalInfoModel: PayOrderAdditionalInfoModel?, titleViewHeight: Int?){}

}
