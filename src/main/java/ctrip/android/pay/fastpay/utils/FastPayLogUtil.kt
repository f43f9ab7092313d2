/*
 * Sends trace events for the post-pay home page's promotion area through PayLogUtil. Each method
 * starts from the extras that PayLogUtil.getTraceExt builds from the order model, adds promotion
 * fields where needed, and logs one fixed event name. The list-based methods join one "promotion"
 * entry and one promotion id per item with "|", so the type and promotionid strings line up
 * position by position.
 */
package ctrip.android.pay.fastpay.utils

import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel

object FastPayLogUtil{

    /**
     * 后付首页营销展示日志
     */
    fun setHomePageLog(providers: ArrayList<FastPayWayProvider>, mPageTag: String, orderCommModel: PayOrderCommModel?) {
        val exts = PayLogUtil.getTraceExt(orderCommModel)
        val stringBuilderType = StringBuilder()
        val stringBuilderBrand = StringBuilder()
        val stringBuilderPromotionId = StringBuilder()

        // Two providers with promotion ids 11 and 22 give type "promotion|promotion" and
        // promotionid "11|22". A provider whose provideDiscount returns null still adds
        // "promotion", plus the text "null" as its id.
        for ((index, provider) in providers.withIndex()) {
            if (index != 0) {
                stringBuilderType.append("|")
                stringBuilderPromotionId.append("|")
            }

            val discountInfoModel = provider.provideDiscount()

            // type
            stringBuilderType.append("promotion")

            // promotionid
            stringBuilderPromotionId.append(discountInfoModel?.promotionId)
        }
        // If getTraceExt returns null, no fields are added, but the event below is still logged
        // with null extras.
        if (exts != null) {
            exts.put("type", stringBuilderType.toString())
        }
        if (exts != null) {
            exts.put("promotionid", stringBuilderPromotionId.toString())
        }
        if (exts != null) {
            exts.put("brand", stringBuilderBrand.toString())
        }

        // The page tag picks the event name: "pay_main_quickpay" logs the nondefault show event,
        // and any other tag logs the default one.
        if (mPageTag == "pay_main_quickpay") {
            PayLogUtil.logTrace("c_postpay_promotionarea_nondefault_show", exts)
        } else {
            PayLogUtil.logTrace("c_postpay_promotionarea_default_show", exts)
        }
    }

    /**
     * 后付首页备选列表的营销点击事件打日志
     */
    fun setHomePageListClickLog(discount: PDiscountInformationModel?, orderCommModel: PayOrderCommModel?) {
        // Logs a single promotion with a fixed type, so no joining is needed.
        val exts = PayLogUtil.getTraceExt(orderCommModel)

        if (exts != null) {
            exts.put("type", "promotion")
        }
        if (exts != null) {
            exts.put("promotionid", discount!!.promotionId)
        }

        PayLogUtil.logTrace("c_postpay_promotionarea_nondefault_click", exts)
    }

    /**
     * 后付首页列表点击事件打日志
     */
    fun setHomePageClickLog(discount: PDiscountInformationModel?, orderCommModel: PayOrderCommModel?) {
        // Adds the same fields as setHomePageListClickLog but logs under the default click event
        // instead of the nondefault one.
        val exts = PayLogUtil.getTraceExt(orderCommModel)

        if (exts != null) {
            exts.put("type", "promotion")
        }
        if (exts != null) {
            exts.put("promotionid", discount!!.promotionId)
        }

        PayLogUtil.logTrace("c_postpay_promotionarea_default_click", exts)
    }

    /**
     * 后付首页点击查看更多营销打日志
     */
    fun setMoreDiscountLog(orderCommModel: PayOrderCommModel?) {
        // Adds nothing beyond the order-derived extras.
        val exts = PayLogUtil.getTraceExt(orderCommModel)
        PayLogUtil.logTrace("c_postpay_morepromotion_nondefault_click", exts)
    }

    /**
     * 后付首页查看更多营销展示事件
     */
    fun setMoreDiscountShowLog(orderCommModel: PayOrderCommModel?) {
        val exts = PayLogUtil.getTraceExt(orderCommModel)
        PayLogUtil.logTrace("c_postpay_morepromotion_nondefault_show", exts)
    }

    /**
     * 更多优惠红点展示日志
     */
    fun setRedDotShowLog(orderCommModel: PayOrderCommModel?) {
        val exts = PayLogUtil.getTraceExt(orderCommModel)
        PayLogUtil.logTrace("c_postpay_morepromotion_nondefault_show", exts)
    }

    /**
     * 营销卡片变动展示日志
     */
    fun setCardChangePageLog(discount: java.util.ArrayList<PDiscountInformationModel>, orderCommModel: PayOrderCommModel?) {
        val exts = PayLogUtil.getTraceExt(orderCommModel)

        val stringBuilderType = StringBuilder()
        val stringBuilderBrand = StringBuilder()
        val stringBuilderPromotionId = StringBuilder()

        for ((index, discountInfoModel) in discount.withIndex()) {
            // type and promotionId
            if(discountInfoModel != null) {
                if(index != 0) {
                    stringBuilderType.append("|")
                    stringBuilderPromotionId.append("|")
                }
                stringBuilderType.append("promotion")
                stringBuilderPromotionId.append(discountInfoModel.promotionId)
            }
        }

        if (exts != null) {
            exts.put("type", stringBuilderType.toString())
        }
        if (exts != null) {
            exts.put("promotionid", stringBuilderPromotionId.toString())
        }
        if (exts != null) {
            exts.put("brand", stringBuilderBrand.toString())
        }
        // Logged once per call, after all entries are joined, even when the list is empty and both
        // joined strings stay empty.
        PayLogUtil.logTrace("c_postpay_promotionother_default_show", exts)
    }
}
