/*
 * Describes one payment-discount row for display: title, subtitle, logos, rule text, notice, and
 * flags for enabled, loading and temporary raise.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.business.viewmodel.PayLogo

interface IPayDiscountItemModel {
    var payDiscountNotice: String?
    val title: CharSequence
    var subTitle: CharSequence
    var enabled: Boolean
    var loading: Boolean
    val payTypeLogo: PayLogo?
    val titleRightLogo: PayLogo?
    var rule: CharSequence?
    // 是否可临时调额
    var isNeedTemporayRaise: Boolean?
    var temporaryRaiseTip: CharSequence?
}
