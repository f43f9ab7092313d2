/*
 * Provides a default order-info view holder and observer whose hooks are all empty. initView and
 * getView return null, and the Boolean hooks return false. Subclasses override only the hooks they
 * need, and an instance of this class works as a holder that does nothing.
 */
package ctrip.android.pay.view.viewholder

import android.view.MotionEvent
import android.view.View
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.view.listener.IAdditionInfoAnimChangeListener
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.business.pay.bus.model.PayOrderAdditionalInfoModel

/**
 * 订单信息 view holder
 */
open class OrderInfoViewHolder : PayDataObserver(), IPayBaseViewHolder {

    open fun initPayOrderAdditionalInfoView(payOrderAdditionalInfoModel:PayOrderAdditionalInfoModel?,titleViewHeight:Int?){

    }
    open fun getGestureDetectorTouchEvent(motionEvent: MotionEvent):Boolean{
        return false
    }
    override fun initView(): View?{
        return null
    }

    override fun getView(): View?{
        return null
    }
    open fun setOrderSummary(){

    }
    open fun setAnimChangeListener(listener: IAdditionInfoAnimChangeListener){

    }
    open fun judgePayOrderAdditionalInfo(): Boolean{
        return false
    }
    open fun registerListeners(){

    }
    open  fun refreshAdditionalInfoViewVisibility(visibility: Int){

    }

    open  fun layoutChange(scrollY:Int){

    }

    override fun refreshView(){

    }

    /**
     * Every selection event is ignored here. Only subclasses that override this method react to
     * UpdateSelectPayDataObservable.
     */
    override fun updateView(observable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {

    }
    open fun refreshOnToucheEvent(view: View, motionEvent: MotionEvent) {

    }
}
