/*
 * Builds a white, vertically stacked fee-rate tip panel from a PayStageFeeDesc. The constructors
 * inflate a fixed layout holding two header text views and a row container. showView then fills
 * the header and adds one inflated row per table entry. Every row gets a tinted background except
 * the last, which gets a bottom-corner drawable, and each row after the first sits below a 1px top
 * margin. Each row's fee text is coloured or struck through wherever a repayStyle text is found
 * inside repayInfo. showView only adds rows and never removes old ones, so a second call on the
 * same view adds a second set of rows.
 */
package ctrip.android.pay.business.takespand.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.takespand.PayStageFeeDesc
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * 自定义分期费率提示view
 */
class PayStageTipView : LinearLayout {
    /**
     * Both shorter constructors pass through to the three-argument one, so initView runs exactly
     * once whichever constructor is used.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        setBackgroundColor(Color.WHITE)
        // These are default match-parent/wrap-content params; a parent that adds this view with
        // its own params replaces them.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls in showView can find the header and container ids.
        View.inflate(context, R.layout.pay_stage_tip_view, this)
        setPadding(PayResourcesUtil.getDimensionPixelSize(R.dimen.pay_dimen_15dp), 0,
                PayResourcesUtil.getDimensionPixelSize(R.dimen.pay_dimen_15dp), 0)
    }

    /**
     * A null description hides the view and returns false. Any other input returns true, including
     * the empty-header case below, where the view is also hidden.
     */
    fun showView(data: PayStageFeeDesc?): Boolean {
        if (data == null) {
            visibility = View.GONE
            return false
        }
        val headerStart = findViewById<TextView>(R.id.pay_stage_fee_header_start)
        val headerEnd = findViewById<TextView>(R.id.pay_stage_fee_header_end)
        val container = findViewById<LinearLayout>(R.id.pay_stage_fee_container)
        if (data.header.isNullOrEmpty()) {
            visibility = View.GONE
            headerStart?.visibility = View.GONE
            headerEnd?.visibility = View.GONE
        }
        // Only the first two header strings are used. For example, ["Term", "Fee", "X"] sets start
        // to "Term" and end to "Fee", and "X" is ignored.
        data.header?.forEachIndexed { index, s ->
            if (index == 0) {
                headerStart?.text = s
            } else if (index == 1) {
                headerEnd?.text = s
            }
        }
        addTableView(data, container)
        return true
    }

    private fun addTableView(data: PayStageFeeDesc?, itemContainer: ViewGroup?) {
        // The entry count lets the loop spot the last row and give it the corner drawable; it
        // stays 0 when there is no table.
        var lenght = 0
        if (data != null && data.table != null) {
            lenght = data.table!!.size
        }

        data?.table?.forEachIndexed { index, itemInfo ->
            val item = createTableItem(itemInfo)
            if (item != null) {
                // With 3 entries, index 2 gets the corner drawable. Null entries are still counted
                // but produce no row, so a null last entry leaves no visible row with the corner
                // shape.
                if (index == lenght - 1) {
                    item.background = PayResourcesUtil.getDrawable(R.drawable.pay_bottom_corner_shape_eeeeee)
                } else {
                    item.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_66eeeeee))
                }
                val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // Each row after the first gets a 1px top margin, which leaves a thin gap between
                // rows.
                if (index != 0) {
                    lp.topMargin = PayResourcesUtil.getDimensionPixelSize(R.dimen.pay_dimen_1px)
                }
                itemContainer?.addView(item, lp)
            }

        }
    }

    /**
     * 创建表格的一行view
     */
    private fun createTableItem(itemInfo: PayStageFeeDesc.PayStageFeeInfo?): View? {
        // A null entry yields no row, and the caller skips it.
        if (itemInfo == null) {
            return null
        }
        // The row is inflated with no parent so that addTableView can attach it with its own
        // layout params.
        val item = inflate(context, R.layout.pay_stage_tip_item, null)
        val tvPeriod = item?.findViewById<TextView>(R.id.pay_stage_fee_term)
        val tvAmount = item?.findViewById<TextView>(R.id.pay_stage_tip_amount)
        val tvFee = item?.findViewById<TextView>(R.id.pay_stage_tip_fee)
        val signView = item?.findViewById<TextView>(R.id.pay_stage_corner_mark)
        tvPeriod?.text = itemInfo.termInfo
        tvAmount?.text = itemInfo.amountInfo
        val spanBuilder = CharsHelper.SpanBuilder(itemInfo.repayInfo)
        val repayStyle = itemInfo.repayStyle
        repayStyle?.forEach {
            val mId = it.text
            if (!mId.isNullOrBlank()) {
                // indexOf matches only the first occurrence; if repayInfo is null the result is -1
                // and the style is skipped.
                val startIndex = itemInfo.repayInfo?.indexOf(mId) ?: -1
                val color = it.style?.color?.let { it1 -> ViewUtil.parseColor(it1) }
                if (startIndex >= 0) {
                    // For repayInfo "Fee 12.00" and text "12.00", start is 4 and the span covers
                    // characters 4 to 9.
                    color?.let { it1 -> spanBuilder.foregroundColorSpanFrom(startIndex, startIndex + mId.length, it1) }
                    // Strikethrough is applied only for the exact value "line-through"; colour and
                    // strikethrough can both apply to the same range.
                    if (it.style?.textDecorationLine == "line-through") {
                        spanBuilder.setStrikethSpan(startIndex, startIndex + mId.length)
                    }
                }
            }
        }
        tvFee?.text = spanBuilder.build()

        if (signView != null) {
            signView.text = itemInfo.superscriptInfo
            // The superscript mark is shown only when its text is non-blank; otherwise it is
            // removed from the layout.
            if (!itemInfo.superscriptInfo.isNullOrBlank()) {
                signView.visibility = View.VISIBLE
            } else {
                signView.visibility = View.GONE
            }
        }
        return item

    }


}
