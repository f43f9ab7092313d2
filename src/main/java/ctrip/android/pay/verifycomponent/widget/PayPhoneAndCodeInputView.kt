/*
 * A phone-number input that adds a country-code picker to PayEditInputView and keeps the chosen
 * code in selectCode. initView1 must be called to wire the picker. After that, a user's pick from
 * the picker and a call to setCountryCode both update the shown "+code" label and selectCode.
 * getSelectCountryCode reads that state back and falls back to "86" when nothing is held.
 */
package ctrip.android.pay.verifycomponent.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ctrip.android.pay.business.view.PayEditInputView
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.R

class PayPhoneAndCodeInputView : PayEditInputView {

    /**
     * Stays null until a code is picked or parsed by setCountryCode; while null,
     * getSelectCountryCode returns "86".
     */
    private var selectCode: Int? = null
    private var tvCountryView: TextView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(mContext: Context, builder: PayEditInputBuilder) : super(mContext, builder)

    fun initView1() {
        // Called before payCountryCodeView is read on the following lines.
        initCountryCodeView()
        payEditText?.setEditTextId(R.id.pay_code_input_text)
        // If payCountryCodeView or this id is absent, tvCountryView stays null and every later
        // label update is skipped by the safe calls.
        tvCountryView = payCountryCodeView?.findViewById(R.id.pay_tv_country_code)
        payCountryCodeView?.setOnClickListener {
            PayLogUtil.payLogDevTrace("o_pay_setpassword_click_select_countrycode")
            // 弹出选择国家代码窗口
            CtripPayInit.countryCodeImpl?.selectCountryCodeFun(context, selectCode) { countryCode: Int? ->
                PayLogUtil.payLogDevTrace("o_pay_setpassword_select_countrycode", "countrycode=$countryCode")
                // A null pick reaches the listener as an empty string. The listener runs before
                // selectCode is assigned, so calling getSelectCountryCode inside it still returns
                // the previous code.
                getCountryCodeListenet?.invoke(countryCode?.toString() ?: "")
                // A null pick leaves the label as just "+".
                tvCountryView?.text = "+" + (countryCode ?: "")// 修改view上的国家代码
                selectCode = countryCode
            }
        }
    }

    /**
     * 回调：选择国家码后回写给外部
     */
    var getCountryCodeListenet: ((countryCode: String) -> Unit)? = null

    override fun getCountryCodeRes(): Int? {
        return R.layout.pay_country_code_view
    }

    /**
     * 外部指定国家代码
     */
    fun setCountryCode(countryCode: String) {
        PayLogUtil.payLogDevTrace("o_pay_setpassword_set_countrycode", countryCode)
        // For example, "86" is shown as "+86" and "+86" is shown unchanged.
        tvCountryView?.text = if (!countryCode.contains("+")) ("+$countryCode") else countryCode// 修改view上的国家代码
        ViewUtil.customTry(this) {
            // toInt accepts a leading "+", so "+86" stores 86. If toInt throws, no assignment
            // happens and selectCode keeps its old value while the label already shows the new
            // text.
            selectCode = countryCode.toInt()
        }
    }

    /**
     * 供外部获取选择的国家代码数据
     */
    fun getSelectCountryCode(): String {
        PayLogUtil.payLogDevTrace("o_pay_setpassword_get_countrycode", "selectCountryCode=$selectCode")
        return selectCode?.toString() ?: "86"
    }

    /**
     * Builder
     */
    class PayPhoneAndCodeInputBuilder : PayEditInputView.PayEditInputBuilder() {
        /**
         * Passes this builder to the builder constructor of the view.
         */
        override fun build(mContext: Context): PayPhoneAndCodeInputView {
            return PayPhoneAndCodeInputView(mContext, this)
        }
    }
}
