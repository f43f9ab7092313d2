/*
 * Adapts BaseItemViewDelegate so that a delegate only has to build and bind a plain View. The view
 * from the onCreateView chain is wrapped in a Holder, and binding passes the holder's view to
 * onBindView. Subclasses implement the two single-argument abstract methods and override the open
 * overloads when they need the parent or holder.
 */
package ctrip.android.basebusiness.ui.recyclerview.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ViewDelegate<T, V : View> : BaseItemViewDelegate<T, ViewDelegate.Holder<V>>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): Holder<V> {
        val view = onCreateView(context, parent)
        return Holder(view)
    }

    open fun onCreateView(context: Context, parent: ViewGroup): V {
        return onCreateView(context)
    }

    abstract fun onCreateView(context: Context): V

    override fun onBindViewHolder(holder: Holder<V>, item: T, position: Int) {
        onBindView(holder, holder.view, item, position)
    }

    open fun onBindView(holder: Holder<V>, view: V, item: T, position: Int) {
        onBindView(view, item, position)
    }

    abstract fun onBindView(view: V, item: T, position: Int)

    /**
     * Both position properties cast the view's layoutParams to RecyclerView.LayoutParams, so they
     * work only while the view is laid out as a RecyclerView child.
     */
    protected val View.layoutPosition: Int
        get() = getRecyclerLayoutParams(this).viewLayoutPosition

    protected val View.adapterPosition: Int
        get() = getRecyclerLayoutParams(this).viewAdapterPosition

    private fun getRecyclerLayoutParams(view: View) = view.layoutParams as RecyclerView.LayoutParams

    /**
     * 通过ViewDelegate创建的View会被包装成Holder
     */
    class Holder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
}
