/*
 * Shows a vertical list of discount options with dividers and tracks one selected row by index.
 * setDiscounts copies the caller's models into the view's own list, takes the selected index from
 * their isSelected flags and creates the private adapter on first use. Binding reads that list and
 * index to draw each row. Tapping an available row moves the index, redraws all rows, then
 * notifies the item listener, while the info icon notifies the rule listener.
 */
package ctrip.android.payv2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo
import ctrip.android.payv2.R
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel

class PayDiscountRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    private var discountKeysStatusList: ArrayList<DiscountKeysStatusInfo>? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mRuleClickListener: OnItemClickListener? = null
    /**
     * Index into mDiscounts of the checked row, where -1 means none. Row taps change it without
     * writing back to the models' isSelected flags.
     */
    private var selectItem = -1
    private var mDiscounts: MutableList<PayDiscountItemModel>? = ArrayList()

    init {
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(context, R.drawable.pay_type_recyclerview_divider)!!)
        })
    }

    /**
     * A null list is ignored, keeping the current rows and selection, while an empty list clears
     * both. If several models are flagged the last one wins: flags on rows 1 and 3 give selectItem
     * 3.
     */
    fun setDiscounts(discounts: List<PayDiscountItemModel>?) {
        if (discounts == null) {
            return
        }
        mDiscounts?.clear()
        mDiscounts?.addAll(discounts)
        selectItem = -1
        for ((i, value) in mDiscounts?.withIndex()!!) {
            if (value.isSelected) {
                selectItem = i
            }
        }
        // The adapter is created only when data first arrives, so later calls just refresh every
        // row.
        if (adapter == null) adapter = Adapter()
        adapter?.notifyDataSetChanged()

    }


    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    fun setRuleClickListener(l: OnItemClickListener?) {
        mRuleClickListener = l
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.payv2_discount_item_layout, parent, false)
            return ItemHolder(view)
        }

        override fun getItemCount(): Int = mDiscounts?.size ?: 0

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val model = mDiscounts?.get(position)
            model ?: return
            holder.tvTitle.text = model.pDiscountInformationModel.discountTitle ?: ""
            // The first row never shows the info icon, so the rule listener fires only for
            // positions 1 and up.
            holder.imageInfo.visibility = if (position == 0) View.GONE else View.VISIBLE
            // Unavailable rows hide the check mark, grey the title and show statusDesc as the
            // reason. Their taps are ignored below.
            if (!model.available) {
                holder.imageCheck.visibility = View.GONE
                holder.tvTitle.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
                holder.tvDesc.visibility = View.VISIBLE
                holder.tvDesc.text = model.statusDesc
            } else {
                holder.imageCheck.visibility = View.VISIBLE
                if (selectItem == position) {
                    holder.imageCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                    holder.imageCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)
                } else {
                    holder.imageCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                    holder.imageCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)
                }
                holder.tvTitle.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
                holder.tvDesc.visibility = View.GONE
            }

            //信息icon点击
            holder.imageInfo.setOnClickListener {
                mRuleClickListener?.onItemClick(this@PayDiscountRecyclerView, holder.itemView, position)
            }

            // selectItem is set before the listener runs, so a callback that reads
            // getSelectItemPosition sees the new index. Redrawing every row clears the check mark
            // on the previously selected row.
            holder.itemView.setOnClickListener {
                if (!model.available) {
                    return@setOnClickListener
                }
                selectItem = position
                this.notifyDataSetChanged()
                mOnItemClickListener?.onItemClick(this@PayDiscountRecyclerView, holder.itemView, position)
            }
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView
            val tvDesc: TextView
            val imageCheck: SVGImageView
            val imageInfo: ImageView

            /**
             * Each holder looks these views up once and reuses them for every row it later binds.
             */
            init {
                tvTitle = Views.findViewById(itemView, R.id.payv2_tv_discount_title)
                tvDesc = Views.findViewById(itemView, R.id.payv2_tv_discount_desc)
                imageCheck = Views.findViewById(itemView, R.id.payv2_svg_pay_discount_item_check)
                imageInfo = Views.findViewById(itemView, R.id.payv2_svg_pay_discount_item_info)
            }
        }
    }

    /**
     * Returns -1 until a model flagged isSelected arrives or an available row is tapped.
     */
    fun getSelectItemPosition(): Int {
        return selectItem
    }

    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int)
    }
}
