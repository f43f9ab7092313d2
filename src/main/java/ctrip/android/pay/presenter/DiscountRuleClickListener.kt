package ctrip.android.pay.presenter

import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * The discount-rule link of the card discount list: opens the rule description of the presenter's
 * pay type; its button closes every half screen (BankCardPageClickListener).
 */
class DiscountRuleClickListener(val presenter2: DiscountPresenter2, private val cacheBean: PaymentCacheBean) : CtripDialogHandleEvent {

    override fun callBack() {
        OrdinaryPayUtil.goToDescriptionFragment(cacheBean, presenter2.payData.fragmentActivity, presenter2.payTypeModel, BankCardPageClickListener(this))
    }
}
