/*
 * Shows a half-screen sheet where the user picks one of two currency options for a card payment
 * and confirms or cancels through an IPayDccEdcSubmitCallback. Option texts and an optional
 * discount prompt come from the first two entries of the cache bean's payTransInformationList. The
 * current choice is kept only in the isSelected flags of the two SVG icons. Clicks update those
 * flags and the confirm button's enabled state through updateSvgStatus. initContentView must have
 * bound the views before anything calls getSelectCurrency, which unwraps them with !!.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.utils.PayUIUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.http.model.DccInfo
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.listener.IPayDccEdcSubmitCallback
import ctrip.android.pay.view.viewmodel.BankCardItemModel

class PayCurrencySelectFragment : PaymentBaseFragment(), View.OnClickListener {

    private var mPayDccSelectView: SVGImageView? = null
    private var mPayEdcSelectView: SVGImageView? = null
    private var mPayTvDcc: TextView? = null
    private var mPayTvDccAmount: TextView? = null
    private var mPayTvDiscount: TextView? = null
    private var mPayTvDccExchangeRate: TextView? = null
    private var mPayTvEdc: TextView? = null
    private var mPayTvEdcAmount: TextView? = null
    private var mPayTvCardNumber: TextView? = null
    private var mPayTvTips: TextView? = null
    private var mPayRlDcc: RelativeLayout? = null
    private var mPayRledc: RelativeLayout? = null
    private var mPayDccEdcSubmitCallback: IPayDccEdcSubmitCallback? = null
    private var fee: Int = 0
    /**
     * Card shown in the header row; when it is null the card-number text is never made visible.
     */
    private var mCreditCardViewItemModel: BankCardItemModel? = null

    companion object {

        /**
         * Dependencies are assigned straight onto the new instance's fields; nothing is written
         * into the fragment arguments bundle.
         */
        fun newInstance(paymentCacheBean: PaymentCacheBean?,
                        fee: Int,
                        creditCardViewItemModel: BankCardItemModel?,
                        payDccEdcSubmitCallback: IPayDccEdcSubmitCallback?,
                        isDirectClose: Boolean
        ): PayCurrencySelectFragment {
            val paymentCurrencyFragment = PayCurrencySelectFragment()
            paymentCurrencyFragment.mPaymentCacheBean = paymentCacheBean
            paymentCurrencyFragment.fee = fee
            paymentCurrencyFragment.mCreditCardViewItemModel = creditCardViewItemModel
            paymentCurrencyFragment.mPayDccEdcSubmitCallback = payDccEdcSubmitCallback
            paymentCurrencyFragment.mIsDirectClose = isDirectClose
            return paymentCurrencyFragment
        }
    }

    /**
     * Codes returned by getSelectCurrency and passed to the submit callback; 0 means neither or
     * both options are selected.
     */
    private val DCC_SELECT = 1
    private val EDC_SELECT = 2

    override fun initParams() {
        // The getter builds a fresh LayoutParams on every read, so the stored value is not shared
        // with any other caller.
        mBottomLayoutParams = bottomLayoutParams
        setBtnType(1)
        // Stores this fragment's tag name in the shared static HalfFragmentTag field.
        HalfFragmentTag.payCurrencySelectFragment_TAG = getTagName()
    }

    /**
     * Full width and 48dp tall, pinned to the parent's bottom, with 15dp margins on the left,
     * right and bottom and no top margin.
     */
    private val bottomLayoutParams: LayoutParams
        get() {
            val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_48))
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.bottomMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            layoutParams.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            layoutParams.rightMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_15)
            return layoutParams
        }

    /**
     * Height is derived from the activity's maximum half-screen content height.
     */
    override fun getContentHeight(): Int {
        return PayUIUtils.calculateHalfScreenViewHeight(
                PayUIUtils.getHalfScreenContentViewMaxHeight(activity))
    }

    override fun initContentView(): View? {
        // Inflating with a null parent means the layout root's own XML layout params are not
        // applied.
        val columnView = LayoutInflater.from(context).inflate(R.layout.payv2_currency_select_layout, null)

        // These are non-null casts, so a missing id or a view of another type throws here.
        mPayDccSelectView = Views.findViewById(columnView, R.id.payv2_svg_dcc_status) as SVGImageView
        mPayEdcSelectView = Views.findViewById(columnView, R.id.payv2_svg_edc_status) as SVGImageView
        mPayTvCardNumber = Views.findViewById(columnView, R.id.payv2_tv_card_number) as TextView
        mPayTvDcc = Views.findViewById(columnView, R.id.payv2_tv_dcc) as TextView
        mPayTvDccAmount = Views.findViewById(columnView, R.id.payv2_tv_dcc_amount) as TextView
        mPayTvDccExchangeRate = Views.findViewById(columnView, R.id.payv2_tv_dcc_exchange_rate) as TextView
        mPayTvEdc = Views.findViewById(columnView, R.id.payv2_tv_edc) as TextView
        mPayTvEdcAmount = Views.findViewById(columnView, R.id.payv2_tv_edc_amount) as TextView
        mPayRlDcc = Views.findViewById(columnView, R.id.payv2_rl_dcc_select) as RelativeLayout
        mPayRledc = Views.findViewById(columnView, R.id.payv2_rl_edc_select) as RelativeLayout
        mPayTvTips = Views.findViewById(columnView, R.id.payv2_tv_tips) as TextView
        mPayTvDiscount = Views.findViewById(columnView, R.id.payv2_tv_card_discount) as TextView

        // The discount prompt is read only from the first entry; a null, empty or blank
        // amountPrompt leaves the label at its layout visibility.
        mPaymentCacheBean?.paymentRateInfoModel?.payTransInformationList?.let {
            if (it.isNotEmpty()){
                val discount: DccInfo? = it[0]
                val discountText = discount?.amountPrompt
                if (discount?.amountPrompt.isNullOrBlank().not()) {
                    mPayTvDiscount?.apply {
                        visibility = View.VISIBLE
                        text = discountText
                    }
                }
            }
        }

        // Fills the card header first, then the option at index 0 and the option at index 1.
        updateCardName()
        updateDCCItemView()
        updateEDCItemView()

        // A null lookup result sets empty text on the tips label.
        val mTipsText = mPaymentCacheBean?.getStringFromTextList("31000101-Wallet-BindCard-Display");
        mPayTvTips?.text = mTipsText
        return columnView
    }

    private fun updateCardName() {
        if (mCreditCardViewItemModel != null){
            // Despite its name, errorCode is a Boolean. If the bean is null, null == 62 is false,
            // so the card row is still shown.
            val errorCode = mPaymentCacheBean?.errorCode == 62;
            if (errorCode != true) {
                mPayTvCardNumber?.visibility = View.VISIBLE
                // A null isNewCard takes the else branch, the same as a new card.
                if (mCreditCardViewItemModel?.isNewCard == false) {
                    val cardNumberStr = mCreditCardViewItemModel?.bankCardInfo?.name;
                    mPayTvCardNumber?.text = cardNumberStr
                } else {
                    val cardNumberStr = mCreditCardViewItemModel?.bankCardInfo?.name;
                    val sb = SpannableStringBuilder("")
                    // The bank name goes on the first line. A non-blank cardNum goes on a second
                    // line with its own text style.
                    sb.append(PayCommonUtil.getSpannable(context, cardNumberStr, R.style.pay_text_16_000000))
                    if (mCreditCardViewItemModel?.cardNum.isNullOrBlank().not()){
                        val mTailNumberStr = mCreditCardViewItemModel?.cardNum;
                        sb.append("\n")
                        sb.append(PayCommonUtil.getSpannable(context, mTailNumberStr, R.style.pay_text_15_0779cf))
                    }
                    mPayTvCardNumber?.setText(sb)
                }
            }
        }
    }

    override fun initView() {
        // The confirm button starts enabled only if the layout already marks exactly one icon as
        // selected.
        mRootView?.titleView?.setTitle(getString(R.string.payV2_currency_select_hint),R.color.pay_color_333333)
        mRootView?.bottomView?.setEnabled(isCurrencySelect())
        mRootView?.bottomView?.setTextView(getString(R.string.confirm_to_pay))
        // A null bean or a null isGurantee falls through to the ordinary paying text.
        if(mPaymentCacheBean?.isGurantee == true){
            bottomViewLoadingText = getString(R.string.payV2_guaranteeing)
        }else{
            bottomViewLoadingText = getString(R.string.payV2_paying)
        }

    }

    private val bottomText: CharSequence
        get() {
            val paySuccessAlertModel = mPaymentCacheBean?.paySuccessAlertModel
            val confirmText = paySuccessAlertModel?.submitButtonText
            return confirmText ?: ""
        }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners are attached after the base view setup, because they need mRootView and the
        // views bound in initContentView.
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    fun isCurrencySelect(): Boolean {
        // True only when exactly one option is selected.
        return getSelectCurrency() == DCC_SELECT || getSelectCurrency() == EDC_SELECT
    }

    override fun initPresenter() {}

    private fun initListener() {
        // In direct-close mode only the close icon gets a handler; otherwise only the back icon
        // does. In both cases the base behaviour runs before the callback's cancel.
        if (mIsDirectClose) {
            mRootView?.titleView?.setCloseSvgClickListener{
                super.clickCloseIcon()
                mPayDccEdcSubmitCallback?.cancel()
            }
        } else {
            mRootView?.titleView?.setBackSvgClickListener{
                super.clickKeyBack()
                mPayDccEdcSubmitCallback?.cancel()
            }
        }
        // Taps are ignored while no single option is selected. Otherwise the order id, request id,
        // business type and selection code are logged before the code is handed to subimt.
        mRootView?.bottomView?.setBottomClickListener {
            if (isCurrencySelect()){
                PayLogUtil.payLogDevTrace("o_pay_dcc_edc",
                        "orderID:${mPaymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId}" +
                                " requestID:${mPaymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId}" +
                                " busType:${mPaymentCacheBean?.busType}"+
                                " selectCurrency:${getSelectCurrency()}")
                mPayDccEdcSubmitCallback?.subimt(getSelectCurrency())
            }
        }
        // Both the icon and its whole row go to onClick, so tapping either one selects the option.
        mPayDccSelectView?.setOnClickListener(this)
        mPayEdcSelectView?.setOnClickListener(this)
        mPayRlDcc?.setOnClickListener(this)
        mPayRledc?.setOnClickListener(this)
    }

    /**
     * At least two entries are required. With only one entry, nothing is filled here, although the
     * discount prompt above still reads index 0.
     */
    private fun updateDCCItemView() {
        val dccInfoList = mPaymentCacheBean?.paymentRateInfoModel?.payTransInformationList
        if (dccInfoList != null && dccInfoList.size > 1) {
            if (mPayTvDcc != null) {
                mPayTvDcc?.text = dccInfoList[0]?.currency
            }
            if (mPayTvDccAmount != null) {
                mPayTvDccAmount?.text = dccInfoList[0]?.amount
            }
            if (mPayTvDccExchangeRate != null) {
                mPayTvDccExchangeRate?.text = dccInfoList[0]?.notifyText
            }
        }
    }

    /**
     * Uses the entry at index 1 and, unlike the first option, sets no exchange-rate text.
     */
    private fun updateEDCItemView() {
        val dccInfoList = mPaymentCacheBean?.paymentRateInfoModel?.payTransInformationList
        if (dccInfoList != null && dccInfoList.size > 1) {
            if (mPayTvEdc != null) {
                mPayTvEdc?.text = dccInfoList!![1]?.currency
            }
            if (mPayTvEdcAmount != null) {
                mPayTvEdcAmount?.text = dccInfoList!![1]?.amount
            }
        }
    }

    /**
     * Throws if called before initContentView has bound both icons. Example: DCC selected and EDC
     * not returns 1; both selected or neither returns 0.
     */
    fun getSelectCurrency(): Int {
        if (mPayDccSelectView!!.isSelected && !mPayEdcSelectView!!.isSelected) {
            return DCC_SELECT
        }

        if (!mPayDccSelectView!!.isSelected && mPayEdcSelectView!!.isSelected) {
            return EDC_SELECT
        }

        return 0
    }

    /**
     * Each isXSelected flag describes the state being left. True draws the grey unselect icon;
     * false draws the select icon in pay_color_0086f6. Example: (true, false, true, true) draws
     * DCC as chosen and EDC as cleared.
     */
    private fun updateSvgBackground(isDCCNeedUpdate: Boolean, isDCCSelected: Boolean, isEDCNeedUpdate: Boolean, isEDCSelected: Boolean) {
        if (isDCCNeedUpdate) {
            if (isDCCSelected) {
                mPayDccSelectView?.setSvgSrc(R.raw.pay_svg_unselect, context)
                mPayDccSelectView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            } else {
                mPayDccSelectView?.setSvgSrc(R.raw.pay_svg_select, context)
                mPayDccSelectView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
            }
        }

        if (isEDCNeedUpdate) {
            if (isEDCSelected) {
                mPayEdcSelectView?.setSvgSrc(R.raw.pay_svg_unselect, context)
                mPayEdcSelectView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            } else {
                mPayEdcSelectView?.setSvgSrc(R.raw.pay_svg_select, context)
                mPayEdcSelectView?.setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
            }
        }
    }

    /**
     * Behaves like a radio pair: tapping an unselected option selects it and clears the other, and
     * tapping the selected option changes nothing, so the choice can never be undone to none.
     * Example: with EDC selected, tapping DCC takes the first branch with (true, false), redraws
     * both icons, sets DCC selected and EDC cleared, and skips the second block, so
     * getSelectCurrency returns 1.
     */
    private fun updateSvgStatus(isDCCSvg: Boolean, isEDCSvg: Boolean) {
        if (isDCCSvg && !mPayDccSelectView!!.isSelected) {
            if (mPayEdcSelectView!!.isSelected) {
                updateSvgBackground(true, false, true, true)
                mPayDccSelectView?.setSelected(true)
                mPayEdcSelectView?.setSelected(false)
            } else {
                updateSvgBackground(true, false, false, false)
                mPayDccSelectView?.setSelected(true)
            }
        }
        if (isEDCSvg && !mPayEdcSelectView!!.isSelected) {
            if (mPayDccSelectView!!.isSelected) {
                updateSvgBackground(true, true, true, false)
                mPayEdcSelectView?.setSelected(true)
                mPayDccSelectView?.setSelected(false)
            } else {
                updateSvgBackground(false, false, true, false)
                mPayEdcSelectView?.setSelected(true)
            }
        }
        // Recomputed after every tap so the button tracks the new selection.
        mRootView?.bottomView?.setEnabled(isCurrencySelect())
    }

    override fun onClick(v: View?) {
        // A null view or an id outside the two rows and two icons is ignored.
        v ?: return
        when (v.id) {
            R.id.payv2_svg_dcc_status, R.id.payv2_rl_dcc_select ->
                updateSvgStatus(true, false)
            R.id.payv2_svg_edc_status, R.id.payv2_rl_edc_select ->
                updateSvgStatus(false, true)
        }
    }
}
