/*
 * Shows card discount rows in a vertical list whose contents come only from an external
 * ItemBuilder. The view sets up its own linear layout manager and divider in init. setItemBuilder
 * stores the builder, creates the adapter on the first call and refreshes it. The adapter asks the
 * builder for the row count and hands each inflated row holder to it for binding, so the builder
 * owns all row data.
 */
package ctrip.android.pay.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.view.decoration.SimpleDividerDecoration

class PayCardDiscountRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Stays null until setItemBuilder receives a non-null builder, and until then the adapter
     * reports zero rows.
     */
    private var mItemBuilder: PayCardDiscountRecyclerView.ItemBuilder? = null

    init {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(SimpleDividerDecoration(
            1,
            ViewUtil.dp2px(54f),
            ViewUtil.dp2px(15f),
            PayResourcesUtil.getColor(R.color.pay_color_eeeeee))
        )
    }

    fun setItemBuilder(builder: ItemBuilder?) {
        // A null builder is ignored, so the previous builder and its rows stay in place; this
        // method cannot clear the list.
        if (builder == null) return
        mItemBuilder = builder
        // The adapter is created only once. Later calls reuse it and just notify, so switching
        // builders redraws every row from the new source.
        if (adapter == null) {
            adapter = Adapter()
        }
        adapter?.notifyDataSetChanged()
    }

    inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.payv2_card_discount_item_layout, parent, false)
                    .apply {
                        // Set on every inflated row, so all rows share the selector background.
                        setBackgroundResource(R.drawable.payv2_type_discount_item_selector)
                    }
            )
        }

        override fun getItemCount(): Int  {
            // With no builder set, this returns zero rows, so an attached adapter shows nothing.
            return mItemBuilder?.getItemCount() ?: 0
        }

        override fun onBindViewHolder(holder: Adapter.ItemHolder, position: Int) {
            mItemBuilder?.onBindViewHolder(holder, position)
        }

        /**
         * Looks up the logo, name, subtitle and arrow views once per row, so the builder can fill
         * them on every bind without searching again.
         */
        inner class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val svgLogo: SVGImageView = Views.findViewById(itemView, R.id.payv2_svg_pay_card_discount_item_logo) as SVGImageView
            val tvCardName: TextView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_name) as TextView
            val tvSubtitle: TextView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_subtitle) as TextView
            val svgRightArrow: SVGImageView = Views.findViewById(itemView, R.id.payv2_tv_pay_card_discount_item_arrow) as SVGImageView
        }
    }

    interface ItemBuilder {

        fun getItemCount(): Int

        /**
         * The holder is declared nullable, so implementations must accept null, even though this
         * adapter always passes the holder it created.
         */
        fun onBindViewHolder(holder: PayCardDiscountRecyclerView.Adapter.ItemHolder?, position: Int)

    }

}
