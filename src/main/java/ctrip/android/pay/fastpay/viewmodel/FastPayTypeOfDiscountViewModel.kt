package ctrip.android.pay.fastpay.viewmodel

import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.business.ViewModel

/**
 * @param title 显示的标题
 */
data class FastPayTypeOfDiscountViewModel(
    var title: CharSequence?
): ViewModel() {
    /**
     * 展示的logo
     */
    var logo = PayLogo()

    /**
     * 关联的支付方式模型
     */
    var payModel: Any? = null

    /**
     * 是否是新卡
     */
    var isNewCard = false
}
