/*
 * Caches a payment screen's discount and marketing lists along with the discount currently chosen.
 * updateDiscount only swaps that chosen entry and leaves every list as callers set it.
 */
package ctrip.android.pay.view.viewmodel

import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.http.model.MarketingDisplayInfo
import ctrip.android.pay.http.model.PayHitDiscountModel
import ctrip.business.ViewModel

import java.util.ArrayList

class DiscountCacheModel : ViewModel() {
    var marketingDisplayInfoList: List<MarketingDisplayInfo>? = null
    var discountInfoList: List<PayDiscountInfo>? = null
    @JvmField
    var currentDiscountModel: PayDiscountInfo? = null
    var discountModelList: java.util.ArrayList<PayDiscountInfo>? = null
    var newCardDiscountList: java.util.ArrayList<PayDiscountInfo>? = null
    var bankUrl = ""
    // How many recommended discounts to show; 0 shows them all.
    var showRecommentAndDiscountNum = 0
    var cardHitDiscount: PayHitDiscountModel? = null
    var buSelectedDiscountModel: PDiscountInformationModel? = null
    var buSelectedDiscountShowList: List<PayDiscountItemModelAdapter>? = null
    /**
     * Starts as an empty list, unlike the other lists, which start null.
     */
    var newCardAllDiscountList: java.util.ArrayList<PayDiscountInfo>? = ArrayList()
    fun updateDiscount(discountModel: PayDiscountInfo?) {
        this.currentDiscountModel = discountModel
    }
}
