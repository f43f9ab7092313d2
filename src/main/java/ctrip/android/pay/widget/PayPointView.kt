/*
 * A LinearLayout row for point deduction that shows a rule name, a rule icon, deduction text, an
 * amount, a loading spinner and a switch. Construction inflates the layout into the view and
 * caches the child views. Callers then use showLoading/hideLoading around a fetch, setPointInfo to
 * fill in the deduction text, and setSwitch or resetPayPointInfo to set the switch. Taps on the
 * rule icon and switch changes go to the private PayPoinViewListener field when it is set.
 * setPointInfo replaces the icon's click handler that initView installed.
 */
package ctrip.android.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.view.commonview.PayTypePointInfoView
import ctrip.android.pay.view.component.PaySwitch
import ctrip.android.pay.view.viewholder.PayPointItemViewHolder
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayPointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defstyleAttrs: Int = 0) :
    LinearLayout(context, attrs, defstyleAttrs) {

    private var ruleNameTv: TextView? = null
    private var ruleIcon: View? = null
    private var deductionRule: TextView? = null
    private var pointAmount: TextView? = null
    private var loadingView: View? = null
    private var pointSwitch: PaySwitch? = null
    var parentViewHolder: PayPointItemViewHolder? = null
    private var listener: PayPoinViewListener? = null

    init {
        initView()
        // Set after inflation, so the row fills its parent's width and wraps its content's height.
        // Params passed to a parent's addView replace these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun initView() {
        // Inflating with this as root attaches the layout's children directly under this
        // LinearLayout, so the findViewById calls below search those children.
        inflate(context, R.layout.payv2_point_switch_view, this)
        ruleNameTv = findViewById(R.id.payv2_rule_name)
        ruleIcon = findViewById(R.id.payv2_point_rule_icon)
        deductionRule = findViewById(R.id.payv2_point_deduction_rule)
        pointAmount = findViewById(R.id.payv2_point_amount)
        loadingView = findViewById(R.id.payv2_point_loadingview)
        pointSwitch = findViewById(R.id.payv2_point_switch)
        ruleIcon?.setOnClickListener { listener?.clickRule() }
        // The listener gets the new checked state. buttonView is unused.
        pointSwitch?.setOnCheckedChangeListener { buttonView, isChecked -> listener?.switch(isChecked) }
    }

    /**
     * Hides both deduction views while spinning. hideLoading does not show them again;
     * setPointInfo restores them based on their text.
     */
    fun showLoading() {
        deductionRule?.visibility = View.GONE
        pointAmount?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        Views.rotateView(loadingView)
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        // Stops the rotation started by Views.rotateView in showLoading, so a hidden view keeps no
        // running animation.
        loadingView?.clearAnimation()
    }

    fun showError(errorRemind: CharSequence?) {
        val fetchAgain: CharSequence = PayResourcesUtil.getString(R.string.payV2_point_fetch_again)
        // The error text is followed directly by the retry hint, with no separator between them.
        showToast("$errorRemind$fetchAgain")
    }

    fun showToast(toastText: CharSequence?) {
        // A null text shows no toast at all.
        if (toastText != null) {
            CommonUtil.showToast(toastText.toString())
        }
    }

    private fun setDeductionInfo(deductionRuleInfo: String?, deductionAmount: String?) {
        // Each text view is hidden when its text is null or empty. For example, remark "可抵扣" with
        // amount "" shows only the rule line.
        deductionRule?.visibility = if (deductionRuleInfo.isNullOrEmpty()) View.GONE else View.VISIBLE
        deductionRule?.text = deductionRuleInfo
        pointAmount?.visibility = if (deductionAmount.isNullOrEmpty()) View.GONE else View.VISIBLE
        pointAmount?.text = deductionAmount
    }

    @JvmOverloads
    fun setSwitch(viewVisibility: Int, checked: Boolean = false, l: View.OnClickListener? = null) {
        pointSwitch?.apply {
            visibility = viewVisibility
            isChecked = checked
            setOnClickListener(l)
        }
    }

    @JvmOverloads
    fun setPointInfo(amount: CharSequence?, remark: CharSequence?, ruleListener: View.OnClickListener?, type: Int = -1, isNeedAnimation: Boolean = true) {
        ruleIcon?.visibility = View.VISIBLE
        setDeductionInfo(remark?.toString(), amount?.toString())
        ruleIcon?.setOnClickListener(ruleListener)
    }

    fun resetPayPointInfo(ruleTip: CharSequence?) {
        // The switch is toggled and then forced to unchecked. The end state is unchecked whatever
        // it was before.
        val switch = getSwitch()
        switch?.toggle()

        // Shows ruleTip as the deduction line, hides the amount and clears the icon's click
        // handler.
        setPointInfo(null, ruleTip, null, PayTypePointInfoView.NORMAL, false)
        pointSwitch?.isChecked = false
    }

    fun setRulename(ruleName: CharSequence?) {
        ruleNameTv?.text = ruleName
    }

    private fun setStatementWithoutAnimation(deductionRuleInfo: String?, deductionAmount: String?) {
        setDeductionInfo(deductionRuleInfo, deductionAmount)
    }

    /**
     * Fades the deduction text through Views.diluteAlphaView. The new texts are applied only in
     * the callback that method receives.
     */
    private fun setStatementWithAnimation(deductionRuleInfo: String?, deductionAmount: String?) {
        val event: CtripDialogHandleEvent = object : CtripDialogHandleEvent {
            override fun callBack() {
                setStatementWithoutAnimation(deductionRuleInfo, deductionAmount)
            }
        }
        Views.diluteAlphaView(deductionRule, event)
    }

    /**
     * Callbacks for a rule-icon tap and for each switch state change.
     */
    interface PayPoinViewListener {
        fun clickRule()
        fun switch(isChecked: Boolean)
    }

    fun getSwitch(): PaySwitch? {
        return pointSwitch
    }
}
