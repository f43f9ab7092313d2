/*
 * Renders a deduction breakdown panel: a header with the deducted amount and a description, then a
 * list of named amounts in a RecyclerView. The constructor sets layout params, background and
 * padding, then inflates the layout and caches the child views. setContent fills them from a
 * PayIntegralDialogModel. The list rows come from giftDeductionItems, which the outer view owns
 * and the inner adapter reads directly. That list is refilled in place and the adapter notified,
 * rather than the adapter being replaced.
 */
package ctrip.android.pay.widget

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel
import ctrip.android.pay.view.viewmodel.PayIntegralDialogModel
import ctrip.foundation.FoundationContextHolder

class PayIntegralDialogView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Backing list for GiftDeductionAdapter. setContent clears and refills it, and the adapter
     * reads it directly without taking its own copy.
     */
    private val giftDeductionItems = mutableListOf<IntegralInfoModel>()
    private var tvText: TextView? = null
    private var tvDiscounts: TextView? = null
    private var dialogDesc: TextView? = null
    private var tvIntegralDetailTitle: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Created on the first setContent call with a non-empty list, then reused, so the RecyclerView
     * keeps a single adapter.
     */
    var adapter: GiftDeductionAdapter? = null
    private var llTitleContent: LinearLayout? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f6f8fa))
        setPadding(
                ViewUtil.dp2px(FoundationContextHolder.context, 16),
                ViewUtil.dp2px(FoundationContextHolder.context, 24),
                ViewUtil.dp2px(FoundationContextHolder.context, 16),
                ViewUtil.dp2px(FoundationContextHolder.context, 24)
        )
        initView()
    }

    private fun initView() {
        // The three-argument View.inflate attaches the inflated layout to this view, so the
        // findViewById calls below search this ConstraintLayout's own children.
        inflate(context, R.layout.pay_integral_dialog_view_layout_v2, this)
        mRecyclerView = findViewById(R.id.payv2_mRecyclerView)
        tvText = findViewById(R.id.payv2_integral_dialog_text)
        tvDiscounts = findViewById(R.id.payv2_tv_pay_discounts)
        dialogDesc = findViewById(R.id.payv2_integral_dialog_desc)
        tvIntegralDetailTitle = findViewById(R.id.payv2_tv_integral_detail_title)
        llTitleContent = findViewById(R.id.payv2_ll_title_content)
        // Added once at construction, so repeated setContent calls do not stack extra offsets.
        mRecyclerView?.addItemDecoration(SpaceItemDecoration(context, 4))
    }

    /**
     * Adds the same gap above and to the left of every item. For example, 4dp at density 3.0
     * becomes 12px, with any fraction truncated by toInt().
     */
    class SpaceItemDecoration(context: Context, dpValue: Int) :
            RecyclerView.ItemDecoration() {
        private val mSpace: Int

        init {
            mSpace = dp2px(context, dpValue)
        }

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            // Right and bottom stay 0, so the gap appears only before each item, including the
            // first.
            outRect.top = mSpace
            outRect.left = mSpace
        }

        private fun dp2px(context: Context, dpValue: Int): Int {
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dpValue.toFloat(),
                    context.resources.displayMetrics
            ).toInt()
        }
    }

    fun setContent(model: PayIntegralDialogModel?) {
        model?.let {
            // A null or empty contentList hides both the detail title row and the list. Otherwise
            // both are shown and the rows are replaced.
            if (!CommonUtil.isListEmpty(it.contentList)) {
                llTitleContent?.visibility = View.VISIBLE
                mRecyclerView?.visibility = View.VISIBLE

                // Cleared before refilling so that rows from a previous model never remain. The
                // notify call below redraws the list once after both steps.
                giftDeductionItems.clear()
                if (adapter == null) {
                    adapter = GiftDeductionAdapter()
                    mRecyclerView?.adapter = adapter
                }
                it.contentList?.let { contentList -> giftDeductionItems.addAll(contentList) }
                adapter?.notifyDataSetChanged()
            } else {
                llTitleContent?.visibility = View.GONE
                mRecyclerView?.visibility = View.GONE
            }
            tvText?.text = PayResourcesUtil.getString(R.string.payV2_integral_deduction_deduction)
            // A null amount counts as 0. Zero or a negative amount hides the amount with
            // INVISIBLE, so it still keeps its layout space.
            if ((it.actualAmount ?: 0L) > 0) {
                tvDiscounts?.apply {
                    visibility = View.VISIBLE
                    text = PayResourcesUtil.getString(
                            R.string.pay_rmb
                    ) + PayAmountUtils.toDecimalString(it.actualAmount ?: 0)
                }
            } else {
                tvDiscounts?.visibility = View.INVISIBLE
            }
            dialogDesc?.apply {
                // An empty or null desc hides the line with GONE, but the text is assigned either
                // way.
                visibility = if (!TextUtils.isEmpty(it.desc)) View.VISIBLE else View.GONE
                text = it.desc
            }
            // A null detailTitle clears any earlier title instead of leaving it in place.
            tvIntegralDetailTitle?.apply { text = it.detailTitle ?: "" }
        }
    }

    /**
     * Declared as an inner class so it can read the outer giftDeductionItems and context directly.
     */
    inner class GiftDeductionAdapter :
            RecyclerView.Adapter<GiftDeductionAdapter.GiftDeductionHolder>() {
        override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
        ): GiftDeductionHolder {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.pay_integral_deduction_item_v2, parent, false)
            return GiftDeductionHolder(view)
        }

        override fun getItemCount(): Int {
            return giftDeductionItems.size
        }

        override fun onBindViewHolder(
                holder: GiftDeductionHolder,
                position: Int
        ) {
            // A missing amount is formatted as 0 behind the currency prefix. A missing name leaves
            // the text null.
            holder.tvName?.text = getItem(position)?.name
            holder.tvAmount?.text = PayResourcesUtil.getString(
                    R.string.pay_rmb
            ) + PayAmountUtils.toDecimalString(getItem(position)?.amount ?: 0)
        }

        private fun getItem(position: Int): IntegralInfoModel? {
            // An out-of-range position returns null instead of throwing, and the binder then shows
            // the fallbacks above.
            return if (giftDeductionItems.size > position) {
                giftDeductionItems[position]
            } else null
        }

        inner class GiftDeductionHolder(itemView: View) :
                RecyclerView.ViewHolder(itemView) {
            val tvName: TextView? = itemView.findViewById<TextView>(R.id.payv2_tv_name)
            val tvAmount: TextView? = itemView.findViewById<TextView>(R.id.payv2_tv_amount)
        }
    }
}
