/*
 * Shows card rows in a RecyclerView with a linear layout manager, nested scrolling turned off and
 * a 1-pixel divider inset 15dp on each side. setDatas replaces the contents of cardDiscountDatas,
 * and the inner adapter reads that same list directly, so the two share state. The adapter is
 * created lazily the first time non-null data arrives. Binding currently sets only each row's
 * icon, taken from its logo.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.view.decoration.SimpleDividerDecoration
import ctrip.business.ViewModel

internal class FastPayCardDiscountsViewsCopy: RecyclerView {

    /**
     * The adapter reads this list directly, so anyone who edits it from outside must call
     * notifyDataSetChanged afterwards.
     */
    val cardDiscountDatas = mutableListOf<CardDiscountViewModel>()

    /**
     * Each constructor repeats the same setup because each calls a different super constructor
     * instead of chaining to another constructor here.
     */
    constructor(context: Context): super(context) {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
        addItemDecoration(
            SimpleDividerDecoration(1, ViewUtil.dp2px(15F), ViewUtil.dp2px(15F), PayResourcesUtil.getColor(R.color.pay_color_e9eaec))
        )
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
        addItemDecoration(
            SimpleDividerDecoration(1, ViewUtil.dp2px(15F), ViewUtil.dp2px(15F), PayResourcesUtil.getColor(R.color.pay_color_e9eaec))
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        layoutManager = LinearLayoutManager(context)
        isNestedScrollingEnabled = false
        addItemDecoration(
            SimpleDividerDecoration(1, ViewUtil.dp2px(15F), ViewUtil.dp2px(15F), PayResourcesUtil.getColor(R.color.pay_color_e9eaec))
        )
    }


    /**
     * Passing null clears the list. If no adapter exists yet, the safe call on the notify line
     * does nothing.
     */
    fun setDatas(discounts: List<CardDiscountViewModel>?) {
        cardDiscountDatas.clear()
        if (discounts != null) {
            cardDiscountDatas.addAll(discounts)
            // The adapter is created once, on the first non-null list; later calls reuse it and
            // only refresh it.
            if (adapter == null) {
                adapter = CardDiscountsAdapter()
            }
        }
        adapter?.notifyDataSetChanged()
    }

    inner class CardDiscountsAdapter: RecyclerView.Adapter<CardDiscountsAdapter.ItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // The item view is inflated against the parent for layout params without attaching it,
            // because RecyclerView attaches it itself.
            val view = LayoutInflater.from(context).inflate(R.layout.pay_layout_selectinfo_item, parent, false)
            return ItemHolder(view)
        }

        override fun getItemCount() = cardDiscountDatas.size

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // Only the logo is bound. Title and discounts are not set here.
            holder.setLogo(cardDiscountDatas[position].logo)
        }

        inner class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val iconView: SVGImageView = itemView.findViewById(R.id.pay_cardicon)
            val titleView: TextView = itemView.findViewById(R.id.pay_cardtype_name)
            val discountContainer: ViewGroup = itemView.findViewById(R.id.pay_rl_discount_wrapper)

            /**
             * The icon source is picked in priority order: png, then svg, then url. For example,
             * if pngResId is 0 and svgResId is positive, the svg is drawn tinted with svgColor; if
             * both are 0, the url is loaded through ImageUtils. A null logo leaves whatever the
             * view already shows.
             */
            fun setLogo(logo: PayLogo?) {
                if (logo == null) {
                    return
                }
                when {
                    logo.pngResId > 0 -> {
                        iconView.setImageResource(logo.pngResId)
                    }
                    logo.svgResId > 0 -> {
                        iconView.setSvgSrc(logo.svgResId, context)
                        iconView.setSvgPaintColor(logo.svgColor)
                    }
                    else -> {
                        ImageUtils.displayImage(logo.url, iconView)
                    }
                }
            }

            fun setDiscount(discountInfos: MutableList<Pair<String?, String?>>?) {
                discountContainer.removeAllViews()
                discountInfos?.forEach { pair ->
                    if (pair.first == null) {
                        LayoutInflater.from(context).inflate(R.layout.pay_layout_selectinfo_item, null, false)
                    }
                }
            }

        }

    }


    /**
     * Row data. The adapter reads only logo; the discountInfos pairs are read only by
     * ItemHolder.setDiscount.
     */
    class CardDiscountViewModel : ViewModel() {
        var title : String?= null
        var logo : PayLogo?= null
        var discountInfos : MutableList<Pair<String?, String?>>?= null
    }

}
