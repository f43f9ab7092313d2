/*
 * Fills and drives the half-screen bank-card payment form. initDatas hooks the form's input
 * holders (SMS code, phone, CVV, bill address, ID type, issuing country, cardholder) to helper
 * presenters and callbacks. The get…Model methods build display models from mSelectCreditCard and
 * mPaymentCacheBean. Callbacks change the card's operate enum on both the card and
 * cardViewPageModel, copy the card into mSelectCreditCard, and then ask mPayCardHalfView to
 * redraw. mPayCreditCardView must be set before initDatas runs, and save-card state reads false
 * until getAgreementView has built its holder.
 */
package ctrip.android.pay.bankcard.presenter

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.IBindCardCallback
import ctrip.android.pay.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.pay.bankcard.callback.IPayIDCardInstallmentCallback
import ctrip.android.pay.bankcard.util.editAccountName
import ctrip.android.pay.bankcard.viewholder.SaveCardViewHolder
import ctrip.android.pay.business.bankcard.callback.ICTPayCallback
import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.ivew.IPayIDTypeView
import ctrip.android.pay.business.bankcard.presenter.AbstractPayCardInitPresenter
import ctrip.android.pay.business.bankcard.view.PayBankMyAccountView
import ctrip.android.pay.business.bankcard.view.PayBankTipBaseView
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.viewholder.BillAddressViewHolder
import ctrip.android.pay.business.bankcard.viewholder.CardholderViewHolder
import ctrip.android.pay.business.bankcard.viewholder.IDTypeViewHolder
import ctrip.android.pay.business.bankcard.viewholder.PhoneNoViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressTransModel
import ctrip.android.pay.business.bankcard.viewmodel.CardInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel
import ctrip.android.pay.business.bankcard.viewmodel.CardNameModel
import ctrip.android.pay.business.bankcard.viewmodel.CardholderModel
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.bankcard.viewmodel.SaveCardViewModel
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayCommonBussinessUtil
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.presenter.UsedCardSecondRoutePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCommonUtilV2
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.ViewModel
import ctrip.foundation.util.StringUtil

/**
 * Many members dereference mPaymentCacheBean with !!, so a null cache bean throws in those paths.
 * fragment supplies the fragment manager and activity for dialogs and half-screen navigation.
 * discount can be replaced later through updateHalfScreenDiscount.
 */
class OrdinaryPayCardHalfPresenter(
    context: Context,
    private val fragment: Fragment?,
    val mPaymentCacheBean: PaymentCacheBean?,
    private val smsCodeCallback: ISmsCodeCallback?,
    private val ordinayPaySmsCodeCallback: IOrdinayPaySmsCodeCallback?,
    private val bindCardCallback: IBindCardCallback?,
    private var discount: PDiscountInformationModel? = null,
) :
    AbstractPayCardInitPresenter<BankCardItemModel>(context, mPaymentCacheBean) {
    /**
     * Holds the result of the latest getCardInputItemModel call, which builds a new instance each
     * time.
     */
    private var mCardInputItemModel: CardInputItemModel? = null
    /**
     * Created only in getAgreementView; while it is null, getButtomSelectStatus and isSaveUseCard
     * return false.
     */
    private var mSaveCardViewHolder: SaveCardViewHolder? = null
    /**
     * Created lazily on the first point callback and reused after that.
     */
    private var mHandlePointPresenter: HandlePointPresenter? = null
    /**
     * Created lazily by getVerifyCardInfoCallbcak, so the SMS code holder and any other caller
     * share one instance.
     */
    private var mVerifyCardInfoCallback: VerifyCardInfoPresenter? = null

    /**
     * Throws if mPayCreditCardView is still null, because every holder is reached through it with
     * !!.
     */
    override fun initDatas() {
        // This presenter is passed in as the last argument, so the SMS code flow can call back
        // into it.
        val smsCodePresenter = OrdinaryPaySmsCodePresenter(
            mPayCreditCardView!!.getSmsCodeViewHolder()?.smsCodeViewRole,
            mPaymentCacheBean?.cardViewPageModel,
            ordinayPaySmsCodeCallback,
            this
        )
        // The verify-card-info callback here is the same lazily created VerifyCardInfoPresenter
        // that getVerifyCardInfoCallbcak returns elsewhere.
        mPayCreditCardView!!.getSmsCodeViewHolder()?.setDatas(
            getVerifyCardInfoCallbcak(),
            smsCodePresenter
        )
        mPayCreditCardView!!.getSmsCodeViewHolder()?.setISmsCodeCallback(smsCodeCallback)

        // 手机号输入项
        val phoneViewHolder = mPayCreditCardView!!.mPhoneNoViewHolder
        // The smart cast limits all phone wiring to PhoneNoViewHolder instances; any other holder
        // type gets none of these callbacks.
        if (phoneViewHolder is PhoneNoViewHolder) {
            phoneViewHolder.setHandlePointCallback(handlePointCallback(fragment))
            // The lambda computes the amount each time it is called: the main order price value
            // minus the travel money used without the service fee, formatted by
            // PayAmountUtils.toDecimalString.
            phoneViewHolder?.setDatas(
                PayModifyPhoneNumPresenter(
                    UsedCardSecondRoutePresenter.getCardSecondRouteModel(mPaymentCacheBean),
                    mPaymentCacheBean?.cardViewPageModel?.selectCreditCard,
                    {
                        // Stays empty when mPaymentCacheBean is null, because run is then skipped.
                        var amount = ""
                        mPaymentCacheBean?.run {
                            amount = PayAmountUtils.toDecimalString(
                                orderInfoModel.mainOrderAmount.priceValue -
                                        giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
                            )
                        }
                        amount
                    }
                )
            )
            // Phone-driven card changes go through the same update callback that the ID type
            // holder uses.
            phoneViewHolder.mIUpdateCardViewCallback = updateCardViewCallback()
        }
        // Passes the selected card's bank code, or null when no card or card info is present.
        mPayCreditCardView!!.mCvvViewHolder?.setDatas(mSelectCreditCard?.bankCardInfo?.bankCode)

        (mPayCreditCardView!!.mBillAddressViewHolder as BillAddressViewHolder?)?.setDatas(billAddressTransModel)
        // Gives the bill address holder the half view's current content height; the ID type and
        // issuing country holders get the same value.
        mPayCreditCardView!!.mBillAddressViewHolder?.setCurrentHeight(mPayCardHalfView?.getContentHeight())

        initIdTypeViewHolder()

        // Throws if the cache bean is null, since countryList is read through !!.
        mPayCreditCardView!!.mCardIssuingCountryViewHolder?.setDatas(mPaymentCacheBean!!.countryList)
        mPayCreditCardView!!.mCardIssuingCountryViewHolder?.setCurrentHeight(mPayCardHalfView?.getContentHeight())

        // Only a null result skips the hint; any other returned text, including empty text, is
        // applied.
        val nameTips =
            mPaymentCacheBean?.getStringFromTextList("31000101-BankCard-Verify-Holder-Name")
        if (nameTips != null) {
            val cardHolderViewHolder =
                mPayCreditCardView!!.mCardholderViewHolde as CardholderViewHolder?
            cardHolderViewHolder?.setHintText(nameTips)
        }

        // Same rule as the hint: only a null lookup leaves the cardholder help tip unset.
        val nameAttention =
            mPaymentCacheBean?.getStringFromTextList("31000101-BankCard-Verify-Name-Desc")
        if (nameAttention != null) {

            val cardHolderViewHolder =
                mPayCreditCardView!!.mCardholderViewHolde as CardholderViewHolder?
            cardHolderViewHolder?.setBankHelpTipText(nameAttention)
        }
        (mPayCreditCardView!!.mCardholderViewHolde as CardholderViewHolder?)?.setMyAccountHelpCallback(
            goToMyAccountFragemnt()
        )
        (mPayCreditCardView!!.mCardholderViewHolde as CardholderViewHolder?)?.setPayCardInputItemCallback(
            updatePayCardInputContent()
        )
    }

    /**
     * Sets up the ID type holder only when it is an IDTypeViewHolder. Its SecondRoutePresenter
     * gets a lambda that clears the SMS code input, the holder as its view, and an installment
     * callback. That callback hides the half home fragment and shows a confirm dialog whose two
     * buttons either switch channel or close every half-screen fragment.
     */
    private fun initIdTypeViewHolder() {
        val idTypeViewHolder = mPayCreditCardView!!.mIdTypeViewHolder
        if (idTypeViewHolder is IDTypeViewHolder) {
            idTypeViewHolder.setSecondRouteCallback(SecondRoutePresenter(fragment, mPaymentCacheBean, {
                mPayCreditCardView!!.getSmsCodeViewHolder()?.clearContent()
            }, idTypeViewHolder as IPayIDTypeView, object : IPayIDCardInstallmentCallback {
                override fun callback(
                    message: String,
                    secondRouterPresenter: SecondRoutePresenter?,
                    iDCard: IDCardChildModel?
                ) {
                    // Hides the half home fragment before the dialog opens; the confirm path
                    // reopens it in onChangeChannel.
                    PayHalfFragmentUtil.hideHalfHomeFragment(fragment?.fragmentManager)
                    AlertUtils.showExcute(
                        fragment?.activity,
                        message ?: "",
                        PayResourcesUtil.getString(R.string.pay_no_installment_pay),
                        PayResourcesUtil.getString(R.string.pay_cancel),
                        CtripDialogHandleEvent {
                            // Confirm path: restores the form and retries through the second-route
                            // presenter with the chosen ID card.
                            onChangeChannel(secondRouterPresenter, iDCard)
                        },
                        {
                            // Cancel path: removes the entire half-screen fragment stack instead
                            // of returning to the form.
                            PayHalfFragmentUtil.removeHalfScreenAllFragment(fragment?.fragmentManager)
                        }, false, ""
                    )
                }
            }))
            // ID type changes feed the shared update callback, so they redraw the form the same
            // way phone changes do.
            idTypeViewHolder.mIUpdateCardViewCallback = updateCardViewCallback()
            idTypeViewHolder.setCurrentHeight(mPayCardHalfView?.getContentHeight())
        }
    }

    /**
     * Order matters. First the half home fragment is shown again, then the installment detail is
     * dropped, then the presenter is asked to change channel. The 0 and "" arguments are passed
     * through unchanged.
     */
    fun onChangeChannel(
        presenter: SecondRoutePresenter?,
        iDCard: IDCardChildModel?
    ) {
        PayHalfFragmentUtil.showHalfHomeFragment(fragment?.fragmentManager)
        mPayCardHalfView?.removeInstallmentDesc()
        presenter?.onChangeChannel(iDCard, 0, "")
    }

    /**
     * True only when the current discount counts as first-order for PayCommonUtilV2 and the
     * selected card is new; an existing card with the same discount gives false.
     */
    private fun isFirstOrderDiscount(): Boolean {
        if (PayCommonUtilV2.isFirstOrderDiscount(mPaymentCacheBean?.discountCacheModel?.currentDiscountModel)) {
            //首单立减才设置样式
            if (mPaymentCacheBean?.cardViewPageModel?.selectCreditCard?.isNewCard == true) {
                return true
            }
        }
        return false
    }

    /**
     * The guarantee text is chosen only when isGurantee is true and subPayType is 1. A guarantee
     * with any other subPayType gets the pay text. Each branch passes a text-list entry and a
     * local string resource to ViewUtil.checkString.
     */
    override fun getBottomText(): String {
        if (mPaymentCacheBean!!.isGurantee && mPaymentCacheBean!!.subPayType == 1) {
            return ViewUtil.checkString(
                mPaymentCacheBean!!.getStringFromTextList("31000101-guarantee-submit"),
                PayResourcesUtil.getString(ctrip.android.pay.business.R.string.payV2_agree_agreement_and_guarantee)
            )
        } else {
            return ViewUtil.checkString(
                mPaymentCacheBean!!.getStringFromTextList("31000101-protocol-confirm-button"),
                PayResourcesUtil.getString(ctrip.android.pay.business.R.string.payV2_agree_agreement_and_pay)
            )
        }
    }

    /**
     * Only logs an action, picked by isGurantee alone; subPayType plays no part here, unlike
     * getBottomText.
     */
    override fun onBottomClickListener(v: View?) {
        if (mPaymentCacheBean!!.isGurantee) {
            PayLogUtil.payLogAction("c_pay_show_fill_in_bankcard_guarantee", mLogTraceViewModel)
        } else {
            PayLogUtil.payLogAction("c_pay_show_fill_in_bankcard_pay", mLogTraceViewModel)
        }
    }

    /**
     * Builds a new SaveCardViewHolder on every call and replaces the previous one, so save status
     * is read from the latest view. attached must be non-null. A null argument keeps the default
     * that saveCardViewModel computes.
     */
    override fun getAgreementView(isDefaultSaveSelected: Boolean?): View? {
        if (isShowSaveUseCardView()) {
            val viewModel = saveCardViewModel
            //设置是否默认保存
            if (isDefaultSaveSelected != null) {
                viewModel?.defaultSaveCard = isDefaultSaveSelected
            }
            // The tips come from PayUtil.getAgreementTips and are recomputed on each read of
            // agreementTitle.
            viewModel?.agreementTips = agreementTitle
            mSaveCardViewHolder = SaveCardViewHolder(
                attached!!,
                mLogTraceViewModel, viewModel, mPaymentCacheBean?.isFrontCashier ?: false
            )
            return mSaveCardViewHolder?.initView()
        }
        return null
    }

    /**
     * The local agreementTitle shadows the property of the same name. The check uses the card's
     * agreeInfo, not PayUtil's agreement tips, and returns false when the card or its info is
     * missing.
     */
    override fun isShowAgreement(): Boolean {
        val agreementTitle = mPaymentCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.agreeInfo ?: ""
        return !StringUtil.emptyOrNull(agreementTitle)
    }

    private val agreementTitle: String
        get() = PayUtil.getAgreementTips(mPaymentCacheBean)

    private val realNameTips: String
        get() = mPaymentCacheBean?.getStringFromTextList("31000102-RealName-01") ?: ""

    /**
     * The built-in title stays only when the lookup returns exactly "". Any other result replaces
     * it, including null when the cache bean is null.
     */
    override fun getIDCardChildModels(): ArrayList<IDCardChildModel> {
            var noCardTitle: String? = "我没有这些证件"
            if (mPaymentCacheBean?.getStringFromTextList("31000101-CardID-0") != "") {
                noCardTitle = mPaymentCacheBean?.getStringFromTextList("31000101-CardID-0")
            }
            return IDCardUtil.getIdCardChildModelsV2(
                mPaymentCacheBean?.cardViewPageModel?.selectCreditCard?.mIdCardTypeList,
                noCardTitle
            )
        }

    /**
     * Only two transitions happen: HAS_REALNAME becomes ADD and COMMON_CARD becomes CHECK, on both
     * the card and the page model. Any other enum is left as is, yet the form is still redrawn
     * with true.
     */
    private fun updatePayCardInputContent(): CtripDialogHandleEvent {
        return object : CtripDialogHandleEvent {
            override fun callBack() {
                val bankCardItemModel = mPaymentCacheBean!!.cardViewPageModel.selectCreditCard
                val cardViewPageModel = mPaymentCacheBean!!.cardViewPageModel
                if (bankCardItemModel.operateEnum === PayCardOperateEnum.HAS_REALNAME) {
                    bankCardItemModel.operateEnum = PayCardOperateEnum.ADD
                    cardViewPageModel.operateEnum = PayCardOperateEnum.ADD
                } else if (bankCardItemModel.operateEnum === PayCardOperateEnum.COMMON_CARD) {
                    bankCardItemModel.operateEnum = PayCardOperateEnum.CHECK
                    cardViewPageModel.operateEnum = PayCardOperateEnum.CHECK
                }
                mSelectCreditCard = bankCardItemModel
                mPayCardHalfView?.updateCardView(true)
            }
        }
    }

    /**
     * For a new card, the operate enum is never changed and the form is not redrawn. verifyCode 2
     * marks the card for card-info verification in both the page model and selectPayInfo; any
     * other code only clears the expiry date. For other cards, operateEnum is copied to the card,
     * the page model and selectPayInfo, and the form is redrawn.
     */
    override fun onUpdate(operateEnum: PayCardOperateEnum?, verifyCode: Int) {
        val bankCardItemModel = mPaymentCacheBean!!.cardViewPageModel.selectCreditCard
        val cardViewPageModel = mPaymentCacheBean!!.cardViewPageModel
        if (bankCardItemModel != null && bankCardItemModel.isNewCard) {
            if (verifyCode == 2) {
                mPaymentCacheBean!!.cardViewPageModel.selectCreditCard.isNeedVerifyCardInfo = true
                mPaymentCacheBean!!.selectPayInfo.selectCardModel.isNeedVerifyCardInfo = true
            } else {
                mPayCreditCardView?.mExpireDateViewHolder?.clearContent()
            }
        } else {
            bankCardItemModel.operateEnum = operateEnum
            cardViewPageModel.operateEnum = operateEnum
            mSelectCreditCard = bankCardItemModel
            if (verifyCode == 2) {
                mPaymentCacheBean!!.cardViewPageModel.selectCreditCard.isNeedVerifyCardInfo = true
                mPaymentCacheBean!!.selectPayInfo.selectCardModel.isNeedVerifyCardInfo = true
            }
            mPaymentCacheBean!!.selectPayInfo.selectCardModel.operateEnum = operateEnum
            mPayCardHalfView?.updateCardView(true)
        }
    }

    /**
     * Used by both the phone and ID type holders. updateSelectPayData uses safe casts, so a
     * ViewModel that is not a BankCardItemModel sets the selected card and the enum to null.
     */
    fun updateCardViewCallback(): IUpdateCardViewCallback {
        return object : IUpdateCardViewCallback {
            override fun updateSelectPayData(viewItemModel: ViewModel) {
                mPaymentCacheBean!!.cardViewPageModel.selectCreditCard = viewItemModel as? BankCardItemModel
                mPaymentCacheBean!!.cardViewPageModel.operateEnum = (viewItemModel as? BankCardItemModel)?.operateEnum
            }

            /**
             * Copies the cache card into mSelectCreditCard before building the flag, so the flag
             * reflects the updated card.
             */
            override fun updateView() {
                mSelectCreditCard = (mPaymentCacheBean!!.cardViewPageModel.selectCreditCard)
                // Example: a discountStatus containing "4" with the ADD enum gives true. The same
                // status with COMMON_CARD or HAS_REALNAME gives false, and so does any status
                // lacking "4".
                val flag: Boolean = mPaymentCacheBean?.discountCacheModel?.currentDiscountModel?.discountStatus?.contains("4") == true &&
                        (mSelectCreditCard?.operateEnum != PayCardOperateEnum.HAS_REALNAME && mSelectCreditCard?.operateEnum != PayCardOperateEnum.COMMON_CARD)
                mPayCardHalfView?.updateCardView(flag)
            }
        }
    }

    /**
     * Built on first use. If attached is not a FragmentActivity, a null activity is passed to
     * VerifyCardInfoPresenter.
     */
    override fun getVerifyCardInfoCallbcak(): IVerifyCardInfoCallback {
        if (mVerifyCardInfoCallback == null) {
            mVerifyCardInfoCallback = VerifyCardInfoPresenter(
                attached as? FragmentActivity,
                mPaymentCacheBean,
                this@OrdinaryPayCardHalfPresenter
            )
        }
        return mVerifyCardInfoCallback!!
    }

    /**
     * The HandlePointPresenter is made on the first callback with the fragment given here and then
     * reused. Its clear lambda empties the SMS code input. The callback returns whatever
     * handlePoint decides for the current selectCardModel and point-checked state.
     */
    private fun handlePointCallback(fragment: Fragment?): ICTPayCallback {
        return object : ICTPayCallback {
            override fun onCallback(): Boolean {
                if (mHandlePointPresenter == null) {
                    mHandlePointPresenter = HandlePointPresenter(fragment, {
                        mPayCreditCardView!!.getSmsCodeViewHolder()?.clearContent()
                    }, bindCardCallback)
                }
                return mHandlePointPresenter!!.handlePoint(
                    mPaymentCacheBean,
                    bindCardCallback?.getIsPointChecked(),
                    mPaymentCacheBean?.selectPayInfo?.selectCardModel
                )
            }
        }
    }

    /**
     * Does nothing when attached is null. Otherwise it builds a masked ID number and an edited
     * name from myAccountInfo and opens the bank help half fragment with them.
     */
    private fun goToMyAccountFragemnt(): CtripDialogHandleEvent {
        return CtripDialogHandleEvent {
            var myAccount: PayBankMyAccountView? = null
            attached?.run {
                myAccount = PayBankMyAccountView(this)
                val myAccountInfoModel = mPaymentCacheBean!!.myAccountInfo
                var myAccount_IDNumber: String? = null
                myAccountInfoModel?.run {

                    // Masking keeps the first and last characters with 16 asterisks between them,
                    // so the output is always 18 characters long. A 10-character value gives first
                    // char + 16 stars + last char. A single character appears twice. A null or
                    // blank value is passed on unmasked.
                    myAccount_IDNumber = idNum
                    if (!myAccount_IDNumber.isNullOrBlank() && myAccount_IDNumber!!.isNotEmpty()) {
                        val length = myAccount_IDNumber!!.length - 1
                        myAccount_IDNumber =
                            myAccount_IDNumber!!.substring(0, 1) + "****************" + myAccount_IDNumber!!.substring(
                                length,
                                myAccount_IDNumber!!.length
                            )
                    }

                }
                // Null when there is no account info or no name; otherwise the name goes through
                // editAccountName.
                val myAccount_Name =
                    if (myAccountInfoModel != null && myAccountInfoModel.name != null) editAccountName(
                        myAccountInfoModel.name
                    ) else null

                // Here myAccountInfo is dereferenced directly for idType, unlike the null-safe
                // reads above. The fragment manager is null unless the activity is a
                // CtripBaseActivity.
                PayCommonBussinessUtil.go2PayBankHelpHalfFragment(
                    PayBankCardInfoTipModel(
                        this.getString(R.string.pay_bill_card_holder_label),
                        null,
                        IDCardUtil.findAssignIDCardType(
                            mPaymentCacheBean!!.myAccountInfo
                                .idType
                        ).idCardName,
                        myAccount_IDNumber,
                        myAccount_Name
                    ),
                    myAccount as PayBankTipBaseView,
                    (this as? CtripBaseActivity)?.supportFragmentManager
                )
            }

        }
    }

    /**
     * A new model is built on every read. selectCreditCard must be non-null because its
     * operateEnum is read through !!.
     */
    private val billAddressTransModel: BillAddressTransModel?
        get() {
            val billTransModel = BillAddressTransModel()
            billTransModel.billAddressBitMap = PayUtil.getBillAddressBitmap(
                mPaymentCacheBean?.cardViewPageModel?.selectCreditCard,
                mPaymentCacheBean?.cardViewPageModel?.selectCreditCard!!.operateEnum
            )
            billTransModel.emailRegex = mPaymentCacheBean!!.getStringFromTextList("31000101-45")
            billTransModel.idTypeListForBillAddr =
                mPaymentCacheBean!!.cardViewPageModel?.selectCreditCard?.bankCardInfo?.addedIdTypeList
            billTransModel.countryList = mPaymentCacheBean!!.countryList
            // The ID-card-number verification rules are parsed from the cache bean by
            // OrdinaryPayUtil on each read.
            billTransModel.idCardNoVerifyList = OrdinaryPayUtil.parseIdCardNoVerify(mPaymentCacheBean)
            return billTransModel
        }

    /**
     * Picks the loading text by isGurantee only, matching onBottomClickListener.
     */
    override fun getBottomViewLoadingText(): String {
        return if (mPaymentCacheBean!!.isGurantee) PayResourcesUtil.getString(R.string.payV2_guaranteeing) else PayResourcesUtil.getString(
            R.string.payV2_paying
        )
    }

    /**
     * Each flag is set to true only when its PayUtil predicate agrees for the selected card and
     * its enum; nothing is set to false here, so unset flags keep CardInputItemModel's defaults.
     */
    override fun getCardInputItemModel(): CardInputItemModel {
            mCardInputItemModel = CardInputItemModel()
            if (PayUtil.needBankCardNO(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                // Even when PayUtil wants a card number, entry is asked only if both showNum and
                // cardNum are empty. A card that already has a showNum skips the number field.
                if (StringUtil.emptyOrNull(mSelectCreditCard?.bankCardInfo?.showNum) &&
                    StringUtil.emptyOrNull(mSelectCreditCard?.cardNum)
                ) {
                    mCardInputItemModel!!.isNeedBankCardNO = true
                }
            }
            if (PayUtil.needExpireDate(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedExpireDate = true
            }
            if (PayUtil.needCvv(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedCvv = true
            }
            if (PayUtil.needName(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedName = true
            }
            if (PayUtil.needCardBankCountry(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedCardIssuingCountry = true
            }
            if (PayUtil.needCardBank(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedIssuingBank = true
            }
            if (PayUtil.needBillAddress(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedBillAddress = true
            }
            // needCardNo drives the ID card number flag, and needCardType below drives the ID type
            // flag; neither refers to the bank card number.
            if (PayUtil.needCardNo(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedIdCardNumber = true
            }
            if (PayUtil.needCardType(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedIdType = true
            }
            if (PayUtil.needPhoneNo(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedMobilePhone = true
            }
            if (PayUtil.needVerfyCode(
                    mSelectCreditCard,
                    mSelectCreditCard?.operateEnum
                )
            ) {
                mCardInputItemModel!!.isNeedPhoneVerifyCode = true
            }
            return mCardInputItemModel!!
        }

    override fun getPayCreditCardView(): PayCreditCardView? = mPayCreditCardView

    override fun getOperateEnum(): PayCardOperateEnum? = mSelectCreditCard?.operateEnum

    /**
     * Returns 0 when the reference ID is null or blank. Otherwise the value is parsed with toLong,
     * which throws NumberFormatException on non-numeric text.
     */
    override val mCardNoRefID: Long
        get() = if (mSelectCreditCard?.bankCardInfo?.cardNoRefId.isNullOrBlank()
        ) 0 else mSelectCreditCard?.bankCardInfo?.cardNoRefId!!.toLong()

    /**
     * True only for a new card whose attachAttributes contain "14"; a missing card, info or
     * attribute list gives false.
     */
    override fun isNewCardAndCardOrganization(): Boolean = mSelectCreditCard?.isNewCard == true && mSelectCreditCard?.bankCardInfo?.attachAttributes?.contains(
            "14"
        ) == true

    override val mLogTraceViewModel: LogTraceViewModel?
        get() = LogTraceUtil.getLogTraceViewModel(mPaymentCacheBean)

    /**
     * Style 1 applies only to a new card with a first-order discount (see isFirstOrderDiscount);
     * every other case uses 0.
     */
    override fun getBtnStyle(): Int {
        return if (isFirstOrderDiscount()) 1 else 0
    }

    /**
     * Mirrors the save button of the latest SaveCardViewHolder, and is false before
     * getAgreementView has built it.
     */
    override fun isSaveUseCard(): Boolean {
            return getButtomSelectStatus()
        }

    override fun isShowSaveUseCardView(): Boolean {
        return mSelectCreditCard != null
    }

    override fun getButtomSelectStatus(): Boolean {
        return mSaveCardViewHolder?.getSaveButtomStatus() ?: false
    }

    /**
     * Returns null when there is no cache bean. Otherwise a new model is built on each read from
     * the selected card and the order's common model.
     */
    private val saveCardViewModel: SaveCardViewModel?
        get() {
            if (mPaymentCacheBean == null) {
                return null
            }
            val viewModel = SaveCardViewModel()
            viewModel.isNewCard = mSelectCreditCard?.isNewCard ?: false
            viewModel.agreementList = mPaymentCacheBean!!.cardViewPageModel?.let {
                it.selectCreditCard?.let { card ->
                    card.bankCardInfo?.let { info ->
                        info.agreeInfo
                    }
                }
            } ?: ""
            viewModel.ctripQuickPayAgreementTitle =
                mPaymentCacheBean!!.ctripQuickPayAgreementTitle
            viewModel.bustype = mPaymentCacheBean!!.busType
            viewModel.requestid = mPaymentCacheBean!!.orderInfoModel.payOrderCommModel.requestId
            viewModel.orderid = mPaymentCacheBean!!.orderInfoModel.payOrderCommModel.orderId
            viewModel.realNameTips = realNameTips
            // Example: attributes present without "22" gives true, and attributes containing "22"
            // gives false. A missing card, info or attribute list makes contains yield null, the
            // elvis turns that into true, and the negation makes it false.
            viewModel.defaultSaveCard =
                !(mPaymentCacheBean!!.cardViewPageModel?.selectCreditCard?.bankCardInfo?.attachAttributes?.contains(
                    "22"
                ) ?: true)
            viewModel.isFirstOrderDiscount = PayCommonUtilV2.isFirstOrderDiscount(
                    mPaymentCacheBean!!.discountCacheModel?.currentDiscountModel
                )
            return viewModel
        }

    /**
     * A new card also gets a formatted number from OrdinaryPayUtil.getCardNumToShow. bankCardNO
     * prefers cardNum, falls back to showNum, and ends as "" when both are missing.
     */
    override fun getCardNameModel(): CardNameModel {
        val cardNameModel = CardNameModel()
        val cardName = mSelectCreditCard?.bankCardInfo?.name
        if (mSelectCreditCard?.isNewCard == true) {
            // 新卡展示卡号
            val showCardNumber =
                mSelectCreditCard?.cardNum?.run { OrdinaryPayUtil.getCardNumToShow(this, true) }
            cardNameModel.showCardNumber = showCardNumber
        }
        cardNameModel.cardName = cardName
        val bankCardNo = if (TextUtils.isEmpty(mSelectCreditCard?.cardNum))
            mSelectCreditCard?.bankCardInfo?.showNum ?: ""
        else {
            mSelectCreditCard?.cardNum ?: ""
        }
        cardNameModel.bankCardNO = bankCardNo
        cardNameModel.isNewCard = mSelectCreditCard?.isNewCard ?: false
        // 设置卡头里面的优惠信息，优惠类型为-1时不显示
        if (!(discount?.discountType == -1)) {
            cardNameModel.discount = discount
        }
        cardNameModel.foreignCardInfo = OrdinaryPayUtil.getForeignCardDesc(
            mPaymentCacheBean,
            mSelectCreditCard
        )
        return cardNameModel
    }

    /**
     * getCardInfoModel in turn builds the card name model. getCardInputItemModel also replaces
     * mCardInputItemModel as a side effect.
     */
    override fun getPayCreditCardModel(): PayCreditCardModel {
        val cardModel = PayCreditCardModel()
        cardModel.cardInfoModel = getCardInfoModel()
        cardModel.cardInputItemModel = getCardInputItemModel()
        cardModel.cardholderModel = getCardholderModel()
        mSelectCreditCard?.let {
            if (!CommonUtil.isListEmpty(it.mIdCardTypeList)) {
                // The ID type list is copied only when non-empty, so an empty list leaves
                // idCardTypeListV2 at its default.
                cardModel.idCardTypeListV2 = it.mIdCardTypeList as MutableList<String>
            }
            cardModel.operateEnum = it.operateEnum
            cardModel.phoneNO = it.bankCardInfo.phoneNum
            cardModel.cardInstallmentDetailModel = it.cardInstallmentDetailModel
        }
        cardModel.authenticationUserInfoModel = mPaymentCacheBean?.authenticationUser
        return cardModel
    }

    override fun getCardInfoModel(): CardInfoModel {
        val cardModel = CardInfoModel()
        cardModel.cardNameModel = getCardNameModel()
        mSelectCreditCard?.let {
            cardModel.bankcode = it.bankCardInfo.bankCode ?: ""
            cardModel.isNewCard = it.isNewCard
            // The bit test reads (flag and 0x20) == 32. A flag of 33 gives 32, so true; 31 gives
            // 0, so false; a null cache bean gives 0, so false.
            cardModel.isUserInfoSaved = (mPaymentCacheBean?.userInfoSaveFlag ?: 0) and 0x20 == 32
            cardModel.isOverSea = it.isOverSea
            cardModel.phoneRegularExpression = mPaymentCacheBean?.phoneRegularExpression ?: ""
            cardModel.referenceID = mPaymentCacheBean
                    ?.cardViewPageModel?.bankCardPageModel?.referenceID ?: ""
        }
        cardModel.authenticationUser = mPaymentCacheBean?.authenticationUser
        return cardModel
    }

    /**
     * Every field falls back to false or "" when its source is missing, but myAccountInfo is
     * reached through mPaymentCacheBean!!.
     */
    override fun getCardholderModel(): CardholderModel {
        val cardHolderModel = CardholderModel()
        cardHolderModel.isOverSea = mSelectCreditCard?.isOverSea ?: false
        cardHolderModel.myAccountName = mPaymentCacheBean!!.myAccountInfo?.name ?: ""
        cardHolderModel.isFirstDiscount = mPaymentCacheBean!!.discountCacheModel?.currentDiscountModel?.discountStatus?.contains("4")
                ?: false
        cardHolderModel.authenticationName = mPaymentCacheBean!!.authenticationUser?.authenticationName ?: ""
        return cardHolderModel
    }

    override fun getPayNoticeTitle(): String {
        return mPaymentCacheBean?.getStringFromTextList("31000101-Pay-Notice") ?: ""
    }

    /**
     * A null discount makes notice null, so isNullOrBlank is true and the result is false; a
     * notice is shown only for a new card.
     */
    override fun isShowPayNotice(): Boolean {
        return !discount?.notice.isNullOrBlank() && discount != null && mSelectCreditCard?.isNewCard == true
    }

    /**
     * A missing installment detail or insNum maps to -1; only a positive installment count returns
     * true.
     */
    override fun isShowInstallmentDesc(): Boolean {
        if (mSelectCreditCard?.cardInstallmentDetailModel != null) {
            val insNum = mSelectCreditCard?.cardInstallmentDetailModel?.insNum ?: -1
            if (insNum > 0) return true
        }
        return false
    }

    /**
     * Drops the installment detail from the selected card object, so isShowInstallmentDesc returns
     * false afterwards.
     */
    override fun removeInstallmentDesc() {
        mSelectCreditCard?.cardInstallmentDetailModel = null
    }

    /**
     * The new discount is used by the next getCardNameModel call and is also passed to the half
     * view to update what it already shows.
     */
    override fun updateHalfScreenDiscount(discount: PDiscountInformationModel?) {
        this.discount = discount
        clearHalfScreenDiscount(discount)
    }

    override fun isNewCard(): Boolean = mSelectCreditCard?.isNewCard ?: false
    private fun clearHalfScreenDiscount(discount: PDiscountInformationModel?) {
        mPayCardHalfView?.clearHalfScreenDiscount(discount)
    }

    override fun getPayHalfScreenView(): PayHalfScreenView? {
        return mPayCardHalfView?.getPayHalfScreenView()
    }

}
