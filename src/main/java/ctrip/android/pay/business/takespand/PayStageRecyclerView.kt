/*
 * Shows the installment stages as a three-column grid of cells and keeps one of them marked as
 * selected when tapped. setData copies the models into the view's own list, builds the layout
 * manager and adapter if there is no adapter yet, then refreshes. The adapter builds each two-line
 * cell in code and colours it from the stage's mIsSelected flag. A tap rewrites those flags,
 * redraws the grid, logs the action with the current log model and then calls the listener.
 * selectedItem reads the same flags.
 */
package ctrip.android.pay.business.takespand

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.pay.business.takespand.listener.OnStageSelectedListener
import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * The installment choices as a grid of cells (main title, sub contents); a tap selects the cell
 * and reports it to the OnStageSelectedListener.
 */
class PayStageRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {

    /**
     * Only the references are copied, so a tap sets mIsSelected on the caller's own model objects.
     */
    private val stages = ArrayList<StageInfoWarpModel>()
    private var listener: OnStageSelectedListener? = null
    private var logModel: LogTraceViewModel? = null

    fun initLayoutManager() {
        // Three cells per row, so six stages fill two rows.
        layoutManager = GridLayoutManager(context, 3)
        adapter = StageAdapter()
    }

    fun setOnStageSelectedListener(listener: OnStageSelectedListener?) {
        this.listener = listener
    }

    /** The stage the user picked last (or the one the data came selected with). */
    val selectedItem: StageInfoWarpModel?
        get() = stages.firstOrNull { it.mIsSelected }

    fun setLogTraceViewModel(logModel: LogTraceViewModel?) {
        this.logModel = logModel
    }

    fun setData(list: List<StageInfoWarpModel>?) {
        stages.clear()
        list?.let { stages.addAll(it) }
        // setData works without an earlier initLayoutManager call; an adapter that is already set
        // is kept.
        if (adapter == null) initLayoutManager()
        adapter?.notifyDataSetChanged()
    }

    private inner class StageHolder(val cell: LinearLayout, val title: TextView, val content: TextView) : ViewHolder(cell)

    private inner class StageAdapter : Adapter<StageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StageHolder {
            val cell = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                val padding = ViewUtil.dp2px(6f)
                setPadding(padding, padding, padding, padding)
                // The cell has a fixed height of 56dp, and its width fills the grid column.
                layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(56f))
            }
            val title = TextView(parent.context).apply { gravity = Gravity.CENTER; textSize = 14f }
            val content = TextView(parent.context).apply { gravity = Gravity.CENTER; textSize = 11f }
            cell.addView(title)
            cell.addView(content)
            return StageHolder(cell, title, content)
        }

        override fun onBindViewHolder(holder: StageHolder, position: Int) {
            val stage = stages[position]
            holder.title.text = stage.subTitle
            holder.content.text = stage.subContents
            // Selected cells are blue on white, the others dark on light grey.
            holder.cell.setBackgroundColor(if (stage.mIsSelected) Color.parseColor("#E6F2FE") else Color.parseColor("#F5F5F5"))
            holder.title.setTextColor(if (stage.mIsSelected) Color.parseColor("#0086F6") else Color.parseColor("#333333"))
            holder.cell.setOnClickListener {
                // The position is read at click time because the holder may be rebound to another
                // row; it is NO_POSITION while a refresh is pending.
                val index = holder.adapterPosition
                if (index == NO_POSITION) return@setOnClickListener
                // Every other flag is cleared, so tapping index 2 of 4 leaves false, false, true,
                // false.
                stages.forEachIndexed { i, model -> model.mIsSelected = i == index }
                // A full rebind repaints both the old and the new selection.
                notifyDataSetChanged()
                PayLogUtil.payLogAction("c_pay_stage_select", logModel)
                // The flags are already updated here, so the listener can read selectedItem.
                listener?.onStageSelected(index, stages[index])
            }
        }

        /**
         * A null or empty list gives zero cells.
         */
        override fun getItemCount() = stages.size
    }
}
