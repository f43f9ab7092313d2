/*
 * Cuts discount or pay-type lists down to the display count held in DiscountCacheModel. A list is
 * only cut when it is longer than that count, and null inputs return the list as it is.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.view.viewmodel.DiscountCacheModel
import ctrip.android.pay.view.viewmodel.PayDiscountItemModelAdapter

/**
 * 获取真实的显示的推荐优惠金额
 */
fun getRealShowRecommendAndDiscount(showList: List<PayDiscountItemModelAdapter>?, data: DiscountCacheModel?): List<PayDiscountItemModelAdapter>? {
    // The count must be positive: with 5 items and a count of 3 the first 3 are returned, while a
    // count of 0 returns all 5.
    if(showList != null && data != null && showList.size > data.showRecommentAndDiscountNum && data.showRecommentAndDiscountNum > 0){
        return showList.subList(0, data.showRecommentAndDiscountNum)
    }else{
        return showList
    }
}

fun getRealShowRecommendAndDiscount2(showList: List<PayTypeModel>?, data: DiscountCacheModel?): List<PayTypeModel>? {
    // This variant has no positive check, so a count of 0 on a non-empty list returns an empty
    // sublist.
    if(showList != null && data != null && showList.size > data.showRecommentAndDiscountNum){
        return showList.subList(0, data.showRecommentAndDiscountNum)
    }else{
        return showList
    }
}
