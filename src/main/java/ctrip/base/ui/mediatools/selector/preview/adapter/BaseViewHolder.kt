/*
 * Contract for preview pages: the adapter binds each one with an item and the mute flag, and
 * releases it when the page is recycled or detached.
 */
package ctrip.base.ui.mediatools.selector.preview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindData(item: CTMediaSelectorMediaInfo?, isMute: Boolean)

    abstract fun release()
}
