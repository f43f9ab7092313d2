package ctrip.android.basebusiness.ui.recyclerview.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Makes and binds the rows of one view type of a {@link BaseDelegateAdapter}. */
abstract class BaseItemViewDelegate<T, VH : RecyclerView.ViewHolder> {

    /** The adapter this delegate was added to. */
    var adapter: BaseDelegateAdapter? = null

    abstract fun onCreateViewHolder(context: Context, parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, item: T, position: Int)

    open fun onViewRecycled(holder: VH) {
    }
}
