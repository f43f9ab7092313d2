/*
 * A vertical list of discount choices that keeps track of one selected row and reports taps to
 * listeners. setDiscounts copies the given models into an internal list, takes the selected index
 * from their isSelected flags, creates the adapter on first use and refreshes every row. The inner
 * adapter picks one of two row layouts from the front-cashier flag and binds the title, check
 * mark, disabled state and rule icon. Tapping an available row moves the selection, redraws all
 * rows and then calls the item listener; selectItemPosition exposes the current index.
 */
package ctrip.android.pay.view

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
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

class PayDiscountRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {
    /**
     * Index into mDiscounts of the selected row, or -1 when nothing has been selected yet; it is
     * set from model flags in setDiscounts and by row taps.
     */
    private var selectItem = -1

    /**
     * The adapter reads only this internal copy, which setDiscounts clears and refills on each
     * call.
     */
    private var mDiscounts: MutableList<PayDiscountItemModel>? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mRuleClickListener: OnItemClickListener? = null
    private var discountKeysStatusList: ArrayList<DiscountKeysStatusInfo>? = null
    /**
     * Decides the row layout and holder type for every row; setDiscounts sets it before notifying,
     * so rows rebound afterwards use the new mode.
     */
    private var isFrontCashier = false

    init {
        layoutManager = LinearLayoutManager(context)
        mDiscounts = ArrayList()

        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.pay_type_recyclerview_divider)
        divider.setDrawable(drawable!!)
        addItemDecoration(divider)
    }

    fun setDiscounts(discounts: List<PayDiscountItemModel>?, isFrontCashier: Boolean = false) {
        // A null list is ignored entirely: the previous rows, mode and selection all stay as they
        // were.
        if (discounts == null) {
            return
        }
        this.isFrontCashier = isFrontCashier
        mDiscounts?.clear()
        discounts.let { mDiscounts?.addAll(it) }
        // If several models are flagged, the last one wins; for example, flags [false, true, true]
        // give selectItem 2.
        mDiscounts?.withIndex()!!.forEach {
            if (it.value.isSelected) {
                selectItem = it.index
            }
        }

        // The adapter is created lazily on the first non-null list, so nothing is shown before
        // then.
        if (adapter == null) {
            adapter = Adapter()
        }
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    fun setRuleClickListener(l: OnItemClickListener?) {
        mRuleClickListener = l
    }

    val selectItemPosition: Int
        get() = selectItem

    private inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(parent.context).inflate(if (isFrontCashier) R.layout.pay_front_diascount_item else R.layout.payv2_discount_item_layout, parent, false)
            return if (isFrontCashier) PayFrontItemHolder(view) else PayItemHolder(view)
        }

        override fun getItemCount(): Int {
            return mDiscounts?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // Type 1 for front cashier and 0 otherwise, so the recycler never reuses a holder of
            // one kind for the other.
            return if (isFrontCashier) 1 else 0
        }

        override fun onBindViewHolder(itemHolder: ItemHolder, position: Int) {
            val model = mDiscounts?.get(position)
            if (model == null) {
                return
            }
            // Front-cashier rows show only the title and a check that is visible on the selected
            // row alone; availability does not change how they look.
            if (isFrontCashier && itemHolder is PayFrontItemHolder) {
                itemHolder.tvTitle.text = model.pDiscountInformationModel.discountTitle ?: ""
                if (selectItem == position) {
                    itemHolder.imageCheck.visibility = View.VISIBLE
                } else {
                    itemHolder.imageCheck.visibility = View.GONE
                }
            } else if (itemHolder is PayItemHolder) {
                itemHolder.apply {
                    tvTitle.text = model.pDiscountInformationModel.discountTitle ?: ""
                    // The first row never shows the rule icon, and every later row does.
                    imageInfo.visibility = if (position == 0) View.GONE else View.VISIBLE
                    // Unavailable rows hide the check, grey out the title and show statusDesc in
                    // place of a selection state.
                    if (!model.available) {
                        imageCheck.visibility = View.GONE
                        tvTitle.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
                        tvDesc.visibility = View.VISIBLE
                        tvDesc.text = model.statusDesc
                    } else {
                        // Available rows always show the check and switch its SVG and tint between
                        // the selected and normal states.
                        imageCheck.visibility = View.VISIBLE
                        if (selectItem == position) {
                            imageCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
                            imageCheck.setSvgSrc(R.raw.payv2_type_item_seleted, context)
                        } else {
                            imageCheck.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
                            imageCheck.setSvgSrc(R.raw.payv2_type_item_normal, context)
                        }
                        tvTitle.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_666666))
                        tvDesc.visibility = View.GONE
                    }
                    // The rule icon reports its position to mRuleClickListener without changing
                    // the selection.
                    imageInfo.setOnClickListener {
                        mRuleClickListener?.onItemClick(this@PayDiscountRecyclerView, itemHolder.itemView, position)
                    }
                }
            }
            // This listener captures the model and position at bind time, and each later bind
            // replaces it.
            itemHolder.itemView.setOnClickListener {
                // Unavailable discounts cannot be selected
                if (!model.available) {
                    return@setOnClickListener
                }
                selectItem = position
                // All rows are rebound so that the old selected row loses its check and the new
                // one gains it.
                notifyDataSetChanged()
                // This runs after selectItem is updated, so selectItemPosition already returns the
                // tapped row; tapping the row that is already selected still fires it.
                mOnItemClickListener?.onItemClick(this@PayDiscountRecyclerView, itemHolder.itemView, position)
            }
        }

        /**
         * Common base so the adapter can hold either kind of row; binding branches on the concrete
         * subclass.
         */
        open inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class PayFrontItemHolder(itemView: View) : ItemHolder(itemView) {
            val tvTitle = Views.findViewById(itemView, R.id.payv2_tv_discount_title) as TextView
            val imageCheck = Views.findViewById(itemView, R.id.payv2_svg_pay_discount_item_check) as SVGImageView
        }

        inner class PayItemHolder(itemView: View) : ItemHolder(itemView) {
            val tvTitle = Views.findViewById(itemView, R.id.payv2_tv_discount_title) as TextView
            val tvDesc = Views.findViewById(itemView, R.id.payv2_tv_discount_desc) as TextView
            val imageCheck = Views.findViewById(itemView, R.id.payv2_svg_pay_discount_item_check) as SVGImageView
            val imageInfo = Views.findViewById(itemView, R.id.payv2_svg_pay_discount_item_info) as ImageView
        }
    }

    /**
     * The same callback type serves both row taps and rule-icon taps, with this view passed as
     * parent.
     */
    interface OnItemClickListener {
        fun onItemClick(parent: RecyclerView, view: View, position: Int)
    }
}
