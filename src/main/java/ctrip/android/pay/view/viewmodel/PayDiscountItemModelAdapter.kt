/*
 * Serves as a base for discount items, giving most IPayDiscountItemModel properties defaults and
 * deriving both logos from the item's own fields. Subclasses supply level, category, brandId,
 * title and forcedShow.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.business.ViewModel

abstract class PayDiscountItemModelAdapter : ViewModel(), IPayDiscountItemModel {
    var bankCode = ""
    var bankUrl = ""
    abstract var level: Int
    abstract var category: Int
    abstract var brandId: String

    /** 是否直接显示  */
    abstract fun forcedShow(): Boolean
    /** 支付卡种展示的Logo  */
    override val payTypeLogo: PayLogo?
        get() {
            // Rebuilt on every read, so changes to category, brandId, bankCode or bankUrl show up
            // on the next access.
            return PaymentUtil.fetchPayLogo(category, brandId, bankCode, bankUrl)
        }
    /** 支付卡种右侧展示的Logo  */
    override val titleRightLogo: PayLogo?
        get() {
            return rightLogo
        }
    /** 闪付卡种右侧展示的Logo */
    private val rightLogo: PayLogo?
        get() {
            // Exact, case-sensitive match. Any other brandId, including an empty one, gives no
            // right logo.
            if (brandId == "QuickPass") {
                // A new PayLogo is created on each read, so callers never share one instance.
                val payLogo = PayLogo()
                payLogo.pngResId = R.drawable.payv2_icon_quick_pass
                return payLogo
            }
            return null
        }
    override var loading: Boolean = false
    override var enabled: Boolean = true
    override var subTitle: CharSequence = ""
    override var rule: CharSequence? = ""
    override var temporaryRaiseTip: CharSequence? = ""
    override var isNeedTemporayRaise: Boolean? = false
    override var payDiscountNotice: String? = ""
}
