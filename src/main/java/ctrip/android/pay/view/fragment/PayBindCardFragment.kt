/*
 * Shows a full-page confirmation for paying with a card that is being bound: the screen shows the
 * order currency, the amount still owed, the bank name and an optional coupon line. newInstance
 * stores the payment cache bean and the bind-card model before the fragment is attached.
 * initContentView binds the text and layout views that initView later fills, so initView depends
 * on it having run first; otherwise the safe calls hit null views and nothing is shown. The bottom
 * pay button reports 1 through the callback passed to setCallback, and the back key reports 0
 * before closing.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.PayBottomView
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean

class PayBindCardFragment : PayBaseHalfScreenFragment(), LoadingProgressListener {

    private var mCacheBean: PaymentCacheBean? = null
    private var mWalletBindCardModel: WalletBindCardModel? = null
    var tvCurrency: TextView? = null
    var tvAmount: TextView? = null
    var tvBankName: TextView? = null
    var rlDiscount: RelativeLayout? = null
    var tvDiscount: TextView? = null

    var rootView: View? = null

    /**
     * Receives 1 when the pay button is tapped and 0 when the back key is pressed; it stays null
     * until setCallback is called, and then both actions only log and close.
     */
    private var block: ((index: Int) -> Unit)? = null

    fun setCallback(block: (index: Int) -> Unit) {
        this.block = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mCacheBean is only set through newInstance, so a fragment built another way logs this
        // page with a trace built from null.
        PayLogUtil.logPage(
            "ocbcconfirm",
            PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel),
            ViewUtil.findPageviewIdentify(this)
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Forces the base screen into its full-page layout instead of a half-screen sheet.
        uiType = "FULL_PAGE"
    }

    override fun initView() {
        mRootView?.titleView?.setTitle(PayResourcesUtil.getString(R.string.pay_title_safe))
        mRootView?.bottomView?.apply {
            setTextView(this@PayBindCardFragment.getString(R.string.pay_immediate_pay))
            setBottomClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The callback runs before the trace is logged, and the page is not closed
                    // here; the caller decides, for example by calling closePage.
                    block?.invoke(1)
                    PayLogUtil.logTrace("c_pay_ocbcconfirm_pay", getLogMap())
                }
            })
        }

        //tvCurrency
        val currency = mCacheBean?.orderInfoModel?.mainCurrency
        // A missing main currency is passed on to CharsHelper as null.
        val formatCurrency = CharsHelper.getFormatCurrency(currency)
        tvCurrency?.setText(formatCurrency)

        //tvAmount
        val price = mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
        // If the cache bean or still-need-to-pay amount is missing, 0L is formatted, so the screen
        // shows a zero amount rather than an empty field.
        tvAmount?.setText(PayAmountUtils.toDecimalString(price))

        //tvBankName
        tvBankName?.setText(mWalletBindCardModel?.payBankInfo)

        //discount
        val couponDesc = mWalletBindCardModel?.couponDesc
        // A description such as "  " is blank and keeps the discount row in its layout-defined
        // visibility; the row is only made visible here and never hidden again.
        if (mWalletBindCardModel != null && couponDesc != null && couponDesc.isNotBlank()) {
            rlDiscount?.visibility = View.VISIBLE
            tvDiscount?.text = mWalletBindCardModel?.couponDesc
        }
    }

    /**
     * Closes through the base back handling directly, skipping the 0 callback and the back trace
     * that clickKeyBack adds.
     */
    fun closePage() {
        super.clickKeyBack()
    }

    /**
     * Order matters: the caller hears 0 and the trace is logged while the fragment is still open,
     * and only then does the base class close it.
     */
    override fun clickKeyBack() {
        block?.invoke(0)
        PayLogUtil.logTrace("c_pay_ocbcconfirm_back", getLogMap())
        super.clickKeyBack()
    }

    private fun getLogMap(extend: String = ""): Map<String, Any> {
        return PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * The view lookups fill the public fields that initView reads, so initView must run after this
     * method.
     */
    override fun initContentView(): View? {
        val inflate = LayoutInflater.from(context).inflate(R.layout.pay_bind_card_layout, null)
        tvCurrency = inflate.findViewById(R.id.tv_currency)
        tvAmount = inflate.findViewById(R.id.tv_amount)
        tvBankName = inflate.findViewById(R.id.tv_bank_name)
        rlDiscount = inflate.findViewById(R.id.rl_discount)
        tvDiscount = inflate.findViewById(R.id.tv_discount)
        return inflate
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Replaces whatever layout params the base view had so the root fills its parent in both
        // directions.
        rootView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return rootView
    }


    companion object {
        /**
         * The two models are set as plain fields rather than arguments, so they are lost if the
         * system recreates the fragment.
         */
        fun newInstance(cacheBean: PaymentCacheBean?, walletBindCardModel: WalletBindCardModel?): PayBindCardFragment {
            val fragment = PayBindCardFragment()
            fragment.mCacheBean = cacheBean
            fragment.mWalletBindCardModel = walletBindCardModel

            return fragment
        }
    }

    override fun getContentHeight(): Int {
        return 0
    }

    override fun initParams() {
        // Tells the base fragment to add a bottom bar, placed using the params built below.
        mIsHaveBottom = true
        mBottomLayoutParams = getBottomLayoutParams()
    }

    /**
     * Builds a full-width bar 48dp tall, pinned to the bottom of its RelativeLayout parent, with
     * 20dp above it, 45dp below and 15dp on each side; each value is read from a dimension
     * resource.
     */
    private fun getBottomLayoutParams(): RelativeLayout.LayoutParams {
        var mLayoutParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48).toInt()
        )
        mLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mLayoutParam.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20).toInt()
        mLayoutParam.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_45).toInt()
        mLayoutParam.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15).toInt()
        mLayoutParam.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15).toInt()
        return mLayoutParam
    }

    override fun showProgress() {
    }

    override fun dismissProgress() {
    }
}
