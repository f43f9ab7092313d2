/*
 * Callbacks for discount rows: loading start and stop, selection, and opening a discount's rule
 * page from either holder type.
 */
package ctrip.android.pay.fastpay.listener

import ctrip.android.pay.fastpay.viewholder.PayDiscountInfoHolder2
import ctrip.android.pay.fastpay.viewholder.PayTypeInfoHolder
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel

interface DiscountItemClickListener {
    fun onDiscountInfoLoading()
    fun onDiscountInfoStopLoding()
    fun onDiscountSelectListener()
    // 点击tip跳转规则说明页
    fun goRuleDescriptionPage(discount: PDiscountInformationModel?, discountHolder: PayDiscountInfoHolder2?)
    // 点击tip跳转规则说明页，默认不处理
    fun goRuleDescriptionPage(discount: PDiscountInformationModel?, discountHolder: PayTypeInfoHolder?) {

    }
}
