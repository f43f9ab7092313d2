/*
 * Shows a wallet guide: it inflates its own layout, fills a title and two tip lines from a
 * PayWalletGuideDialogModel, and lists amount rows in a vertical container. The init block calls
 * initView, which caches the child views in nullable fields, so every later setter reaches them
 * through those fields. setContent clears the container and then adds the firstList rows, a thin
 * divider when secondList has items, and the secondList rows. buildAmountDeductionView builds each
 * row. parseText styles every text that uses "**" markers.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.R
import ctrip.android.pay.business.viewmodel.PayWalletGuideDialogModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.IntegralInfoModel

import kotlin.math.abs

class PayWalletGuideDialogView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var mLinearLayout: LinearLayout? = null
    private var tvTitle: TextView? = null
    private var tvTip: TextView? = null
    private var tvVoucherTip: TextView? = null
    private var ivClose: View? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {
        // Inflating with this as the root attaches the layout to this view, so the findViewById
        // calls below search its children; an id that is not found leaves its field null, and the
        // setters that use it then do nothing.
        View.inflate(context, R.layout.pay_wallet_guide_dialog_view_layout, this)
        mLinearLayout = findViewById(R.id.ll_amount_detailed)
        tvTitle = findViewById(R.id.pay_tv_title)
        tvTip = findViewById(R.id.pay_tv_tip)
        tvVoucherTip = findViewById(R.id.pay_tv_voucher_tip)
        ivClose = findViewById(R.id.pay_wallet_guide_close)
    }

    fun setOnCloseListener(onCLoseListener: OnClickListener) {
        ivClose?.setOnClickListener(onCLoseListener)
    }

    // A null model leaves the view unchanged; calling this again replaces all rows, because the
    // container is cleared before rows are added.
    fun setContent(model: PayWalletGuideDialogModel?) {
        model?.let {
            // Both colours are the same and isBold is true, so text between "**" markers is only
            // made bold; a null remark becomes "", which parseText returns unchanged.
            tvTip?.text = parseText(it.remark1 ?: "", R.color.pay_color_848484_transparent_66, R.color.pay_color_848484_transparent_66, true)
            tvVoucherTip?.text = parseText(it.remark2 ?: "", R.color.pay_color_848484_transparent_66, R.color.pay_color_848484_transparent_66, true)
            // The title is not bold; the segments between markers take the highlight colour and
            // the rest take the default colour.
            tvTitle?.text = parseText(it.title ?: "", R.color.pay_color_333333, R.color.pay_color_F67602)
            mLinearLayout?.removeAllViews()
            it.firstList?.forEachIndexed { index, integralInfoModel ->
                val itemView = buildAmountDeductionView(integralInfoModel, CommonUtil.isListEmpty(it.secondList), true)
                if (itemView != null) {
                    val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    // Example with three rows: top margins of 15, 12 and 12 dp, and the last row
                    // also gets a 15 dp bottom margin; a single row gets both 15 dp margins.
                    layoutParams.topMargin = if (index == 0) ViewUtil.dp2px(context, 15) else ViewUtil.dp2px(context, 12)
                    if (index == it.firstList!!.size - 1) {
                        layoutParams.bottomMargin = ViewUtil.dp2px(context, 15)
                    }
                    mLinearLayout?.addView(itemView, layoutParams)
                }
            }
            if (!CommonUtil.isListEmpty(it.secondList)) {
                // A 0.5 dp divider; dp2px with a Float argument is converted with toInt for the
                // height.
                val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, 0.5f).toInt())
                layoutParams.topMargin = ViewUtil.dp2px(context, 2)
                val lineView = View(context)
                lineView.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_C0E0FC))
                mLinearLayout?.addView(lineView, layoutParams)
            }
            it.secondList?.forEachIndexed { index, integralInfoModel ->
                val itemView = buildAmountDeductionView(integralInfoModel, CommonUtil.isListEmpty(it.secondList), false)
                if (itemView != null) {
                    val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    // These rows use tighter spacing: 13 dp above the first row, 6 dp above each
                    // later row, and 13 dp below the last row.
                    layoutParams.topMargin = if (index == 0) ViewUtil.dp2px(context, 13) else ViewUtil.dp2px(context, 6)
                    if (index == it.secondList!!.size - 1) {
                        layoutParams.bottomMargin = ViewUtil.dp2px(context, 13)
                    }
                    mLinearLayout?.addView(itemView, layoutParams)
                }
            }
        }
    }

    private fun buildAmountDeductionView(model: IntegralInfoModel?, isFullDeduction: Boolean, isGiftCard: Boolean): View? {
        // Inflated with a null parent, so the row's layout params come from the addView call in
        // setContent.
        val itemView = LayoutInflater.from(context).inflate(R.layout.pay_wallet_guide_item, null)
        itemView?.apply {
            val name = findViewById<TextView>(R.id.tv_name)
            name?.text = model?.name

            val amountView = findViewById<TextView>(R.id.tv_amount)
            if (amountView != null) {
                // firstList amounts are orange when isFullDeduction is true and dark grey
                // otherwise; secondList amounts are always orange.
                if (isGiftCard) {
                    amountView.setTextColor(PayResourcesUtil.getColor(if (isFullDeduction) R.color.pay_color_F67602 else R.color.pay_color_333333))
                } else {
                    amountView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_F67602))
                }
                // For an amount of -1250, the text is "-", then the pay_rmb string, then
                // PayAmountUtils.toDecimalString(1250); a null model or amount counts as 0 and
                // gets no sign.
                amountView.text = "${if ((model?.amount ?: 0L) >= 0) "" else "-"}${PayResourcesUtil.getString(R.string.pay_rmb)}${PayAmountUtils.toDecimalString(abs(model?.amount ?: 0L))}"
            }
        }
        return itemView
    }

    /**
     * 解析文本
     *
     */
    private fun parseText(text: String, defaultColor: Int, highlightColor: Int, isBold: Boolean = false): CharSequence {
        // Text without markers is returned as a plain String, without spans.
        if (!text.contains("**")) {
            return text
        }
        val builder = CharsHelper.MultiSpanBuilder()
        // Splitting "a**b**c" gives ["a","b","c"], and the odd index 1 is styled; with an unclosed
        // marker, as in "a**b", "b" is still styled, and a leading marker gives an empty segment
        // at index 0.
        text.split("**").forEachIndexed { index, s ->
            if (isBold) {
                if (index % 2 == 1) {
                    builder.appendStyleSpan(s)
                } else {
                    builder.append(s)
                }
            } else {
                // In the colour path every segment gets a foreground colour, the highlight colour
                // on odd indexes and the default colour on even ones.
                builder.appendForegroundColor(s, if (index % 2 == 1) highlightColor else defaultColor)
            }
        }
        return builder.build();
    }
}
