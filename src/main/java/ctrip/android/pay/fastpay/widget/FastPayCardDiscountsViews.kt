/*
 * Builds a vertical stack of payment-type rows, one PayTypeInfoHolder per CardDiscountViewModel,
 * each showing a name, an icon, a right-side icon and an optional strip of discount items. Callers
 * set orderInfo, clickType and clickDiscountListener, then call updateCardDiscountView. These
 * properties are read only when a click happens, so setting them later still takes effect. A click
 * on an enabled row writes a trace log and then calls clickType; a click on an enabled discount
 * item passes its discount model to clickDiscountListener.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.fastpay.viewholder.PayTypeInfoHolder
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.business.ViewModel

class FastPayCardDiscountsViews: LinearLayout {

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * The shorter constructors chain here, so every construction path gets vertical orientation.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
    }

    var orderInfo: PayOrderCommModel? = null
    var clickType: (() -> Unit)? = null
    var clickDiscountListener: ((PDiscountInformationModel?) -> Unit)? = null

    /**
     * Rebuilds every row from scratch on each call; passing null leaves the view empty.
     */
    fun updateCardDiscountView(datas: List<CardDiscountViewModel>?) {
        removeAllViews()
        if (datas == null) return
        datas.forEach {
            val viewHolder = PayTypeInfoHolder(context)
            initPayTypeHolder(viewHolder, it)
            addView(viewHolder.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun initPayTypeHolder(payInfoholder: PayTypeInfoHolder, model: CardDiscountViewModel) {
        payInfoholder.setPayWayName(model.title)
        payInfoholder.setPayWayIcon(model.logo)
        payInfoholder.updateRightIcon(
            model.rightRes?.svgResId, model.rightRes?.svgColor, 16F, 16F
        )
        payInfoholder.setHasSelected(true)
        // Clicks on disabled rows are ignored; enabled rows log first, then notify clickType.
        payInfoholder.setItemClickListener {
            if (model.isEnable) {
                setDiscountTraceLog(model)
                clickType?.invoke()
            }
        }
        // The discount strip is filled only when the list has at least one item, and it receives a
        // mutable copy of that list.
        if (!model.discountInfos.isNullOrEmpty()) {
            payInfoholder.refreshDiscounts(model.discountInfos?.toMutableList()) {
                clickDiscount(it)
            }
        }
        // The unusable style is applied after the content is set, so it covers the whole row.
        if (!model.isEnable) {
            payInfoholder.setItemUnUseStyle()
        }
    }

    /**
     * Null or disabled discount items produce no callback.
     */
    private fun clickDiscount(itemModel: PayDiscountView.DiscountItemViewModel?) {
        if (itemModel == null || !itemModel.isEnable) return
        clickDiscountListener?.invoke(itemModel.discount)
    }

    /**
     * Each splitter gets one entry per discount, so type, promotion id and brand stay aligned by
     * position once joined with "|". A missing promotionId or brandId is appended as an empty
     * string, which keeps the positions aligned.
     */
    private fun setDiscountTraceLog(model: CardDiscountViewModel?) {
        val type = CharsSplitter()
        val promationId = CharsSplitter()
        val brand = CharsSplitter()
        model?.discountInfos?.forEach {
            type.obligedAppend("promotion")
            promationId.obligedAppend(it.discount?.promotionId ?: "")
            brand.obligedAppend(model.brandId ?: "")
        }
        // The three puts run only if getTraceExt returns a map, but logTrace is called in either
        // case with that result.
        PayLogUtil.getTraceExt(orderInfo)?.apply {
            put("type", type.toString("|"))
        }?.apply {
            put("promotionid", promationId.toString("|"))
        }?.apply {
            put("brand", brand.toString("|"))
        }.also {
            PayLogUtil.logTrace("c_postpay_morepromotion_select_click", it)
        }
    }

    /**
     * Row data. Only the svg id and colour of rightRes are used, and isEnable controls both click
     * handling and the unusable style.
     */
    class CardDiscountViewModel: ViewModel() {
        var title : String?= null
        var brandId: String? = null
        var logo : PayLogo?= null
        var rightRes : PayLogo?= null
        var isEnable = true
        var discountInfos : List<PayDiscountView.DiscountItemViewModel>?= null
    }
}
