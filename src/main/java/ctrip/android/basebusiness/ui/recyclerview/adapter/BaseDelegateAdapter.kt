/*
 * Routes row creation, binding and recycling to the delegate registered under each view type.
 * Items live in the public items list, which getItemCount reads. getItemViewType is not overridden
 * here, so every row gets RecyclerView's default type 0 unless a subclass overrides it.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter whose rows are made by the delegate added for each view type. */
open class BaseDelegateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<Any> = ArrayList()
    private val delegates = SparseArray<BaseItemViewDelegate<Any, RecyclerView.ViewHolder>>()

    @Suppress("UNCHECKED_CAST")
    fun addDelegate(viewType: Int, delegate: BaseItemViewDelegate<*, *>) {
        // A second delegate added for the same view type replaces the first. Because of the
        // unchecked cast, an item of the wrong type fails only when the delegate binds it.
        delegates.put(viewType, delegate as BaseItemViewDelegate<Any, RecyclerView.ViewHolder>)
        delegate.adapter = this
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates.get(viewType)?.onCreateViewHolder(parent.context, parent)
            ?: throw IllegalStateException("no delegate for view type $viewType")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.get(holder.itemViewType)?.onBindViewHolder(holder, items[position], position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        delegates.get(holder.itemViewType)?.onViewRecycled(holder)
    }
}
