/*
 * Shows a vertical list of agreement titles separated by dividers and reports which row the user
 * tapped. setData copies the given items into the view's own list and creates the private Adapter
 * on its first call, so no rows appear before setData runs. Each bind sets the title and a click
 * handler that passes the row position to the listener set through setOnItemClickListener.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.viewmodel.AgreementModel
import ctrip.android.pay.foundation.util.Views

class PayAgreementRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    /**
     * Backing list read by the adapter; it is changed only through setData, which notifies the
     * adapter afterwards.
     */
    private var mAgreementList: MutableList<AgreementModel.AgreementDTO>? = mutableListOf<AgreementModel.AgreementDTO>()
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        layoutManager = LinearLayoutManager(context)

        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // The !! throws during construction if the divider drawable cannot be loaded.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.pay_type_recyclerview_divider)!!)
        addItemDecoration(itemDecoration)
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.ItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.pay_agreement_item_layout, parent, false))
        }

        override fun getItemCount(): Int {
            // A null backing list counts as zero rows rather than failing.
            return mAgreementList?.size ?: 0
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val dto = mAgreementList?.get(position)
            if (dto != null) {
                holder.tvTitle.text = dto.title
                holder.itemView.setOnClickListener {
                    // The position is captured at bind time; setData rebinds every row through
                    // notifyDataSetChanged, so the captured positions stay current.
                    mOnItemClickListener?.onItemClick(position)
                }
            }
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle = Views.findViewById(itemView, R.id.pay_tv_agreement_title) as TextView
            val imageView = Views.findViewById(itemView, R.id.svg_pay_item) as SVGImageView
        }
    }

    /**
     * A null list is ignored and leaves the current rows shown, while an empty list clears them.
     * Items are copied in, so later changes to the caller's list do not show until setData is
     * called again.
     */
    fun setData(discounts: List<AgreementModel.AgreementDTO>?) {
        if (discounts == null) {
            return
        }
        mAgreementList?.clear()
        mAgreementList?.addAll(discounts)
        if (adapter == null) {
            adapter = Adapter()
        }
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
