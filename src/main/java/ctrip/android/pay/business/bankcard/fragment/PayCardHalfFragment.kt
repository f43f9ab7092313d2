/*
 * Shows a half-screen form for entering or checking a bank card and passes its events to a
 * PayCardHalfDelegate. The delegate and callbacks are set only in newInstance, so a fragment made
 * any other way runs with every delegate call skipped. onCreateView sets the notice and
 * installment flags before the base class builds the layout. getPayCardInfoView and initView then
 * create the card input view, bind it to the delegate and register listeners. mButtonText is
 * shared state: newInstance and updateSubmitBtn set it, hidePayLoading puts it back on the button,
 * and removing the installment description rewrites it. While loading runs, the card view's
 * keyboard is disabled.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.IPayInstallmentCallback
import ctrip.android.pay.business.bankcard.callback.RuleDescriptioinCallback
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.delegate.PayCardHalfDelegate
import ctrip.android.pay.business.bankcard.ivew.IGoDescriptionView
import ctrip.android.pay.business.bankcard.ivew.IPayCardHalfView
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.bankcard.viewholder.IDTypeViewHolder
import ctrip.android.pay.business.bankcard.viewholder.PayHalfScreenNoticeViewHolder
import ctrip.android.pay.business.bankcard.viewholder.PayInstallmentDescViewHolder
import ctrip.android.pay.business.bankcard.viewholder.PhoneNoViewHolder
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayHalfInit
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.risk.verify.sms.SecondaryVerifyInputView
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.imm.CtripInputMethodManager

import kotlin.math.max

/**
 * Also serves as the LoadingProgressListener, whose showProgress and dismissProgress calls turn
 * into the pay loading state.
 */
class PayCardHalfFragment: PayBaseCardHalfFragment(), IPayCardHalfView, LoadingProgressListener,IGoDescriptionView {

    /**
     * Owns the card models and the submit logic. It is null unless newInstance received one, so
     * nearly every use goes through a safe call.
     */
    private var mPayCardHalfDelegate: PayCardHalfDelegate? = null
    private var mPayCallBack: CtripDialogHandleEvent? = null
    private var mPayBottomNoticeViewHolder: PayHalfScreenNoticeViewHolder? = null
    private var mCardExpireDateCallback: CtripDialogHandleEvent ?= null
    private var mGoBackCallback: CtripDialogHandleEvent ?= null
    private var mRuleCallback: RuleDescriptioinCallback? = null
    private var mPayInstallmentDescViewHolder: PayInstallmentDescViewHolder? = null
    var mCardItemsView: PayCreditCardView? = null
    private var mCardDataStorageModel: BankCardPageModel? = null
    /**
     * Custom submit-button text. Blank means the delegate's bottom text is used instead.
     */
    private var mButtonText:CharSequence = ""
    /**
     * Chooses PayHalfInit, resets the parent's top margin and is passed to PayCreditCardView.
     */
    private var isFrontCashier = false//是否是前置收银端
    private var btnStyle = 2
    override fun removeInstallmentDesc() {
        removeInstallmentDescAndChangeSubmitText()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when the focused view sits directly inside a SecondaryVerifyInputView. It then
        // clears that focus and hides the soft keyboard before this form appears, and logs a
        // trace.
        activity?.currentFocus?.let {
            if (it.parent is SecondaryVerifyInputView) {
                it.clearFocus();
                CtripInputMethodManager.hideSoftInput(activity)
                PayLogUtil.payLogDevTrace("o_pay_apm_problem_descendant", "oncreate handle")
            }
        }
    }

    override fun initParams() {
        super.initParams()
        // The base loading text is replaced only when the delegate supplies a non-null value.
        mPayCardHalfDelegate?.getBottomViewLoadingText()?.let {
            bottomViewLoadingText = it
        }
        setBtnType(1)
        // A larger bottom top margin leaves room for the save-card view.
        if (mPayCardHalfDelegate?.isShowSaveUseCardView() == true) {
            mBottomTopMarginDPId = R.dimen.DP_32
        }
        // Publishes this fragment's tag through a shared static holder.
        HalfFragmentTag.payCardHalfFragment_TAG = tagName
        PayLogTraceUtil.logPage(mLogTraceViewModel, "pay_show_fill_in_bankcard", ViewUtil.findPageviewIdentify(this))
    }

    override fun getPayUIInit(): IPayUIInit? {
        return if(isFrontCashier) PayHalfInit() else super.getPayUIInit()
    }

    override fun isResetParentViewTopMargin(): Boolean {
        return isFrontCashier
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without a delegate this sets mLogTraceViewModel to null, and the card view then gets a
        // null trace model.
        mLogTraceViewModel = mPayCardHalfDelegate?.mLogTraceViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mShowNotice = true //控制是否展示withinline
        mShowInstallmentDesc = mPayCardHalfDelegate?.isShowInstallmentDesc() ?: false //控制是否展示分期说明
        //initParams支持的扩展都需要在此控制
        mNoticeView = createBottomView()//设置底部文案，目前已经默认支持展示withinline明细
        mInstallmentDescView = if (mShowInstallmentDesc == true) createInstallmentDescView() else null // 设置分期说明
        mIsOverScreenWidth = mPayCardHalfDelegate?.isShowPayNotice() == true
        // Every flag and view above is assigned before the base call, so the base layout sees
        // them.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Builds a vertical container for the bottom area. The optional pay-notice view goes on top,
     * then a gray centered hint text. The hint gets 10dp margins on all sides only when the notice
     * is shown.
     */
    private fun createBottomView():View?{
        val layout=LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams= LinearLayout.LayoutParams(LinearLayout.
        LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        if(mPayCardHalfDelegate?.isShowPayNotice() == true) {
            val payNoticeView = createBottomNoticeView()
            layout.addView(payNoticeView)
        }

        val textView=TextView(context)
        textView.text=PayResourcesUtil.getString(R.string.pay_verify_card_info_bottom_text)
        textView.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.DP_13))
        textView.gravity = Gravity.CENTER_HORIZONTAL
        val params = LinearLayout.LayoutParams(LinearLayout.
        LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if(mPayCardHalfDelegate?.isShowPayNotice() == true) {
            params.setMargins(ViewUtil.dp2px(context, 10),ViewUtil.dp2px(context, 10),
                ViewUtil.dp2px(context, 10),ViewUtil.dp2px(context, 10))
        }
        textView.layoutParams = params
        layout.addView(textView)

        return layout
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCardItemsView?.isAllInputItemCompleted()
        // false marks the form as visible; onHiddenChanged and onDestroyView pass true when it is
        // hidden or torn down.
        mPayCardHalfDelegate?.updateDecorViewBackground(
            false,
            activity?.window?.decorView,
            getContentHeight()
        )
    }

    /**
     * Builds the card view only while an activity is attached. The final !! means this must run
     * with an activity present. After building, the delegate is bound to the view and this
     * fragment, and the ID-type data is loaded.
     */
    override fun getPayCardInfoView(): View {
        mCardDataStorageModel = mPayCardHalfDelegate?.getCardDataStorageModel()
        mCardItemsView = activity?.let {
            PayCreditCardView(
                it, mPayCardHalfDelegate?.getPayCreditCardModel(),
                mLogTraceViewModel, lastItemCompleteListener(), mCardDataStorageModel,
                go2Description = {
                    CtripInputMethodManager.hideSoftInput(context as? CtripBaseActivity)
                    mRuleCallback?.go2DescriptionRuleFragment(payRootView?.height?:0,this)
                },
                go2InstallmentSelect = object :IPayInstallmentCallback{
                    // Hides the half-screen home fragment and shows a dialog with the message. The
                    // first handler brings the home fragment back. If the phone holder is a
                    // PhoneNoViewHolder, it also removes the installment description and reloads
                    // the phone state with 0 and an empty string. The second handler removes all
                    // half-screen fragments.
                    override fun callback(message: String?){
                        PayHalfFragmentUtil.hideHalfHomeFragment(activity?.supportFragmentManager)
                        AlertUtils.showExcute(
                            activity, message ?: "",
                            getString(R.string.pay_no_installment_pay),
                            getString(R.string.pay_cancel),
                            CtripDialogHandleEvent {
                                PayHalfFragmentUtil.showHalfHomeFragment(activity?.supportFragmentManager)
                                if (this@PayCardHalfFragment.mCardItemsView?.mPhoneNoViewHolder is PhoneNoViewHolder) {
                                    removeInstallmentDescAndChangeSubmitText()
                                    val phoneNoViewHolder = mCardItemsView?.mPhoneNoViewHolder as PhoneNoViewHolder
                                    phoneNoViewHolder.loadModifyNumberSuccess(phoneNoViewHolder.cardModel, 0, "")
                                }
                            },
                        CtripDialogHandleEvent {
                            PayHalfFragmentUtil.removeHalfScreenAllFragment(activity?.supportFragmentManager)
                        },
                        false,
                        "")
                    }
                },
               isFrontCashier = isFrontCashier
            )
        }
        mPayCardHalfDelegate?.inits(mCardItemsView, this)
        initIdCardData()
        return mCardItemsView!!
    }

    override fun initView() {
        super.initView()
        // The agreement view is appended only when the delegate returns one. isSavedCard may be
        // null.
        mPayCardHalfDelegate?.getAgreementView(mCardDataStorageModel?.isSavedCard)?.let {
            mPayCardView!!.addSaveCardView(it)
        }
        // mShowNotice is true after onCreateView, so this normally runs and posts the notice
        // update.
        if(mShowNotice == true){
            updatePayNoticeView(mRootView,
                mShowNotice!!,
                mPayCardHalfDelegate?.getPayNoticeTitle() ?: "",
                mPayCardHalfDelegate?.getPayCreditCardModel()?.cardInfoModel?.cardNameModel?.discount
            )
        }
        // The success callback is registered only if newInstance received one.
        this.mPayCallBack?.let { setPaySuccessCallBack(it) }
        mRootView?.titleView?.setLineVisibility(View.GONE)
        // Only the expiry date and CVV fields are watched for changes that require a new SMS code.
        handleIfInputChanged(
            mCardItemsView?.mExpireDateViewHolder,
            mCardItemsView?.mCvvViewHolder
        )
    }

    override fun getTitleText(): String {
        return getString(R.string.pay_credit_card_title)
    }

    override fun getBottomText(): String {
        // mButtonText wins only when the delegate exists, reports no agreement and the text is not
        // blank. With no delegate, isShowAgreement gives null, which is not false, so the result
        // is the delegate text fallback "".
        return if(mPayCardHalfDelegate?.isShowAgreement() == false && mButtonText.isNotBlank()) mButtonText as String else mPayCardHalfDelegate?.getBottomText()?:""
    }

    override fun onBottomClickListener(v: View) {
        mPayCardHalfDelegate?.onBottomClickListener(v)
        // The delegate handles the click before the submit starts.
        mPayCardHalfDelegate?.submit()
    }

    /**
     * The card name and the notice holder always take the new discount; the notice is re-evaluated
     * only for a new card. If the notice is now hidden, the scroll height is recomputed. If it is
     * shown, the tip height changes only when the notice's line count changed.
     */
    override fun clearHalfScreenDiscount(discount: PDiscountInformationModel?) {
        mCardItemsView?.updateCardName(discount)
        mPayBottomNoticeViewHolder?.discount = discount
        if(mPayCardHalfDelegate!=null && mPayCardHalfDelegate!!.isNewCard()==true) {
            mShowNotice = mPayCardHalfDelegate?.isShowPayNotice()
            if (mShowNotice == false) {
                mRootView?.updateInnerScrollViewHeight(getContentHeight(), mShowNotice!!, mShowInstallmentDesc == true)
            } else {
                val overScreenWidth = isNoticeOverScreenWidth()
                if (isShowNoticeLineChanged()) {
                    mRootView?.updateNoticeTipHeight(overScreenWidth, getContentHeight(), mShowNotice ?: false, mShowInstallmentDesc == true)
                }
            }
            updatePayNoticeView(
                mRootView,
                mShowNotice!!,
                mPayCardHalfDelegate?.getPayNoticeTitle() ?: "",
                discount
            )
        }
    }

    fun getPayCreditCardView(): PayCreditCardView? {
        return mCardItemsView
    }

    /**
     * A distinct JVM name avoids a clash with getPayCreditCardView, which has the same JVM
     * signature as this property's default getter.
     */
    @get:JvmName("payCreditCardViewValue")
    val payCreditCardView: PayCreditCardView? get() = mCardItemsView

    /**
     * Only holders whose view is a PayEditableInfoBar take part. Gaining focus stores the current
     * text in the EditText's tag and replaces any focus listener set earlier. Each edit that
     * brings the length to at least editMaxLength compares the text with that snapshot. Example:
     * with a maximum of 4, changing a focused "1225" to "1226" asks the SMS holder to require a
     * resend.
     */
    private fun handleIfInputChanged(vararg holder: CardBaseViewHolder?) {
        for (h in holder) {
            val view = if (h == null) null else h.getView()
            val editableInfoBar: PayEditableInfoBar? = if (view is PayEditableInfoBar) view else null
            editableInfoBar?.getmEditText()?.let { editText ->
                // remember the content when focused, to detect real changes later
                editText.onFocusChangeListener =
                    View.OnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            editText.tag = editText.text.toString()
                        }
                    }
            }
            val v = if (h == null) null else h.getView()
            val editableInfoBar1: PayEditableInfoBar? = if (v is PayEditableInfoBar) v else null
            editableInfoBar1?.getmEditText()?.let { editText ->
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // h cannot be null here, because the watcher exists only when h's view was
                        // found.
                        if ((s?.length ?: 0) >= h!!.editMaxLength) {
                            // If the field never gained focus, the tag is null and any full-length
                            // text counts as a change.
                            if (editText.tag != editText.text.toString()) {
                                mCardItemsView?.smsCodeViewHolder?.requireResendIfNeeded()
                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
            }
        }
    }

    override fun showPayLoading() {
        super.showPayLoading()
        // Called after super, so it reads mIsLoading as the base call left it.
        handleKeyboardEnabled()
    }

    override fun hidePayLoading() {
        super.hidePayLoading()
        // Puts mButtonText back on the submit button once loading ends, before the inputs are
        // re-enabled. A blank mButtonText keeps the text the base class put back.
        if (mButtonText.isNotBlank()) updateHalfScreenSubmitBtn()
        handleKeyboardEnabled()
    }

    private fun handleKeyboardEnabled() {
        // A null mIsLoading is not false, so the keyboard is then disabled.
        mCardItemsView?.setKeyBoardEnabled(mIsLoading == false)
    }

    /**
     * The result is never below the default. For example, if mContentHeight is larger than the
     * 510dp default, mContentHeight is used.
     */
    override fun getContentHeight(): Int = max(getDefaultContentHeight(), mContentHeight)

    private fun getDefaultContentHeight(): Int {
        // Five items or fewer give 510dp; six or more give 603dp. The card view must already
        // exist.
        return if (mCardItemsView!!.getItemCount() <= 5) ViewUtil.dp2px(510f) else ViewUtil.dp2px(603f)
    }

    private fun initIdCardData() {
        // The ID-type holder gets the delegate's ID card options and the fragment manager for its
        // picker.
        val idTypeViewHolder: IDTypeViewHolder? =
            mCardItemsView?.mIdTypeViewHolder as IDTypeViewHolder?
        idTypeViewHolder?.initIdCardData(
            mPayCardHalfDelegate?.getIDCardChildModels(),
            fragmentManager
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The card view is released after the base teardown.
        mCardItemsView?.onDestroy()
    }

    /**
     * The view is refreshed from the current model before the delegate is rebound and the ID data
     * reloaded. The scroll height and top margin are then recomputed from the new item count.
     */
    override fun updateCardView(isUpdateCardHolder: Boolean) {
        mCardItemsView?.updateView(mPayCardHalfDelegate?.getPayCreditCardModel(), true, isUpdateCardHolder)
        mPayCardHalfDelegate?.inits(mCardItemsView, this)
        initIdCardData()
        mRootView?.updateScrollViewHeight(getContentHeight(), mRootView as ViewGroup, mShowNotice!!, mShowInstallmentDesc == true)
        updateParentTopMargin()
    }

    fun updateHalfScreenSubmitBtn(){
        mRootView?.getBottomView()?.getTextView()?.text = mButtonText
    }

    fun updateSubmitBtn(submitText:String?){
        // A null text is stored as blank, so getBottomText and hidePayLoading later fall back to
        // the delegate's text.
        mButtonText = if(submitText==null) "" else submitText
        mRootView?.getBottomView()?.getTextView()?.text = submitText
    }

    /**
     * verifyCode defaults to -1 when the caller has none.
     */
    fun updateCardEnumAndView(operateEnum: PayCardOperateEnum, verifyCode:Int = -1) {
        mPayCardHalfDelegate?.onUpdate(operateEnum, verifyCode)
    }

    override fun clickCloseIcon(){
        // Card input is saved to the delegate before the expiry callback and the base close. The
        // !! means the card view must exist.
        mPayCardHalfDelegate?.clickCloseIcon(mCardItemsView?.storageCardData()!!)
        mCardExpireDateCallback?.callBack()
        super.clickCloseIcon()
    }

    override fun dismissProgress() {
        hidePayLoading()
    }

    override fun showProgress() {
        showPayLoading()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown passes false and hidden passes true, matching onViewCreated and onDestroyView.
        if (!hidden) {
            mPayCardHalfDelegate?.updateDecorViewBackground(
                false,
                activity?.window?.decorView,
                getContentHeight()
            )
        } else {
            mPayCardHalfDelegate?.updateDecorViewBackground(
                true,
                activity?.window?.decorView,
                getContentHeight()
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPayCardHalfDelegate?.updateDecorViewBackground(
            true,
            activity?.window?.decorView,
            getContentHeight()
        )
    }

    override fun startLoading() {
        // Loading covers both the root view and the discount area of the card-name holder;
        // closeLoading undoes both.
        mRootView?.setLoading(true);
        mCardItemsView?.getCardNameViewHolder()?.showDiscountLoading()
    }

    override fun closeLoading() {
        mRootView?.setLoading(false)
        mCardItemsView?.getCardNameViewHolder()?.hideDiscountLoading()
    }

    override fun getPayHalfScreenView(): PayHalfScreenView? {
        return mRootView
    }

    private fun createBottomNoticeView(): View? {
        // The holder is kept so clearHalfScreenDiscount and updatePayNoticeView can later change
        // its discount, click handling and visibility.
        mPayBottomNoticeViewHolder = PayHalfScreenNoticeViewHolder(
            context!!,
            mPayCardHalfDelegate?.getPayNoticeTitle() ?: "",
            mPayCardHalfDelegate?.getPayCreditCardModel()?.cardInfoModel?.cardNameModel?.discount
        )

        return mPayBottomNoticeViewHolder?.initView()
    }

    private fun createInstallmentDescView(): View? {
        val cardInstallmentDetailModel =
            mPayCardHalfDelegate?.getPayCreditCardModel()?.cardInstallmentDetailModel
        // Without an installment detail model, no holder is created and this returns null unless a
        // holder was created earlier.
        if(null != cardInstallmentDetailModel) {
            mPayInstallmentDescViewHolder = PayInstallmentDescViewHolder(
                context!!,
                cardInstallmentDetailModel
            )
        }
        return mPayInstallmentDescViewHolder?.initView()
    }

    private fun isNoticeOverScreenWidth(): Boolean {
        // Both checks return false when no notice holder exists.
        return mPayBottomNoticeViewHolder?.isOverScreenWidth() ?: false
    }

    private fun isShowNoticeLineChanged(): Boolean {
        return mPayBottomNoticeViewHolder?.isShowLineChanged() ?: false
    }

    override fun updatePayNoticeView(view: PayHalfScreenView?, isShowNotice: Boolean, noticeTitle: String?, discount: PDiscountInformationModel?) {
        // Posted so it runs on the view's message queue after the current layout pass. A null view
        // means nothing happens. The shown branch also needs a non-null fragmentManager.
        view?.post {
            if (isShowNotice) {
                mPayBottomNoticeViewHolder?.updateNoticeContent(discount)
                if(mPayBottomNoticeViewHolder!=null){
                    mPayBottomNoticeViewHolder!!.setShowDetailClickListener(view,
                        fragmentManager!!
                    )
                }
            } else {
                mPayBottomNoticeViewHolder?.hideBottomNoticeView()
            }
        }
    }

    fun submitCardPay() {
        // Submits directly, without the delegate's bottom-click handling.
        mPayCardHalfDelegate?.submit()
    }

    /**
     * Hides the installment view and tells the delegate. It then swaps the installment wording in
     * the button text for the normal wording, matching case. A blank result, such as when
     * mButtonText is blank, leaves the button unchanged.
     */
    private fun removeInstallmentDescAndChangeSubmitText() {
        mPayInstallmentDescViewHolder?.hideView()
        mPayCardHalfDelegate?.removeInstallmentDesc()
        mShowInstallmentDesc = false
        val normalButtonText =
            mButtonText.toString().replace(getString(R.string.pay_installment_bank), getString(R.string.pay_bank_normal), false)
        if(normalButtonText.isBlank()) return
        mButtonText = normalButtonText
        (mRootView?.getBottomView())?.setTextView(normalButtonText)
    }

    companion object {
        /**
         * The only place the delegate, callbacks, button text and front-cashier flag are set.
         * Every parameter except the first two has a default.
         */
        fun newInstance(
            payCardHalfDelegate: PayCardHalfDelegate?,
            payCallBack: CtripDialogHandleEvent?,
            buttonText:CharSequence = "",
            cardExpireDateCallback: CtripDialogHandleEvent? = null,
            ruleCallback: RuleDescriptioinCallback? = null,
            isFrontCashier: Boolean = false,
            goBackCallback: CtripDialogHandleEvent? = null
        ): PayCardHalfFragment {
            val fragment = PayCardHalfFragment()
            fragment.mPayCallBack = payCallBack
            fragment.mButtonText = buttonText
            fragment.mCardExpireDateCallback = cardExpireDateCallback
            fragment.mGoBackCallback = goBackCallback
            fragment.mPayCardHalfDelegate = payCardHalfDelegate
            fragment.mRuleCallback = ruleCallback
            fragment.isFrontCashier = isFrontCashier
            return fragment
        }
    }

    override fun clickKeyBack() {
        // The base back handling runs first, then the optional go-back callback.
        super.clickKeyBack()
        mGoBackCallback?.callBack()
    }
}
