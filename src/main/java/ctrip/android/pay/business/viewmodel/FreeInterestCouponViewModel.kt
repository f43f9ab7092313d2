/*
 * A data class with an optional coupon; equals and hashCode use only coupon, not the three flags
 * declared in the body.
 */
package ctrip.android.pay.business.viewmodel

import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.business.ViewModel

public data class FreeInterestCouponViewModel(
    public var coupon: FncCouponInfoModel? = null): ViewModel() {
    var useCoupon: Boolean = false

    var clickToCheck: Boolean = true

    var isHeader: Boolean = false
}
