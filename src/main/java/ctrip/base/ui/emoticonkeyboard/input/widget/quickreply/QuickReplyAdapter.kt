/*
 * Shows quick-reply strings in a RecyclerView, with each row's TextView holding the string after
 * CTEmoticon converts it to spannable text. setData replaces the whole list and rebinds every row.
 * A tap passes the row's view, position and string to onItemClickListener and first logs a click
 * through mTraceManager when that is set. Each time a row attaches to the window, a show is
 * logged. Both events read holder.adapterPosition when they happen, not the position the row was
 * bound with.
 */
package ctrip.base.ui.emoticonkeyboard.input.widget.quickreply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ctrip.android.commoncomponent.R
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon

class QuickReplyAdapter : RecyclerView.Adapter<QuickReplyAdapter.ViewHolder>() {
    var onItemClickListener: OnItemClickListener? = null
    /**
     * Holds its own entries: setData copies the given strings in, so later edits to the caller's
     * list do not reach the adapter.
     */
    private val data = mutableListOf<String>()
    var mTraceManager : EmoticonKeyboardTraceManager? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.emoticon_keyboard_quick_reply_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: QuickReplyAdapter.ViewHolder, position: Int) {
        holder.tvContent.text =CTEmoticon.convertToSpannableString(holder.tvContent, data[position])

        holder.tvContent.setOnClickListener {
            val listener = onItemClickListener
            // The current position is read here because the row may have moved since binding.
            // NO_POSITION, as during a removal, drops the tap.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

            // With no listener set, the tap is ignored and no click trace is logged.
            if (listener != null) {
                mTraceManager?.traceInputPannelSingleQuickReplyClick(adapterPosition)
                listener.onItemClick(it, adapterPosition, data[adapterPosition])
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the item layout's root to be a TextView. Any other root throws when
         * the holder is created.
         */
        val tvContent = itemView as TextView
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, content: String)
    }

    /**
     * An empty list clears the adapter. notifyDataSetChanged redraws all rows without item
     * animations.
     */
    fun setData(emoticonList: List<String>) {
        data.clear()
        data.addAll(emoticonList)
        notifyDataSetChanged()
    }

    /**
     * This runs on every attach, so a row scrolled out and back in logs another show.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val adapterPosition = holder.adapterPosition
        if (adapterPosition == RecyclerView.NO_POSITION) return
        mTraceManager?.traceInputPannelSingleQuickReplyShow(adapterPosition)
    }
}
