/*
 * A RecyclerView adapter that shows one row per degrade-verify item, using each item's desc as the
 * title. setNewData replaces the whole list. A tap on a row hands that row's item to the listener
 * registered through setItemClick.
 */
package ctrip.android.pay.verifycomponent.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.verifycomponent.R
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel

class VerifyRootAdapter : RecyclerView.Adapter<VerifyRootAdapter.ItemViewHolder>() {
    private var mListener: ((item: PayVerifyDataModel.DegradeVerifyItemsModel) -> Unit)? = null

    private val mDataList =
        ArrayList<PayVerifyDataModel.DegradeVerifyItemsModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.pay_verify_adapter_item_view, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = mDataList[position]
        holder.tvVerifyTitle.text = item.desc
        // The divider is hidden only on the last row; with 3 items, the row at position 2 hides it
        // and positions 0 and 1 show it.
        holder.line.visibility = if (mDataList.size - 1 == position) View.GONE else View.VISIBLE
        holder.mainView.setOnClickListener {
            // mListener is read when the row is tapped, not when it is bound, so a listener set
            // later still applies; while it is null, taps do nothing.
            mListener?.invoke(item)
        }
    }

    override fun getItemCount() = mDataList.size

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list
     * object don't affect what is shown; notifyDataSetChanged then rebinds every row.
     */
    fun setNewData(list: ArrayList<PayVerifyDataModel.DegradeVerifyItemsModel>) {
        mDataList.clear()
        mDataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Looks up the three child views once per inflated row so binding doesn't search the layout
     * again.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.mainView)
        val tvVerifyTitle: TextView = view.findViewById(R.id.tv_verify_title)
        val line: View = view.findViewById(R.id.line)
    }

    fun setItemClick(mListener: (item: PayVerifyDataModel.DegradeVerifyItemsModel) -> Unit) {
        this.mListener = mListener
    }
}
