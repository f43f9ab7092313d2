/*
 * Shows a vertical list of payment discount rows and reports taps on a row or its info icon to one
 * registered listener. setDiscounts copies the models into a list that the adapter and divider
 * decoration both read, and creates the adapter on first use. startLoading marks one model as
 * loading and blocks all touch input; stopLoading clears every model's flag and unblocks it. Each
 * flag change rebinds all rows, so the adapter swaps the info icon for a rotating spinner. Header
 * rows draw a pointer triangle and have no divider under them.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.utils.FastPayAnimationUtil
import ctrip.android.pay.fastpay.viewmodel.FastPayDiscountViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views

class FastPayDiscountRecyclerView : RecyclerView {

    private var mDiscounts: MutableList<FastPayDiscountViewModel>? = null
    /**
     * Set by startLoading and cleared by stopLoading; while true, the touch overrides below
     * swallow every gesture.
     */
    private var mLoading = false
    private var mOnItemClickListener: OnItemClickListener? = null

    init {
        layoutManager = LinearLayoutManager(context)
        // The divider is 1 px tall, inset 12 dp from the left and 0 from the right.
        addItemDecoration(DividerDecoration(1, ViewUtil.dp2px(12f), 0, PayResourcesUtil.getColor(R.color.pay_color_cce4ff)))
        mDiscounts = ArrayList()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A null argument leaves the current rows untouched; otherwise the list is replaced in place
     * and the adapter is attached the first time data arrives.
     */
    fun setDiscounts(discounts: List<FastPayDiscountViewModel>?) {
        if (discounts == null) {
            return
        }
        mDiscounts?.clear()
        mDiscounts?.addAll(discounts)
        if (adapter == null) {
            adapter = Adapter()
        }
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    fun startLoading(pos: Int) {
        // A position at or past the end of the list is ignored, so no flag is set and touches stay
        // enabled.
        if (pos >= (mDiscounts?.size ?: 0)) {
            return
        }

        val model = mDiscounts?.get(pos)
        model?.isLoading = true
        adapter?.notifyDataSetChanged()
        mLoading = true
    }

    fun stopLoading() {
        // When detached it returns at once, so the flags and mLoading keep their loading values.
        if (!isAttachedToWindow) return
        mDiscounts?.forEach {
            it.isLoading = false
        }
        adapter?.notifyDataSetChanged()
        mLoading = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Intercepting routes the gesture to this view's onTouchEvent, which returns false while
        // loading, so neither rows nor scrolling react.
        if (mLoading) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (mLoading) {
            return false
        }
        return super.onTouchEvent(e)
    }


    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pay_fast_discount_item_layout, parent, false)
            return ItemHolder(view)
        }

        override fun getItemCount(): Int {
            return mDiscounts?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)

            // The cast holds because onCreateViewHolder only ever returns ItemHolder.
            val vh = holder as ItemHolder
            CardIconUtil.setBankCardIcon(context, item?.logo, vh.svgLogo)
            vh.tvTitle?.text = item?.title
            // A row with a discount gets the dark title and a visible info icon; a row without one
            // gets the blue title and no icon.
            if (item?.discount != null) {
                vh.tvTitle?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_384a5e))
                vh.svgInfo?.visibility = View.VISIBLE
            } else {
                vh.tvTitle?.setTextColor(PayResourcesUtil.getColor(R.color.color_6cb1ff))
                vh.svgInfo?.visibility = View.GONE
            }

            if (item?.subtitle.isNullOrEmpty()) {
                vh.tvSubtitle?.visibility = View.GONE
            } else {
                vh.tvSubtitle?.visibility = View.VISIBLE
                vh.tvSubtitle?.text = item?.subtitle
            }

            // The item layout's root must be a TriangleLinearLayout, or this cast throws.
            val linearLayout = vh.itemView as TriangleLinearLayout
            // A header draws an 8 dp tall, 16 dp wide triangle 42 dp from the left, on white;
            // other rows are transparent.
            if (item?.isHeader == true) {
                linearLayout.setTriangleColor(PayResourcesUtil.getColor(R.color.pay_color_ecf6ff))
                linearLayout.setTriangleHeight(ViewUtil.dp2px(8f).toFloat())
                linearLayout.setTriangleWidth(ViewUtil.dp2px(16f).toFloat())
                linearLayout.setTriangleLeftMargin(ViewUtil.dp2px(42f).toFloat())
                linearLayout.showTriangle(true)
                linearLayout.setBackgroundColor(Color.WHITE)
            } else {
                linearLayout.showTriangle(false)
                linearLayout.setBackgroundColor(Color.TRANSPARENT)
            }

            // The position and item are captured at bind time, and every data change rebinds all
            // rows, so they match the current list.
            linearLayout.setOnClickListener {
                mOnItemClickListener?.onItemClick(this@FastPayDiscountRecyclerView, position, item, false)
            }
            vh.svgInfo?.setOnClickListener {
                mOnItemClickListener?.onItemClick(this@FastPayDiscountRecyclerView, position, item, true)
            }

            // Recycled holders may still carry the spinner, so the non-loading branch stops the
            // animation before restoring the info icon.
            if (item?.isLoading == true) {
                vh.svgInfo?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pay_fast_loading_icon))
                Views.rotateView(vh.svgInfo)
            } else {
                FastPayAnimationUtil.stopAnimation(vh.svgInfo)
                vh.svgInfo?.setSvgSrc(R.raw.pay_fast_discount_icon_info, context)
            }
        }

        /**
         * There is no bounds check; callers pass positions the adapter or the RecyclerView already
         * know are valid.
         */
        fun getItem(position: Int): FastPayDiscountViewModel? {
            return mDiscounts?.get(position)
        }

        inner class ItemHolder : RecyclerView.ViewHolder {
            var tvTitle: TextView? = null
            var tvSubtitle: TextView? = null
            var svgLogo: SVGImageView? = null
            var svgInfo: SVGImageView? = null
            constructor(itemView: View) : super(itemView) {
                tvTitle = Views.findViewById(itemView, R.id.tv_pay_fast_discount_item_title) as TextView?
                tvSubtitle = Views.findViewById(itemView, R.id.tv_pay_fast_discount_item_subtitle) as TextView?
                svgLogo = Views.findViewById(itemView, R.id.iv_pay_fast_discount_item_logo) as SVGImageView?
                svgInfo = Views.findViewById(itemView, R.id.iv_pay_fast_discount_item_info) as SVGImageView?
            }
        }
    }


    private inner class DividerDecoration : RecyclerView.ItemDecoration {

        private var dividerHeight = 0
        private var paddingLeft = 0
        private var paddingRight = 0
        private var dividerPaint: Paint? = null

        constructor(dividerHeight: Int, paddingLeft: Int, paddingRight: Int, dividerColor: Int) {
            this.dividerHeight = dividerHeight
            this.paddingLeft = paddingLeft
            this.paddingRight = paddingRight

            dividerPaint = Paint()
            dividerPaint!!.color = dividerColor
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every row, headers and the last included, reserves dividerHeight below itself, even
            // where onDraw paints no line.
            outRect.bottom = dividerHeight
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            val left = parent.paddingLeft + paddingLeft
            val right = parent.width - parent.paddingRight - paddingRight
            // No divider under header items or after the last child
            loop@ for (i in 0 until childCount - 1) {
                val adapter = parent.adapter
                if (adapter is Adapter) {
                    // A child being removed has NO_POSITION; it is treated as a non-header and
                    // still gets a line.
                    val position = parent.getChildAdapterPosition(parent.getChildAt(i))
                    val model = if (position == RecyclerView.NO_POSITION) null else adapter.getItem(position)
                    if (model?.isHeader == true) {
                        continue@loop
                    }
                }
                val child = parent.getChildAt(i)
                // The line fills exactly the gap reserved by getItemOffsets, from the child's
                // bottom to dividerHeight below it.
                c.drawRect(left.toFloat(), child.bottom.toFloat(), right.toFloat(), (child.bottom + dividerHeight).toFloat(), dividerPaint!!)
            }
        }
    }

    interface OnItemClickListener {
        /**
         * fromRightOperation is true when the info icon was tapped and false when the row itself
         * was.
         */
        fun onItemClick(parent: FastPayDiscountRecyclerView, position: Int, model: FastPayDiscountViewModel?, fromRightOperation: Boolean)
    }

}
