/*
 * Holds the display fields of a coupon-back entry, which are strings that start empty, along with
 * a tag list and an estimated value, and can copy itself through clone.
 */
package ctrip.android.pay.foundation.server.model

import ctrip.business.CtripBusinessBean

class CouponBackExtendModel : CtripBusinessBean() {
    var title: String? = ""
    var remark: String? = ""
    var couponBackType: String? = ""
    var icoColor: String? = ""
    var backgroundColorStart: String? = ""
    var backgroundColorEnd: String? = ""
    var descriptionUrl: String? = ""
    var watermarkImg: String? = ""
    var payCompleteImg: String? = ""
    var backTagList = arrayListOf<CouponbackTagModel>()
    var estimatedValue: Long = 0

    /**
     * Relies on super.clone; if that throws, a new default model is returned instead of an
     * exception.
     */
    public override fun clone(): CouponBackExtendModel {
        val o: Any?
        return try {
            o = super.clone()
            o as CouponBackExtendModel
        } catch (e: Exception) {
            e.printStackTrace()
            CouponBackExtendModel()
        }
    }
}
