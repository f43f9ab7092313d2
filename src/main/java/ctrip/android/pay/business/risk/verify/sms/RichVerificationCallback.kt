package ctrip.android.pay.business.risk.verify.sms

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 二次验证向上回调
 */
abstract class RichVerificationCallback {

    /**
     * 二次验证结果
     * @param data : 二次验证返回的内容
     * @return true : 自己处理了结果 / false ： 让上层处理
     */
    open fun onResult(data: Any? = null): Boolean {
        // By default the result goes to the upper layer.
        return false
    }

    /**
     * 二次验证后继续支付
     */
    open fun pay(directPay: Boolean) {}

    // What the SMS verification page asks of the pay flow that opened it; nothing by default.
    open fun onBindCardSuccess(cardModel: Any?) {}

    open fun onBindCardSuccess(cardModel: CreditCardViewItemModel?) {}

    open fun calcPointAmount() {}

    open fun goToCardsFragment() {}

    open fun getCurrentDiscount(): PDiscountInformationModel? = null

    open fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, result: Int?) {}

    open fun callbackOfChangingPayType(): CtripDialogHandleEvent? = null

    open fun pointUsed(): Boolean = false

    open fun handleAfterPaySuccess() {}

    open fun go2MultiVerificationPage(cardIndex: Int) {}

    open fun setCardInfo2Update(reverifyCardInfo: Boolean) {}
}
