/*
 * Subscribes to the event center's "bindCardHandler" event and passes each event's type, state and
 * CardRecordID to the IPayWalletOrderDeductionBindCard stored in PayCQIManager under
 * "wallet_order_deduction". If no handler is stored, the event is dropped.
 */
package ctrip.android.pay.common.remote

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.android.pay.paybase.utils.hybrid.PayCQIManager
import ctrip.android.pay.paybase.utils.hybrid.interfaces.IPayWalletOrderDeductionBindCard

/**
 * 钱包全抵相关事件处理中心
 */
object PayWalletOrderDeductionEvent {

    fun register() {
        PayLogUtil.payLogDevTrace("o_pay_bindCardHandler_state","register")
        // This object is the subscriber key, which unRegister must use to remove it; null params
        // pass null for all three fields.
        CtripEventCenter.getInstance().register(this, "bindCardHandler") { eventType, params ->
            val bindCardHandler = PayCQIManager.get("wallet_order_deduction") as IPayWalletOrderDeductionBindCard?
            bindCardHandler?.bindCardResult(params?.optString("type"), params?.optString("state"), params?.optString("CardRecordID"))
        }
    }

    fun unRegister() {
        PayLogUtil.payLogDevTrace("o_pay_bindCardHandler_state","unRegister")
        CtripEventCenter.getInstance().unregister(this, "bindCardHandler")
    }
}
