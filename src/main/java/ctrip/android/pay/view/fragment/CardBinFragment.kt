/*
 * Shows a bank-card number entry screen and hands the typed number to a CardBinPresenter, which
 * reads it back through the ICardBinView methods getCardNum, showSoftInput, hideSoftInput and
 * clearEditText. newInstance supplies the cache bean and result callback. The plain setters fill
 * fields that createPresenter copies into the presenter, and that initView reads once when it
 * builds the hint, prompt, account row and overseas note. So values set after those points don't
 * reach the presenter or the built views. The back key reports cancel to the callback, and
 * refreshCardBinFragment reuses the screen when the debit mode changes.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ctrip.android.basebusiness.ui.text.CtripTextView
import ctrip.android.basebusiness.ui.text.CtripTitleView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.component.keyboard.PayInputMethodWrapper
import ctrip.android.pay.foundation.activity.IOnKeyBackEvent
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.presenter.CardBinPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.CtripCardBinEditText
import ctrip.android.pay.view.iview.ICardBinView
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripCustomerFragmentCallBack
import ctrip.foundation.imm.CtripInputMethodManager

class CardBinFragment : PaymentPresenterFragment<ICardBinView, CardBinPresenter>(), IOnKeyBackEvent,
    CtripCustomerFragmentCallBack, ICardBinView {

    /**
     * Set only by newInstance. It is handed to the presenter and used by consumeKeyBackEvent, so a
     * fragment built without newInstance has none.
     */
    private var cardBinCallback: CardBinCallback? = null
    private var etCardNumEdit: CtripCardBinEditText? = null
    private var tvSupportOversea: TextView? = null
    private var ctvTitle: CtripTitleView? = null
    private var tvNext: CtripTextView? = null

    private var editHint: CharSequence? = null
    /**
     * The empty default keeps the prompt hidden and gives the account tip the larger top padding.
     */
    private var mPromptText: CharSequence? = ""
    private var discount: PayDiscountInfo? = null
    private var mIsFromDebit = false
    private var fromRecommend = false
    private var fromInstallment = false
    /**
     * "-1" is the default both here and in setSelectedInsNum, and it is passed to the presenter
     * unchanged.
     */
    private var selectedInsNum: String? = "-1"

    companion object {
        const val TAG = "CardBinFragment"
        /**
         * The same limit goes to the field's maximum input length and to the space-grouping
         * helper.
         */
        private const val CARD_NUM_MAX_INPUT = 23

        /**
         * Only the cache bean and callback are set here. Hint, discount and mode flags come from
         * the setters, which must be called before the presenter and views are built.
         */
        fun newInstance(
            cacheBean: PaymentCacheBean,
            callback: CardBinCallback
        ): CardBinFragment = CardBinFragment().apply {
            mCacheBean = cacheBean
            cardBinCallback = callback
        }
    }

    interface CardBinCallback {
        fun onResult(
            selectCreditCard: BankCardItemModel?,
            isDebitAli: Boolean, discount: PayDiscountInfo?,
            resultCode: Int
        )

        fun onCancel()
    }
    interface OnCardbinFinishClickListener {
        fun onCardbinFinishClick(needPopPaytypeList: Boolean)
    }

    override fun createPresenter(): CardBinPresenter? {
        // Without a cache bean no presenter is built, so every mPresenter?. call below does
        // nothing. When it is built, it takes a snapshot of the discount, recommend, debit,
        // installment and instalment-count values at this moment.
        return when(mCacheBean == null){
            true -> null
            else -> {
                CardBinPresenter(fragmentManager, mCacheBean, cardBinCallback, discount, fromRecommend).apply{
                    setFromDebit(mIsFromDebit)
                    setFromInstallment(fromInstallment)
                    setSelectedInsNum(selectedInsNum)
                }
            }
        }
    }

    final override val fragment: CtripServiceFragment?
        get() = this

    fun setEditHint(editHint: CharSequence?) {
        this.editHint = editHint
    }

    fun setDiscount(discount: PayDiscountInfo) {
        this.discount = discount
    }

    fun setFromDebit(isFromDebit: Boolean) {
        this.mIsFromDebit = isFromDebit
    }

    fun setPromptText(promptText: CharSequence?) {
        this.mPromptText = promptText
    }

    fun setFromRecommend(from: Boolean) {
        fromRecommend = from
    }

    fun setFromInstallment(from: Boolean = false){
        fromInstallment = from
    }

    fun setSelectedInsNum(selectedInsNum: String? = "-1"){
        this.selectedInsNum = selectedInsNum
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before logPage so the page log carries this code.
        PageCode = "pay_bin"
        mPresenter?.logPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.payv2_cardbin_layout_v2, null)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {

        ctvTitle = rootView.findViewById<View>(R.id.payv2_cardbin_title) as CtripTitleView
        etCardNumEdit = rootView.findViewById<View>(R.id.payv2_cardbinCardNum) as CtripCardBinEditText
        tvSupportOversea = rootView.findViewById<View>(R.id.payv2_supportOverSea) as TextView
        ctvTitle?.setLeftButtonIconfontColor(PayResourcesUtil.getColor(R.color.pay_color_333333))
        ctvTitle?.setOnTitleClickListener(mSimpleTitleClickListener)
        initPromptText(rootView)
        initMyAccount(rootView)
        // Needs the presenter, because a null result from supportOverseaCard hides the overseas
        // note.
        handleOverseaCardDesc()

        //editText
        val hint = if (editHint.isNullOrEmpty()) {
            resources.getString(R.string.pay_input_card_num)
        } else {
            editHint as String
        }
        val ssHint = SpannableString(hint)
        // The span covers the whole hint, from 0 to its length, so every character gets the 18sp
        // style.
        ssHint.setSpan(
            TextAppearanceSpan(activity, R.style.pay_text_18_000000_a40),
            0, hint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        etCardNumEdit?.let {
            it.getmEditText()?.hint = ssHint
            it.setCleanImg(R.color.pay_color_eeeeee, R.raw.pay_draw_delete_icon)
            //"使用其他借记卡"样式
            it.setIsFromDebit(mIsFromDebit)
            //默认隐藏清空按钮
            it.showClearButton(false)
            it.setClearImgPressColorSelector()
            // Card scanning is switched off only outside debit mode. In debit mode the widget's
            // own setting is left alone.
            if(!mIsFromDebit) {
                it.setIsSupportCardIO(false)
            }
            it.setInputType(InputType.TYPE_CLASS_NUMBER)
            it.setInputMaxLength(CARD_NUM_MAX_INPUT)
            // Clearing is logged and done only when the field has text, so clicking on an empty
            // field changes nothing.
            it.setCleanImgOnClickListener { _ ->
                if ("${it.getmEditText()?.text}".length > 0) {
                    mPresenter?.logAction("c_pay_bin_cancel")
                    it.setEditorText(null)
                }
            }
            // Groups the digits with spaces as the user types. getCardNum strips them again.
            BusinessCardUtil.fillBankNumSpace(it.getmEditText(), CARD_NUM_MAX_INPUT, true)
        }
        showSoftInput()

        //下一步
        tvNext = rootView.findViewById<View>(R.id.payv2_cardbinNext) as CtripTextView
        // The presenter pulls the number through getCardNum during submit.
        tvNext?.setOnClickListener {
            mPresenter?.submit()
        }
    }

    private fun initMyAccount(rootView: View) {
        // The account row and tip are filled and shown only when the cache bean carries
        // myAccountInfo.
        if(mCacheBean != null && mCacheBean.myAccountInfo != null) {
            val viewMyAccount = rootView.findViewById<View>(R.id.payv2_cardbin_my_account) as? CtripTextView
            val viewMyAccountTip = rootView.findViewById<View>(R.id.payv2_cardbin_my_account_tip) as? TextView
            viewMyAccount?.apply {
                visibility = View.VISIBLE
                text = mCacheBean.myAccountInfo?.name
            }
            viewMyAccountTip?.apply {
                text = mPresenter?.getMyAccountText(mCacheBean)
            }
            viewMyAccountTip?.visibility = View.VISIBLE
            // 没有promotion文案时，距离就加大一点
            viewMyAccountTip?.setPadding(0,
                PayResourcesUtil.getDimensionPixelOffset(
                    if(mPromptText?.isBlank() != false) R.dimen.DP_10 else R.dimen.DP_5),
                    0, 0)
        }
    }

    private fun initPromptText(rootView: View?) {
        if(rootView != null) {
            // The prompt view is shown only for non-blank text. The !! requires the layout to
            // contain payv2_prompt_tv.
            if(!mPromptText.isNullOrBlank()) {
                rootView.findViewById<TextView>(R.id.payv2_prompt_tv)!!.apply {
                    visibility = View.VISIBLE
                    text = mPromptText
                }
            }
        }
    }

    final override fun getCardNum(): String {
        // For example, "6222 0212 3456" becomes "622202123456". A missing field or text yields "".
        return etCardNumEdit?.editorText?.replace(" ", "") ?: ""
    }

    override fun showSoftInput() {
        // Returns quietly when the fragment is detached or initView hasn't run yet.
        if (activity == null || etCardNumEdit == null) {
            return
        }
        PayInputMethodWrapper.showSoftInput(etCardNumEdit?.getmEditText())
    }

    final override fun hideSoftInput() {
        if (activity == null || etCardNumEdit == null) {
            return
        }
        CtripInputMethodManager.hideSoftInput(etCardNumEdit?.getmEditText())
    }

    /**
     * 清空EditText文字
     */
    override fun clearEditText() {
        // Empties the field, hides the clear button and reopens the keyboard so the user can type
        // again at once.
        etCardNumEdit?.setEditorText(null)
        etCardNumEdit?.showClearButton(false)
        showSoftInput()
    }

    override fun onResume() {
        super.onResume()
        (activity as? CtripOrdinaryPayActivity)?.removeOnNewIntentListener(mPresenter)
    }

    /**
     * Notifies onCancel, then always returns false.
     */
    final override fun consumeKeyBackEvent(): Boolean {
        cardBinCallback?.onCancel()
        return false
    }

    /**
     * Only the logo click is overridden here: it logs the back action and hides the keyboard.
     */
    private val mSimpleTitleClickListener = object : CtripTitleView.SimpleTitleClickListener() {
        override fun onLogoClick(view: View) {
            mPresenter?.logAction("c_pay_bin_back")
            CtripInputMethodManager.hideSoftInput(this@CardBinFragment)
        }
    }

    /**
     * 是否支持境外卡的提示
     */
    private fun handleOverseaCardDesc(){
        // The pair holds whether overseas cards are supported and the text to show. The text
        // replaces the layout's text only when it is non-blank, and a null pair hides the note.
        val supPair = mPresenter?.supportOverseaCard(mIsFromDebit)
        if(supPair != null && supPair.first){
            tvSupportOversea?.visibility = View.VISIBLE
            if(supPair.second.isNotBlank()){
                tvSupportOversea?.text = supPair.second
            }
        }else{
            tvSupportOversea?.visibility = View.GONE
        }
    }

    /**
     * Always clears the field and reopens the keyboard. Styling and the overseas note are redone
     * only when the debit flag actually flips, for example false to true reruns
     * handleOverseaCardDesc with true.
     */
    fun refreshCardBinFragment(isFromDebit:Boolean){
        etCardNumEdit?.let {
            it.setEditorText(null)
            if(isFromDebit != mIsFromDebit){
                mIsFromDebit = isFromDebit
                handleOverseaCardDesc()
                it.setIsFromDebit(mIsFromDebit)
                it.showClearButton(false)
                it.setClearImgPressColorSelector()
                if(!mIsFromDebit) {
                    it.setIsSupportCardIO(false)
                }
            }
        }
        showSoftInput()
    }

    /**
     * Returning null supplies no custom view for any tag.
     */
    override fun getCustomerView(tag: String): View? {
        return null
    }
}
