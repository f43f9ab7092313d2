/*
 * A horizontal row for points deduction with a rule name, a statement text, a rule icon, a switch
 * and a rotating loading icon. Callers first use loading to show placeholder text while the switch
 * and icon are hidden. They then call setPointInfo to build a styled statement and show the icon,
 * and setSwitch to show the switch again. showLoading and dismissLoading form a pair around the
 * separate spinner. Every statement update shrinks the text to fit the width the view has after
 * layout.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayTypePointInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {
    /**
     * These are type codes for setPointInfo: 1 and 2 give the remark the F5190A style, and any
     * other value, including NORMAL and the default -1, gives it the 999999 style.
     */
    companion object {
        val NORMAL = 3//无错误
        val ERROR_POINT_NOTENOUGH = 1
        val CANNOTDEDUCT = 2
    }

    /**
     * The bound views come from the layout inflated in init, so they resolve only after that
     * inflate has run.
     */
    private val payRuleNameView by PayButterKnife.bindView<TextView>(this, R.id.payv2_tv_pay_rule_name)
    private val tvStatement by PayButterKnife.bindView<TextView>(this, R.id.payv2_tv_pay_type_info_point_statement)
    private val svgRule by PayButterKnife.bindView<SVGImageView>(this, R.id.payv2_svg_pay_type_info_point_rule)
    private val switchPoint by PayButterKnife.bindView<Switch>(this, R.id.payv2_switch_pay_type_info_point)
    private val pointLoadingView by PayButterKnife.bindView<SVGImageView>(this, R.id.payv2_point_loadingview)

    init {
        LayoutInflater.from(context).inflate(R.layout.payv2_type_info_point_item_layout_v2, this)
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = ViewUtil.dp2px(50f)
        orientation = HORIZONTAL
        setPadding(ViewUtil.dp2px(10f), 0, 0, 0)
        if (pointLoadingView != null)
            pointLoadingView.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
    }

    fun showError(errorRemind: CharSequence?) {
        val remind = PayResourcesUtil.getString(R.string.payV2_point_fetch_again)
        CommonUtil.showToast("$errorRemind$remind")

    }

    /**
     * The switch and the rule icon stay hidden until setSwitch and setPointInfo make them visible
     * again.
     */
    fun loading(text: CharSequence?) {
        switchPoint.visibility = View.GONE
        svgRule.visibility = View.GONE
        tvStatement.text = text
        // The shrink is posted so that measuredWidth holds the width from layout rather than zero,
        // and unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        tvStatement.post {
            Views.decreaseFontSize(tvStatement, text, 1, tvStatement.measuredWidth)
        }
    }

    public fun getSwitch() = switchPoint

    fun setRulename(ruleName: CharSequence?) {
        if (payRuleNameView != null)
            payRuleNameView.text = ruleName
    }

    /**
     * For example, type 1, remark "R" and amount "10" give "R" in the F5190A style, a space, the
     * deduct text in the 999999 style, a space and "10" in the ff9913 style. A blank amount leaves
     * only the remark, and a null remark leaves only the amount part.
     */
    fun setPointInfo(amount: CharSequence?, remark: CharSequence?, ruleListener: OnClickListener?, type: Int = -1, isNeedAnimation: Boolean = true) {
        svgRule.visibility = View.VISIBLE
        val builder = CharsHelper.MultiSpanBuilder()
        when (type) {
            ERROR_POINT_NOTENOUGH, CANNOTDEDUCT -> {
                if (remark != null)
                    builder.appendAppearance(remark, R.style.pay_text_F5190A)
            }
            else -> {
                if (remark != null)
                    builder.appendAppearance(remark, R.style.pay_text_999999)
            }
        }
        if (!amount.isNullOrBlank()) {
            builder.append(" ")
            builder.appendAppearance(PayResourcesUtil.getString(R.string.payV2_deduct_text), R.style.pay_text_999999)
            builder.append(" ")
            builder.appendAppearance(amount, R.style.pay_text_ff9913)
        }
        if (isNeedAnimation) {
            setStatementWithAnimation(builder.build())
        } else {
            setStatementWithoutAnimation(builder.build())
        }
        // A null ruleListener removes the icon's click handling.
        svgRule.setOnClickListener(ruleListener)

    }

    private fun setStatementWithoutAnimation(charSequence: CharSequence?) {
        // The size is reset to 14dip first, so each shrink starts from the same size and does not
        // build on an earlier one.
        tvStatement.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tvStatement.text = charSequence
        tvStatement.post {
            Views.decreaseFontSize(tvStatement, charSequence, TypedValue.COMPLEX_UNIT_DIP, tvStatement.measuredWidth)
        }
    }

    private fun setStatementWithAnimation(charSequence: CharSequence?) {

        // The new text is set only from the callback given to diluteAlphaView, so the old
        // statement stays until that callback runs.
        Views.diluteAlphaView(tvStatement, CtripDialogHandleEvent {
            setStatementWithoutAnimation(charSequence)
        })
    }

    /**
     * With the defaults, the switch is unchecked and its click listener is removed.
     */
    public fun setSwitch(visibility: Int, checked: Boolean = false, l: OnClickListener? = null) {
        switchPoint.visibility = visibility
        switchPoint.isChecked = checked
        switchPoint.setOnClickListener(l)

    }

    fun showLoading() {
        pointLoadingView.visibility = View.VISIBLE
        Views.rotateView(pointLoadingView)
    }

    /**
     * The view animation is cleared as well as hidden, which stops the rotation started by
     * showLoading.
     */
    fun dismissLoading() {
        pointLoadingView.visibility = View.GONE
        pointLoadingView.clearAnimation()
    }
}
