/*
 * Intercepts a payment submit when a card pay type is selected and decides what happens next. It
 * can stop with a prompt, send or verify an SMS code, pay directly with the chosen card, or open
 * the card half-screen for more input. intercept stores the incoming data in mData and works on
 * its PaymentCacheBean, which the half-screen, the SMS verification page and the callbacks built
 * here all read and change. Each trip to the half-screen or direct pay builds a new
 * OrdianryPayToCardHalfPresenter, and the ordianryPayCardHalfPresenter property exposes it.
 * setCardInfo2Update does nothing until an intercept call has stored mData.
 */
package ctrip.android.pay.interceptor

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.IBindCardCallback
import ctrip.android.pay.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.presenter.OrdianryPayToCardHalfPresenter
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.RuleDescriptioinCallback
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.presenter.PayDiscountUnavailablePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.submit.LightCardPaymentPresenter
import ctrip.android.pay.submit.PaySubmitPresenter
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.PaySubmitUtil
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.viewholder.PaySubmitButtonViewHolder
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent

//普通网银处理拦截器，如添加银行卡，短信验证等操作
class OrdinaryPayCardInterceptor : IPayCardInterceptor {

    /**
     * Replaced by a fresh presenter every time getOrdianryPayToCardHalfPresenter runs, and null
     * before that. showDiscountAlertHandler passes this field on, so it always refers to the last
     * presenter built.
     */
    private var mOrdianryPayToCardHalfPresenter: OrdianryPayToCardHalfPresenter? = null
    /**
     * Data from the latest intercept call that got past the null checks. setCardInfo2Update
     * returns without effect while this is null.
     */
    private var mData: IPayInterceptor.Data? = null
    /**
     * Built on the first cardSmsVerifyAndPay call and reused afterwards. Its callbacks therefore
     * keep the data object captured on that first call, even when later intercepts pass a
     * different one.
     */
    private var mLightPayViewRole: LightCardPaymentPresenter.ViewRole? = null;


    /**
     * Returns true when the submit is consumed here, because a toast, SMS step, direct pay or
     * half-screen was started. Returns false to let the submit continue, which happens for null
     * data or a missing cache bean.
     */
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        if (data == null || data.paymentCacheBean == null) {
            return false
        }
        mData = data
        val paymentCacheBean = data.paymentCacheBean

        // Defaults to 0 when nothing is selected, so the pay-type check below fails and the submit
        // passes through.
        var selectPayType = 0
        if (paymentCacheBean?.selectPayInfo != null) {
            selectPayType = paymentCacheBean.selectPayInfo.selectPayType
        }
        //未选中卡支付方式时不拦截
        if (!PaymentType.containPayType(selectPayType, 2)) {
            return false
        }

        //clickPayType为6或7时不拦截
        var isUSPayBinding = false
        isUSPayBinding = paymentCacheBean?.selectPayInfo?.clickPayType == 6

        var isBandCardResultQueryPayType = false
        isBandCardResultQueryPayType = paymentCacheBean?.selectPayInfo?.clickPayType == 7

        if (isUSPayBinding || isBandCardResultQueryPayType) {
            return false
        }

        // If the selected card's operation differs from the one the card page holds, the page is
        // synced to the selected card. For example, a selected card with UPDATE while the page
        // holds ADD leaves the page with UPDATE and that card.
        if (paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum != null
                && paymentCacheBean.selectPayInfo.selectCardModel.operateEnum != paymentCacheBean.cardViewPageModel?.operateEnum) {
            paymentCacheBean.cardViewPageModel.operateEnum = paymentCacheBean.selectPayInfo.selectCardModel.operateEnum
            paymentCacheBean.cardViewPageModel.selectCreditCard = paymentCacheBean.selectPayInfo.selectCardModel
        }

        val selectPayType1 = paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
        //选中卡支付方式时，校验分期
        if (PaymentType.containPayType(selectPayType1, 2)) {
            // The installment requirement applies only when the card's attachAttributes contain
            // "19". Such a card with no installment chosen (selectedInsNum null, read as -1, or
            // negative) gets a toast, and the submit is consumed.
            val attachAttributes = paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.attachAttributes
            val hasVASAttr = attachAttributes?.contains("19") == true
            if (hasVASAttr) {
                val selectedInsNum = paymentCacheBean?.selectedInsNum ?: -1
                if (selectedInsNum < 0) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_take_spend_have_no_stage_statement))
                    return true;
                }
            }
        }

        // The non-front cashier runs the light-card checks and the SMS decision first. The front
        // cashier instead asks the invocation to send the bank SMS code when one is required. In
        // both branches a true result stops here before any payment.
        if (paymentCacheBean != null && (!paymentCacheBean.isFrontCashier)) {
            if (cardSmsVerifyAndPay(data)) {
                return true
            }
        } else {
            //立即支付下，判断是否需要验证短信
            if (data is PayFrontInvocation && PaySubmitUtil.isVerifyBankSmsCode(data.paymentCacheBean)) {
                (data as PayFrontInvocation).sendBankSmsCode()//调用下游的发送短信接口
                return true;
            }
        }

        //已有卡且无需补充输入项时直接支付，否则打开卡半屏
        val operateEnum = paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum
        // cardPay gets false for isHasInputItems because this branch is reached only when
        // hasInputItems was false. A null operation, a new card or any remaining input item leads
        // to the half-screen instead.
        if (operateEnum != null && !BusinessCardUtil.isNewCard(paymentCacheBean!!.selectPayInfo.selectCardModel.operateEnum, null)
                && !CardUtil.hasInputItems(paymentCacheBean.selectPayInfo.selectCardModel)) {
            cardPay(false, data)
        } else {
            go2CardHalfFragment(data)
        }
        return true
    }

    /**
     * Returns true when the flow must stop here: either the presenter's check fails, or the SMS
     * verification page was opened. False lets intercept continue to direct pay or the
     * half-screen. A new LightCardPaymentPresenter is created per call but attached to the shared
     * view role.
     */
    private fun cardSmsVerifyAndPay(data: IPayInterceptor.Data): Boolean {
        val selectCardModel = data.paymentCacheBean!!.selectPayInfo.selectCardModel
        val presenter = LightCardPaymentPresenter(selectCardModel, data.paymentCacheBean)
        if (mLightPayViewRole == null) {
            mLightPayViewRole = object : LightCardPaymentPresenter.ViewRole {
                override fun callback(): RichVerificationCallback = smsVerifyCallback(data)

                override fun getDiscount(): PDiscountInformationModel? {
                    return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
                }

                override fun calcPointAmount() {}
                override fun pay(directPay: Boolean) {}
                override fun getFragment(): Fragment? {
                    return OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity)
                }
            }
        }

        presenter.attachView(mLightPayViewRole)
        // A failed check consumes the submit without paying. The holder is passed as null when it
        // is not a SelfPayTypeViewHolder.
        if (!presenter.check(data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)) {
            return true
        }

        // The decision uses the card page's operation, which intercept has just synced to the
        // selected card when the two differed.
        val cardViewPageModel = data.paymentCacheBean!!.cardViewPageModel
        val createGuestBindResultModel = cardViewPageModel.operateEnum
        if (RichVerificationHelper.needJump2SmsVerificationPage(createGuestBindResultModel, data.paymentCacheBean!!.selectPayInfo.selectCardModel)) {
            go2VerifySmsFragment(data)
            return true
        }
        return false
    }

    /**
     * Builds a new verification callback on each call, linking the SMS page back to this
     * interceptor, the submit presenter and the view holders for the given data.
     */
    fun smsVerifyCallback(data: IPayInterceptor.Data): RichVerificationCallback {
        return object : RichVerificationCallback() {
            override fun onBindCardSuccess(cardModel: Any?) {
                // Only BankCardItemModel results are forwarded to bindCardCallback. Other types
                // are ignored, and so is the CreditCardViewItemModel overload below.
                if (cardModel is BankCardItemModel) {
                    bindCardCallback(data).onBindCardSuccess(cardModel)
                }
            }

            override fun onBindCardSuccess(cardModel: CreditCardViewItemModel?) {}

            override fun calcPointAmount() {}

            fun updateSelectedPayType(payInfo: PayInfoModel?, operation: PayCardOperateEnum?) {}

            /**
             * Front-cashier invocations open their own pay-type page. Otherwise the self pay-type
             * holder is used, and when it is absent only a dev trace is logged.
             */
            override fun goToCardsFragment() {
                if (data is PayFrontInvocation) {
                    (data as PayFrontInvocation).go2SelectPayTypePage()
                } else {
                    if (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() != null) {
                        (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_sms_goToCards_page_error")
                    }
                }

            }

            override fun getCurrentDiscount(): PDiscountInformationModel? {
                return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
            }

            /**
             * Copies the list into the nullable-element type that smsCodeCallback expects.
             * Cancelling the alert shows the half-screen home fragment again and then calls
             * clearSmsCode with false.
             */
            override fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, result: Int?) {
                smsCodeCallback(data).showDiscountAlertHandler(msg, discounts?.let { ArrayList<PDiscountInformationModel?>(it) }, CtripDialogHandleEvent {
                    showHalfHomeFragment(data.fragmentActivity?.supportFragmentManager)
                    RichVerificationHelper.clearSmsCode(data.fragmentActivity?.supportFragmentManager, false)
                }, result)
            }

            /**
             * Returns a dialog handler rather than acting at once. Clicking it does nothing if the
             * view holder is missing or of another type.
             */
            override fun callbackOfChangingPayType() = CtripDialogHandleEvent {
                (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
            }

            override fun pointUsed(): Boolean {
                return bindCardCallback(data).getIsPointChecked()
            }

            /**
             * Does nothing when paySubmitPresenter is not a PaySubmitPresenter.
             * handleAfterPaySuccess below behaves the same way.
             */
            override fun pay(directPay: Boolean) {
                (data.paySubmitPresenter as? PaySubmitPresenter)?.sendVeryfyPayInfo(directPay)

            }

            override fun handleAfterPaySuccess() {
                (data.paySubmitPresenter as? PaySubmitPresenter)?.handleAfterPaySuccess()
            }

            /**
             * The card index is passed through as contentHeight. isFromSMSPage makes the opened
             * card fragment the home fragment.
             */
            override fun go2MultiVerificationPage(cardIndex: Int) {
                go2CardHalfFragment(data, contentHeight = cardIndex, isFromSMSPage = true);
            }

            /**
             * Delegates to the interceptor's own method, which acts on mData rather than on the
             * data captured by this callback.
             */
            override fun setCardInfo2Update(reverifyCardInfo: Boolean) {
                this@OrdinaryPayCardInterceptor.setCardInfo2Update(reverifyCardInfo)
            }
        }
    }

    /**
     * Opens the SMS verification page with a fresh callback bound to this data and the card page
     * model.
     */
    private fun go2VerifySmsFragment(data: IPayInterceptor.Data) {
        RichVerificationHelper.go2VerifySmsFragment(data.paymentCacheBean, data.paymentCacheBean?.cardViewPageModel, smsVerifyCallback(data), data.fragmentActivity?.supportFragmentManager)
    }

    /**
     * Returns early without a cache bean or view holders. Otherwise it prepares the page card and
     * operation, clears the code, picks the button title and click handling by cashier type, and
     * opens the half-screen through a newly built presenter.
     */
    override fun go2CardHalfFragment(data: IPayInterceptor.Data?, isUpdateCardInfos: Boolean, isFromGoingExpire: Boolean, contentHeight: Int, isFromSMSPage: Boolean, ctripHandleEvent: CtripDialogHandleEvent?) {
        if (data?.paymentCacheBean == null || data.ordinaryPayViewHolders == null) {
            return
        }
        // The page gets the selected card's clone and operation, so the half-screen reopens on the
        // currently selected card.
        if (isUpdateCardInfos) {
            data.paymentCacheBean?.cardViewPageModel?.selectCreditCard = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
            data.paymentCacheBean?.cardViewPageModel?.operateEnum = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum
        }

        // A non-null result that differs from the selected card's operation overrides the
        // operation on both the page card and the selected card. A null or equal result leaves
        // both unchanged.
        val firstOrderOperateEnum = CardUtil.updateFirstOrderOperateEnum(data.paymentCacheBean, data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum)
        if (firstOrderOperateEnum != null && firstOrderOperateEnum != data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum) {
            data.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = firstOrderOperateEnum
            data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = firstOrderOperateEnum
        }

        // Clears any verification code entered earlier, so a reopened half-screen starts empty.
        data.paymentCacheBean!!.cardViewPageModel.bankCardPageModel.verifyCode = ""
        // For the expiring-card case, the overdue view holder's refreshView runs on the
        // half-screen event. If that holder is null, the caller's handler is used, as in every
        // other case.
        val onHalfClickListener = if (isFromGoingExpire) {
            data.ordinaryPayViewHolders!!.PayTypeCardOverdueViewHolder()?.run {
                CtripDialogHandleEvent { refreshView() }
            } ?: ctripHandleEvent
        } else ctripHandleEvent

        var buttonTitle = ""

        val clickListener: ((manager: FragmentManager, fragment: PayBaseHalfScreenFragment?) -> Unit)?
        val isOrdinary: Boolean
        // Only an explicit false for isFrontCashier selects this branch, where the button reuses
        // the main submit button's text and no click listener is set. A null or true flag takes
        // the other branch, which passes isOrdinary = true.
        if (data.paymentCacheBean?.isFrontCashier == false) {
            isOrdinary = false
            buttonTitle = (data.ordinaryPayViewHolders!!.paySubmitButtonViewHolder() as? PaySubmitButtonViewHolder)?.getSubmitText()?.toString()
                    ?: ""
            clickListener = null
        } else {
            isOrdinary = true
            val isGuarantee = data.paymentCacheBean?.isGurantee == true
            val textNumber = if (isGuarantee) R.string.payV2_gurantee else R.string.payV2_title
            val orderName = PayResourcesUtil.getString(textNumber)
            // The amount is still-to-pay minus the current discount, formatted by formatF2Y, and a
            // missing still-to-pay counts as 0. For example, 10000 still to pay with a 1000
            // discount formats 9000.
            val payPrice = PayAmountUtils.formatF2Y((data.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue
                    ?: 0L)
                    - DiscountUtils.getDiscountAmount(data.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue,
                    data.paymentCacheBean?.discountCacheModel?.currentDiscountModel))
            // The title joins the card submit label, the guarantee or normal title string, a
            // no-break space, the yuan sign and the amount.
            buttonTitle = PayResourcesUtil.getString(R.string.payV2_submit_button_card) + orderName + " \u00a5" + payPrice
            // Lets the half-screen push a further fragment onto the given manager; a null fragment
            // is ignored.
            clickListener = { manager, fragment ->
                fragment?.let { go2HalfFragment(manager, it) }
            }
        }

        // The H5 coupon page takes precedence whenever go2CouponBackH5HalfFragment returns true.
        // Otherwise a native rule page opens for the current discount's promotionId, and nothing
        // happens when that id is missing or empty.
        val regulationCallback: RuleDescriptioinCallback = object : RuleDescriptioinCallback {
            override fun go2DescriptionRuleFragment(contentHeight: Int, fragment: CtripServiceFragment) {
                val discountInfo: PayDiscountInfo? = data.paymentCacheBean!!.discountCacheModel?.currentDiscountModel
                if (PayTypeFragmentUtil.go2CouponBackH5HalfFragment(data.fragmentActivity?.supportFragmentManager,
                                discountInfo, PayLogUtil.getTraceExt(data.paymentCacheBean?.orderInfoModel?.payOrderCommModel))) {
                    return
                }
                val couponId = discountInfo?.promotionId ?: ""
                if (TextUtils.isEmpty(couponId)) {
                    return
                }
                // The host fragment is chosen by cashier type, as in
                // getOrdianryPayToCardHalfPresenter. contentHeight is passed for both height
                // arguments.
                val payFragment: Fragment? = if (data.paymentCacheBean?.isFrontCashier == false) {
                    OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity)
                } else {
                    OrdinaryPayUtil.getPayFrontFragment(data.fragmentActivity)
                }
                OrdinaryPayUtil.go2DescriptionRuleFragment(data.paymentCacheBean, payFragment as? CtripServiceFragment ?: null, couponId,
                        false, false, null, false, true, contentHeight, contentHeight)
            }
        }

        // Builds a new presenter, replacing mOrdianryPayToCardHalfPresenter, and opens the card
        // half-screen. onHalfClickListener is passed twice, in the fourth and the last position.
        val cardRootFragment = getOrdianryPayToCardHalfPresenter(data)!!.go2PayCardHalfFragment(contentHeight,
                buttonTitle, null, onHalfClickListener, isOrdinary, regulationCallback, clickListener, data.paymentCacheBean?.isFrontCashier
                ?: false, onHalfClickListener)
        //如果是短信验证码跳转信用卡则设置isHomeFragment为true
        if (isFromSMSPage && cardRootFragment != null) {
            cardRootFragment.setHomeFragment(true);
        }
        // Runs on every path, so the half-screen button follows later bottomText changes. A null
        // fragment is skipped inside.
        resetHalfSubmitBtn(data, cardRootFragment);

    }


    /**
     * Keeps the half-screen submit button in step with PayOrdinaryViewModel.bottomText. Nothing is
     * observed without a fragment, data or activity.
     */
    private fun resetHalfSubmitBtn(data: IPayInterceptor.Data?, fragment: PayCardHalfFragment?) {
        if (fragment == null) {
            return
        }
        if (data != null) {
            data.fragmentActivity?.let {
                // The view model is scoped to the activity and the observer to the fragment's
                // lifecycle, so it is removed when that fragment is destroyed.
                val payViewModel = ViewModelProvider(it)[PayOrdinaryViewModel::class.java]
                payViewModel.bottomText.observe(fragment) {
                    fragment.updateSubmitBtn(it)
                }
            }
        }
    }

    /**
     * Submits through the submit presenter of a freshly built half-screen presenter. Nothing is
     * submitted if getIPaySubmitPresenter returns null.
     */
    private fun cardPay(isHasInputItems: Boolean, data: IPayInterceptor.Data) {
        getOrdianryPayToCardHalfPresenter(data)!!.getIPaySubmitPresenter(isHasInputItems)?.submit()
    }

    /**
     * Always builds and stores a new presenter, so the result is non-null and the !! callers can
     * rely on that. The installment detail is refreshed first, so the presenter sees the current
     * installment choice.
     */
    private fun getOrdianryPayToCardHalfPresenter(data: IPayInterceptor.Data): OrdianryPayToCardHalfPresenter? {
        val discountCache = data.paymentCacheBean!!.discountCacheModel
        val currentDiscount = discountCache?.currentDiscountModel
        //初始化选中的分期
        initSelectedInstallmentDetailModel(data.paymentCacheBean!!)

        val fragment = if (data.paymentCacheBean?.isFrontCashier == false) {
            OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity)
        } else {
            OrdinaryPayUtil.getPayFrontFragment(data.fragmentActivity)
        }

        mOrdianryPayToCardHalfPresenter = OrdianryPayToCardHalfPresenter(data.fragmentActivity, fragment, data.paymentCacheBean, smsCodeCallback(data), ordinayPaySmsCodeCallback(data)
                , bindCardCallback(data), PayDiscountTransUtils.discountTrans(currentDiscount)).apply {
            setOrdinaryPayViewHolders(data)
        }
        return mOrdianryPayToCardHalfPresenter
    }

    /**
     * Gives the page's selected card the cached selected installment when PayCardStageUtils
     * reports installment support for the cached list, and clears it otherwise. Does nothing
     * without a cache bean, page model or selected card.
     */
    private fun initSelectedInstallmentDetailModel(cacheBean: PaymentCacheBean?) {
        if (cacheBean == null) return
        val model = cacheBean.cardViewPageModel ?: return
        if (model.selectCreditCard == null) {
            return
        }
        val creditCardSupportInstallment = PayCardStageUtils.isCreditCardSupportInstallment(model.selectCreditCard, cacheBean.cardInstallmentList)
        if (creditCardSupportInstallment) {
            model.selectCreditCard.cardInstallmentDetailModel = cacheBean.cardInstallemtModel.selectedInstallmentDetail
        } else {
            model.selectCreditCard.cardInstallmentDetailModel = null
        }

    }

    /**
     * A bank association error closes every half-screen fragment and shows the bank prompt. Its
     * handler opens the pay-type selection of the matching cashier.
     */
    fun smsCodeCallback(data: IPayInterceptor.Data) = object : ISmsCodeCallback {
        override fun associateWithBankOnError(errorMsg: String?, format: String?) {
            removeHalfScreenAllFragment(data.fragmentActivity?.supportFragmentManager)
            PayCallUtil.showBankPrompt(data.fragmentActivity, errorMsg,
                    CtripDialogHandleEvent {
                        if (data.paymentCacheBean?.isFrontCashier == false) {
                            (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
                        } else {
                            (data as? PayFrontInvocation)?.go2PayTypeSelectFragment()
                        }
                    })
        }

        // Drops null entries, converts the rest to PayDiscountInfo, and shows the alert against
        // the current presenter. That presenter is null if no half-screen presenter has been built
        // yet.
        override fun showDiscountAlertHandler(tipsText: CharSequence?, discountArrayList: ArrayList<PDiscountInformationModel?>?, cancelOnClick: CtripDialogHandleEvent?, selectedDiscountPosition: Int?) {
            PayDiscountUnavailablePresenter(data.paymentCacheBean, data.fragmentActivity).showDiscountAlertHandler(mOrdianryPayToCardHalfPresenter, tipsText,
                    PayDiscountTransUtils.discountTrans(discountArrayList?.filterNotNull()) as ArrayList<PayDiscountInfo>?, cancelOnClick, selectedDiscountPosition)
        }
    }

    /**
     * Supplies the half-screen presenter with the current discount and the cache bean;
     * updateUsedPointAmount does nothing.
     */
    private fun ordinayPaySmsCodeCallback(data: IPayInterceptor.Data) = object : IOrdinayPaySmsCodeCallback {
        override fun updateUsedPointAmount() {
        }

        override fun getCurrentDiscountInformationModel(): PDiscountInformationModel? {
            return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
        }

        override fun getPaymentCacheBean(): PaymentCacheBean? {
            return data.paymentCacheBean
        }
    }

    /**
     * Points count as checked only when pointInfo exists and switchChecked is set. A newly bound
     * card is applied as the selected bank through PayOnBankSelectedListener.
     */
    fun bindCardCallback(data: IPayInterceptor.Data) = object : IBindCardCallback {

        override fun getIsPointChecked(): Boolean {
            val pointInfo = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo
            return pointInfo != null && pointInfo.switchChecked
        }

        override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
            PayOnBankSelectedListener(data).onBankSelected(cardModel, false,
                    null, false)
        }

    }

    /**
     * Exposes the last presenter built; it stays null until the half-screen or direct pay has been
     * used.
     */
    override val ordianryPayCardHalfPresenter: OrdianryPayToCardHalfPresenter? get() {
        return mOrdianryPayToCardHalfPresenter
    }

    /**
     * Sets the card's operation and reopens the half-screen with isUpdateCardInfos = true, which
     * copies the selected card into the page. Re-verification forces ADD and sets
     * isNeedVerifyCardInfo.
     */
    override fun setCardInfo2Update(reverifyCardInfo: Boolean) {
        if (mData == null) return;
        if (reverifyCardInfo) {
            //补全卡信息时，要认定是新增，操作改成add
            mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = BusinessCardUtil.isNewCard(PayCardOperateEnum.ADD)
            mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.ADD
            mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.isNeedVerifyCardInfo = true;
        } else
            if(!(mData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.isNewCard?:false)){
        mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = BusinessCardUtil.isNewCard(PayCardOperateEnum.UPDATE);
                mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.UPDATE
            }else {
                mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = BusinessCardUtil.isNewCard(PayCardOperateEnum.ADD);
                mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.ADD
            }
            // Runs after either branch has set the operation, so the half-screen page picks up the
            // new operation.
            go2CardHalfFragment(mData, true)
    }
}
