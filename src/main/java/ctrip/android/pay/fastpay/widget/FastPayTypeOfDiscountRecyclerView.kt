/*
 * Shows a vertical list of payment options, each row with a card logo, a title and an optional
 * subtitle, and reports row taps to a listener. Callers give the order amount with setOrderAmount
 * and the options with setPayTypes, which copies them into the shared list that the inner Adapter
 * reads and then refreshes it. The amount is only read when rows bind, so set it before the list
 * to have it count. While binding, a bound-card option whose balance check fails for that amount
 * is dimmed, disabled and labeled. A divider decoration draws lines between rows, and isLoading
 * blocks touch input.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.viewmodel.FastPayTypeOfDiscountViewModel
import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views

class FastPayTypeOfDiscountRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Backing list read by the Adapter; setPayTypes replaces its contents in place rather than
     * swapping the reference.
     */
    private var mPayTypes: MutableList<FastPayTypeOfDiscountViewModel>? = null
    /**
     * While true, the list intercepts every touch and then does not consume it, so no row can be
     * tapped and the list cannot be scrolled.
     */
    var isLoading: Boolean = false
    private var mOnItemClickListener: OnItemClickListener? = null
    //支付金额
    private var mOrderAmount: Long = 0L

    init {
        layoutManager = LinearLayoutManager(context)
        // Divider is 1 pixel high, inset 12 dp from the left and 0 from the right.
        addItemDecoration(
            DividerDecoration(1,
            ViewUtil.dp2px(12.0f),
            0,
            PayResourcesUtil.getColor(R.color.pay_color_cce4ff))
        )
        mPayTypes = mutableListOf<FastPayTypeOfDiscountViewModel>()
    }

    /**
     * Null input leaves the current rows and adapter untouched, while an empty list clears all
     * rows. The adapter is created on the first non-null call, so nothing shows before then.
     */
    fun setPayTypes(payTypes: List<FastPayTypeOfDiscountViewModel>?) {
        if (payTypes == null) {
            return
        }
        mPayTypes?.clear()
        mPayTypes?.addAll(payTypes)
        if (adapter == null) {
            adapter = Adapter()
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Existing rows are not refreshed, so the new amount only affects rows bound afterwards.
     */
    fun setOrderAmount(orderAmount: Long) {
        mOrderAmount = orderAmount
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.pay_fast_discount_supported_payment_type_layout_item,
                    parent,
                    false)
            return ItemHolder(view)
        }

        override fun getItemCount(): Int {
            return mPayTypes?.size ?: 0
        }

        /**
         * Holders are recycled, so every visual property that any branch changes is set again on
         * each bind.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            val itemHolder: ItemHolder? = holder as? ItemHolder
            CardIconUtil.setBankCardIcon(context, item?.logo, itemHolder?.svgLogo)
            itemHolder?.tvTitle?.text = item?.title
            if (item?.isNewCard == true) {
                itemHolder?.tvTitle?.setTextColor(PayResourcesUtil.getColor(R.color.color_6cb1ff))
            } else {
                itemHolder?.tvTitle?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_384a5e))
            }
            
            //余额小于订单金额置灰
            if (!setFlashCardBalanceNotEnoughView(item, itemHolder)) {
                // A recycled holder may still be dimmed from an earlier card, so the normal case
                // resets subtitle visibility, alpha and enabled state together.
                itemHolder?.tvSubtitle?.visibility = View.GONE
                itemHolder?.itemView?.alpha = 1.0f
                itemHolder?.itemView?.isEnabled = true
            }
            
            // The position is captured at bind time and passed as-is. A disabled row view does not
            // deliver this click, so dimmed rows never reach the listener.
            itemHolder?.itemView?.setOnClickListener {
                mOnItemClickListener?.onItemClick(this@FastPayTypeOfDiscountRecyclerView,
                    position,
                    item)
            }
        }

        /**
         *  flash 余额不足设置灰
         */
        fun setFlashCardBalanceNotEnoughView(
            item: FastPayTypeOfDiscountViewModel?,
            itemHolder: ItemHolder?
        ): Boolean {
            // Only BindCardInformationModel payloads are checked. Any other payload, or null,
            // returns false, and the row is shown as normal.
            val payModel: BindCardInformationModel? =
                item?.payModel as? BindCardInformationModel
            if (payModel != null) {
                val isBalanceNotEnough: Boolean = FastPayUtils.isFlashCardBalanceNotEnough(
                    payModel.cardBitmap,
                    payModel.balance.priceValue, mOrderAmount)
                if (isBalanceNotEnough) {
                    itemHolder?.tvSubtitle?.visibility = VISIBLE
                    itemHolder?.tvSubtitle?.text =
                        PayResourcesUtil.getString(R.string.pay_foundation_balance_not_enough)
                    itemHolder?.itemView?.alpha = 0.5f
                    itemHolder?.itemView?.isEnabled = false
                    return true
                }
            }
            return false
        }

        /**
         * The list's get throws on an out-of-range index. Positions come from RecyclerView within
         * getItemCount, which reads the same list.
         */
        fun getItem(position: Int): FastPayTypeOfDiscountViewModel? {
            return mPayTypes?.get(position)
        }

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvTitle: TextView? = null
            var svgLogo: SVGImageView? = null
            var tvSubtitle: TextView? = null
            init {
                tvTitle =
                    Views.findViewById(itemView, R.id.tv_pay_fast_discount_supported_pay_type_item_title) as TextView?
                svgLogo =
                    Views.findViewById(itemView, R.id.iv_pay_fast_discount_supported_pay_type_item_logo) as SVGImageView?
                tvSubtitle = Views.findViewById(itemView, R.id.tv_pay_fast_discount_supported_pay_type_item_subtitle) as TextView?
            }
        }
    }

    /**
     * Fills solid rectangles in the given color between adjacent visible rows, using the list's
     * padding plus its own horizontal insets.
     */
    private inner class DividerDecoration(
        height: Int,
        paddingLeft: Int,
        paddingRight: Int,
        color: Int
    ) : ItemDecoration() {
        private var dividerPaint: Paint? = Paint()
        private var dividerHeight = 0
        private var paddingLeft = 0
        private var paddingRight = 0

        init {
            dividerPaint?.color = color
            dividerHeight = height
            this.paddingLeft = paddingLeft
            this.paddingRight = paddingRight
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every row, including the last, reserves dividerHeight pixels below itself.
            outRect.bottom = dividerHeight
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: State) {
            val childCount = parent.childCount
            val left = parent.paddingLeft + paddingLeft
            val right = parent.width - parent.paddingRight - paddingRight
            // With zero or one child nothing is drawn. The loop stops before the last child, so
            // with 4 visible children lines go under children 0, 1 and 2 only.
            if (childCount - 1 > 0) {
                var i = 0
                while (i < childCount - 1) {
                    val child = parent.getChildAt(i)
                    c.drawRect(left.toFloat(),
                        child.bottom.toFloat(),
                        right.toFloat(),
                        (child.bottom + dividerHeight).toFloat(),
                        dividerPaint!!)
                    i++
                }
            }
        }
    }
    /**
     * Receives the list itself, the bound position and the option model, which may be null.
     */
    interface OnItemClickListener {
        fun onItemClick(
            parent: FastPayTypeOfDiscountRecyclerView,
            position: Int,
            model: FastPayTypeOfDiscountViewModel?
        )
    }

    /**
     * Returning true takes the gesture away from the rows. onTouchEvent then returns false, so the
     * list does not act on it either.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isLoading) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (isLoading) {
            return false
        }
        return super.onTouchEvent(e)
    }
}
