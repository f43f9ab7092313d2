/*
 * A RecyclerView adapter that shows quick-reply texts, one TextView per row. setData replaces the
 * whole list and rebinds every row. Binding renders each item through CTEmoticon. A click sends
 * the item and its rendered text to onItemClickListener, and both clicks and row attaches report
 * the row position to mTraceManager.
 */
package ctrip.base.ui.emoticonkeyboard.input.quickreply

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.commoncomponent.R
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon
import ctrip.base.ui.emoticonkeyboard.input.config.AtUserText

class QuickReplyAdapter : RecyclerView.Adapter<QuickReplyAdapter.ViewHolder>() {
    /**
     * Owned copy, so later changes to the caller's list do not reach the adapter until the next
     * setData call.
     */
    private val data = mutableListOf<AtUserText>()
    var mTraceManager: EmoticonKeyboardTraceManager? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.emoticon_keyboard_quick_reply_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The text shown here is also what the listener receives later as textSpan.
        holder.tvContent.text =
            CTEmoticon.convertToSpannableString(holder.tvContent, CTEmoticon.replaceAtUser(data[position]))
        holder.tvContent.setOnClickListener {
            onItemClickListener?.let { listener ->
                val realPos = holder.adapterPosition
                if (realPos != RecyclerView.NO_POSITION) {
                    mTraceManager?.traceInputPannelSingleQuickReplyClick(realPos);
                    listener.onItemClick(
                        it,
                        realPos,
                        data[realPos],
                        holder.tvContent.text
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int = data.size

    fun setData(emoticonList: List<AtUserText>) {
        data.clear()
        data.addAll(emoticonList)
        // Every row is rebound, with no per-item diff.
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, replyItem: AtUserText, textSpan: CharSequence)
    }

    var onItemClickListener: OnItemClickListener? = null

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Runs each time a row attaches, so scrolling a row back into view traces it again.
        val realPos = holder.adapterPosition
        if (realPos == RecyclerView.NO_POSITION) {
            return;
        }
        mTraceManager?.traceInputPannelSingleQuickReplyShow(realPos);
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a TextView, otherwise this cast throws.
         */
        val tvContent: TextView = itemView as TextView
    }
}
