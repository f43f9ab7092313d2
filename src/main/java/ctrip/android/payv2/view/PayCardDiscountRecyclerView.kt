/*
 * Vertical list of card discount rows whose row count and row contents come from a caller-supplied
 * ItemBuilder. The init block installs a LinearLayoutManager and a divider decoration.
 * setItemBuilder stores the builder and attaches the inner Adapter the first time. The Adapter
 * inflates the row layout, and forwards both the count and the binding to the builder, which fills
 * the four views that ItemHolder looks up.
 */
package ctrip.android.payv2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.view.decoration.SimpleDividerDecoration
import ctrip.android.payv2.R

class PayCardDiscountRecyclerView : RecyclerView {
    /**
     * Read by the Adapter on every count and bind; it stays null until setItemBuilder gets a
     * non-null builder, so the list shows no rows until then.
     */
    private var mItemBuilder: ItemBuilder? = null

    constructor(context: Context) : this(context, null, 0) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    init {
        layoutManager = LinearLayoutManager(context)
        // The values 54 and 15 are converted from dp to pixels before they are passed to
        // SimpleDividerDecoration.
        addItemDecoration(SimpleDividerDecoration(1, ViewUtil.dp2px(54f), ViewUtil.dp2px(15f), PayResourcesUtil.getColor(R.color.pay_color_eeeeee)))
    }

    fun setItemBuilder(builder: ItemBuilder?) {
        // A null builder is ignored, so any earlier builder and its rows stay in place.
        if (builder == null) {
            return
        }
        mItemBuilder = builder
        // The adapter is created only once; later calls reuse it and just refresh.
        if (adapter == null) {
            val adapter = Adapter()
            setAdapter(adapter)
        }
        // Forces a full rebind so the new builder's count and contents appear.
        adapter?.notifyDataSetChanged()
    }

    interface ItemBuilder {
        fun getItemCount(): Int
        fun onBindViewHolder(holder: PayCardDiscountRecyclerView.Adapter.ItemHolder?, position: Int)
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

            val view = LayoutInflater.from(parent.context).inflate(R.layout.payv2_card_discount_item_layout, parent, false)
            view.setBackgroundResource(R.drawable.payv2_type_discount_item_selector);
            return ItemHolder(view)
        }

        override fun getItemCount(): Int {
            // With no builder set, the list reports zero rows.
            return mItemBuilder?.getItemCount() ?: 0
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            mItemBuilder?.onBindViewHolder(holder, position);
        }

        /**
         * An inner class, so it holds its Adapter. Each cast throws if the inflated layout lacks
         * the id or uses a different view type.
         */
        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val svgLogo: SVGImageView = Views.findViewById(itemView, R.id.payv2_svg_pay_card_discount_item_logo) as SVGImageView
            val tvCardName: TextView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_name) as TextView
            val tvSubtitle: TextView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_subtitle) as TextView
            val svgRightArrow: SVGImageView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_arrow) as SVGImageView
        }
    }
}
