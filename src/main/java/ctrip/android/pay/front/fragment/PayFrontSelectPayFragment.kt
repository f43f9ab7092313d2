/*
 * Shows a half-screen sheet with two rows for choosing how to pay. The first row shows the finance
 * account: its name, an available-amount line and a checked icon. The second row leads to ordinary
 * payment. The PaymentCacheBean passed to newInstance drives the first row's text, the route taken
 * by the second row and every log map. initContentView inflates the layout, wires both rows to
 * onClick, builds them and logs the page view. Tapping the first row goes back with a back trace;
 * tapping the second logs a click and hands the same bean to PayFrontUtil.go2OrdinaryPay.
 */
package ctrip.android.pay.front.fragment

import android.view.LayoutInflater
import android.view.View
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.SingleLineTextView
import ctrip.foundation.FoundationContextHolder

class PayFrontSelectPayFragment : PayBaseHalfScreenFragment(), View.OnClickListener {
    lateinit var container: View
    private var firstItem: View? = null
    private var secondItem: View? = null
    private var mPaymentCacheBean: PaymentCacheBean? = null

    companion object {

        /**
         * This is the only place mPaymentCacheBean is set. With a null bean, the first row falls
         * back to the default title and the availability text is built from a null amount.
         */
        fun newInstance(cacheBean: PaymentCacheBean?): PayFrontSelectPayFragment {
            val fragment = PayFrontSelectPayFragment()
            fragment.mPaymentCacheBean = cacheBean
            return fragment
        }
    }

    /**
     * Both rows must be looked up and stored in the fields before buildItem runs, because
     * buildItem receives those fields. Each row's click goes to this fragment's onClick.
     */
    override fun initContentView(): View {
        val layout = LayoutInflater.from(context).inflate(
            R.layout.pay_front_select_layout_v2,
            null
        )
        layout.findViewById<View>(R.id.payv2_front_select_item_first).also {
            firstItem = it
            it?.setOnClickListener(this)
        }
        layout.findViewById<View>(R.id.payv2_front_select_item_second).also {
            secondItem = it
            it?.setOnClickListener(this)
        }
        buildItem(firstItem, true)
        buildItem(secondItem, false)
        PayLogUtil.logPage("c_pay_prepose_method",getLogMap(),ViewUtil.findPageviewIdentify(this))
        return layout
    }

    override fun initView() {
        mRootView?.titleView?.let {
            val title = it.resources.getString(R.string.payV2_front_choice_other_page)
            it.setTitle(title)
            it.setLineVisibility(View.GONE)
        }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    /**
     * The back trace is logged here, so tapping the first row (which calls goBack) also logs it,
     * not only the back navigation.
     */
    override fun goBack() {
        PayLogUtil.logTrace("c_pay_prepose_method_back",getLogMap())
        super.goBack()
    }

    /**
     * The first row is the option already shown as chosen, so it just closes this sheet. The
     * second row passes the cached bean on to the ordinary payment flow.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.payv2_front_select_item_first) {
            goBack()
        } else if (v?.id == R.id.payv2_front_select_item_second) {
            PayLogUtil.logTrace("c_pay_prepose_othermethod_click",getLogMap())
            PayFrontUtil.go2OrdinaryPay(activity,mPaymentCacheBean)
        }
    }

    /**
     * The firstItem parameter shadows the field of the same name. A null frameLayout makes every
     * lookup null, so the call then changes nothing.
     */
    fun buildItem(frameLayout: View?, firstItem: Boolean) {
        val textView = frameLayout?.findViewById<SingleLineTextView>(R.id.payv2_front_select_item_title)
        val subTitleView = frameLayout?.findViewById<SingleLineTextView>(R.id.payv2_front_select_item_subtitle)
        val imageView = frameLayout?.findViewById<SVGImageView>(R.id.payv2_front_select_item_check)
        val lineView = frameLayout?.findViewById<View>(R.id.payv2_front_select_item_line)
        if(firstItem){ // 资金账户
            // A plain let, not ?.let, is used here, so a null name still enters the block and
            // isNullOrEmpty swaps in the default take-spend string.
            val titleText = mPaymentCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.name.let {
                if (it.isNullOrEmpty()) FoundationContextHolder.context.getString(R.string.pay_take_spend) else it
            }
            textView?.text = titleText
            subTitleView?.text = getFrontTakeSpendAvailableText(mPaymentCacheBean)
            imageView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_1890FF))
            imageView?.setSvgSrc(R.raw.pay_ico_choosen,context)
            lineView?.visibility = View.VISIBLE
        }else{ // 第三方支付
            textView?.text = resources.getString(R.string.payV2_front_choice_other_pay_text)
            subTitleView?.visibility = View.GONE
            lineView?.visibility = View.GONE
            imageView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_A6A6A6))
            imageView?.setSvgSrc(R.raw.pay_thirdpay_right_image,context)
            // The arrow icon is resized to 13dp square and given a 16dp right margin. The params
            // are assigned back so the view picks up the new size.
            val layoutParams = imageView?.layoutParams?.apply {
                height = ViewUtil.dp2px(context, 13)
                width = ViewUtil.dp2px(context, 13)
            }
            imageView?.layoutParams = layoutParams
            imageView?.let {
                PayViewUtil.setRightMargin(it,ViewUtil.dp2px(context, 16))
            }

        }
    }

    /**
     * The available amount goes through formatY2F and then toDecimalString before being appended
     * to a prefix. Only canActivate == true picks the active prefix; false, a null flag or a null
     * bean all get the available prefix.
     */
    fun getFrontTakeSpendAvailableText(mCacheBean : PaymentCacheBean?):String{
        val availableStr = PayAmountUtils.toDecimalString(
            PayAmountUtils.formatY2F(
                mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.availableAmount
            )
        )
        return if(mCacheBean?.takeSpendViewModel?.canActivate == true){
            getString(R.string.payV2_front_take_spend_active_text) + availableStr
        }else {
            getString(R.string.payV2_front_take_spend_available_text) + availableStr
        }
    }

    /**
     * Every trace and page log in this fragment uses this map, built from the order's
     * payOrderCommModel.
     */
    fun getLogMap(): HashMap<String, Any> {
        return PayLogUtil.getTraceExt(mPaymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>
    }
}
