/*
 * A presenter for the half-screen fast-pay form that re-verifies an already bound card. Every
 * model it builds is taken from mSelectCreditCard.bindCardInformationModel. initDatas must run
 * first: it creates the SMS-code presenter and connects it, with the verify callback, to the
 * view's SMS holder. The getter methods then build the card name, card info, input-item and
 * cardholder models, and getPayCreditCardModel combines them into one model with the UPDATE
 * operation. Bit flags on the bound card decide which input fields the form asks for.
 */
package ctrip.android.pay.fastpay.bankcard.presenter

import android.content.Context
import android.text.TextUtils
import android.view.View

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.ivew.IPayCreditCardView
import ctrip.android.pay.business.bankcard.presenter.AbstractPayCardInitPresenter
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.view.PayDecorViewDrawable
import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.CardInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.CardInputItemModel
import ctrip.android.pay.business.bankcard.viewmodel.CardNameModel
import ctrip.android.pay.business.bankcard.viewmodel.CardholderModel
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.business.utils.CardInforUtil
import ctrip.android.pay.business.utils.IDCardUtil
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.bankcard.callback.IClearSmsCodeCallback
import ctrip.android.pay.fastpay.bankcard.viewmodel.BindCardInfoModel
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayOperateUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum

import java.util.ArrayList

/**
 * 大半屏快捷支付银行卡信息 Presenter
 */
class FastPayCardHalfPresenter(context: Context?, private val cacheBean: FastPayCacheBean?) :
    AbstractPayCardInitPresenter<BindCardInfoModel?>(context!!, cacheBean) {
    /**
     * Null until initDatas runs, so a clearSmsCode call made earlier does nothing.
     */
    private var mFastPaySmsCodePresenter: FastPaySmsCodePresenter? = null

    /**
     * Needs mPayCreditCardView and mSelectCreditCard to be non-null, since both are
     * force-unwrapped here.
     */
    override fun initDatas() {
        mFastPaySmsCodePresenter = FastPaySmsCodePresenter(
            mPayCreditCardView!!.smsCodeViewHolder?.smsCodeViewRole,
            CardInforUtil.getPayOrderModel(cacheBean as PayBaseCacheBean?),
            mSelectCreditCard
        )
        mPayCreditCardView!!.smsCodeViewHolder?.setDatas(
            getVerifyCardInfoCallbcak(),
            mFastPaySmsCodePresenter
        )
        if (mPayCreditCardView!!.mCvvViewHolder != null) {
            mPayCreditCardView!!.mCvvViewHolder!!.setDatas(
                mSelectCreditCard!!.bindCardInformationModel.bankcode
            )
        }
        if (mPayCreditCardView!!.mIdTypeViewHolder != null) {
            // Gives the ID-type holder the half-screen content height, or null when there is no
            // half view.
            mPayCreditCardView!!.mIdTypeViewHolder!!.setCurrentHeight(if (mPayCardHalfView != null) mPayCardHalfView!!.getContentHeight() else null)
        }
    }

    fun clearSmsCodeCallback(): IClearSmsCodeCallback {
        return object : IClearSmsCodeCallback {
            /**
             * Passes the flag on to the SMS presenter, which is how outside code clears the
             * entered code through this presenter.
             */
            override fun clearSmsCode(isClearReferenceCode: Boolean) {
                if (null != mFastPaySmsCodePresenter) {
                    mFastPaySmsCodePresenter!!.clearSmsCodeCallback(isClearReferenceCode)
                }
            }
        }
    }

    override fun getVerifyCardInfoCallbcak(): IVerifyCardInfoCallback {
        return object : IVerifyCardInfoCallback {
            override fun verifyCardInfos(isFromSms: Boolean, isHasInputItems: Boolean): BankCardPageModel? {
                // The attached object is cast to CtripBaseActivity for its fragment manager, so it
                // must be one or the cast throws. The current page data is saved first and passed
                // in with the view.
                return BusinessCardUtil.verifyCardInputItems(
                    (attached!! as CtripBaseActivity).supportFragmentManager,
                    isFromSms,
                    mPayCreditCardView as IPayCreditCardView?,
                    if (mPayCreditCardView != null) mPayCreditCardView!!.savePageData() else null,
                    cacheBean
                )
            }

            override fun getSmsCodeViewHolder(): SmsCodeViewHolder? {
                // Returns the SMS holder only when the input model asks for a phone verify code,
                // and null otherwise.
                return if (mPayCreditCardView!!.cardInputItemModel != null && mPayCreditCardView!!.cardInputItemModel!!.isNeedPhoneVerifyCode) mPayCreditCardView!!.smsCodeViewHolder else null
            }
        }
    }

    /**
     * Does nothing; updates are not handled by this presenter.
     */
    override fun onUpdate(payCardOperateEnum: PayCardOperateEnum?, verifyCode: Int) {}

    override val mLogTraceViewModel: LogTraceViewModel?
        get() = LogTraceUtil.getLogTraceViewModel(cacheBean as PayBaseCacheBean?)

    override fun getBottomText(): String? {
        return PayResourcesUtil.getString(R.string.confirm)
    }

    /**
     * The loading text is the same confirm string as the button text.
     */
    override fun getBottomViewLoadingText(): String? {
        return PayResourcesUtil.getString(R.string.confirm)
    }

    override fun isShowAgreement(): Boolean {
        return false
    }

    override fun isSaveUseCard(): Boolean {
        return false
    }

    override fun isShowSaveUseCardView(): Boolean {
        return true
    }

    override fun getAgreementView(isDefaultSaveSelected: Boolean?): View? {
        return null
    }

    override fun getBtnStyle(): Int {
        return 0
    }

    override fun onBottomClickListener(v: View?) {
        // The bottom click only logs this action here and does nothing else.
        PayLogUtil.payLogAction(
            "c_pay_quickpay_payway_confirm",
            mLogTraceViewModel
        )
    }

    override fun getCardNameModel(): CardNameModel? {
        val model = CardNameModel()
        // Display text comes from FastPayOperateUtil; the discount may be null when cacheBean is
        // null.
        model.cardName = FastPayOperateUtil.getCardText(mSelectCreditCard!!.bindCardInformationModel)
        model.bankCardNO = mSelectCreditCard!!.bindCardInformationModel.cardNumber
        model.discount = cacheBean?.displayDiscountModel
        return model
    }

    override fun getPayCreditCardModel(): PayCreditCardModel? {
        val model = PayCreditCardModel()
        // Each sub-model getter is force-unwrapped, so an override that returns null makes this
        // throw. getCardInfoModel also builds its own card name model.
        model.cardInfoModel = getCardInfoModel()!!
        model.cardInputItemModel = getCardInputItemModel()!!
        model.cardholderModel = getCardholderModel()!!
        model.idCardTypeList = mSelectCreditCard!!.bindCardInformationModel.iDCardTypeList
        model.operateEnum = PayCardOperateEnum.UPDATE
        model.phoneNO = mSelectCreditCard!!.bindCardInformationModel.mobilephone
        return model
    }

    override fun getCardInfoModel(): CardInfoModel? {
        val model = CardInfoModel()
        model.cardNameModel = getCardNameModel()!!
        model.bankcode = mSelectCreditCard!!.bindCardInformationModel.bankcode
        model.phoneRegularExpression = phoneRegularExpression
        return model
    }

    private val phoneRegularExpression: String
        private get() {
            // When the text list has no entry for this key (empty or null), the rule falls back to
            // exactly 11 digits.
            val regularExpression = cacheBean!!.getStringFromTextList("31000101-33")
            return if (!TextUtils.isEmpty(regularExpression)) regularExpression else "\\d{11}"
        }

    override fun getCardholderModel(): CardholderModel? {
        val model = CardholderModel()
        model.isOverSea = isOverSea
        return model
    }

    private val isOverSea: Boolean
        /**
         * Reads bit 0x400 of cardBitmap, so 0x401 gives true and 0x001 gives false.
         */
        private get() = mSelectCreditCard!!.bindCardInformationModel.cardBitmap and 0x400 != 0

    override fun getCardInputItemModel(): CardInputItemModel? {
        val model = CardInputItemModel()
        // Each field reads one bit of cardPolicySubBitMap, from 0x1 up to 0x80. For example, 0x21
        // sets 0x20 and 0x1, so only the CVV and the phone verify code are required and every
        // other field stays false.
        model.isNeedCvv = mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x1 != 0
        model.isNeedName = mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x2 != 0
        model.isNeedIdType =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x4 != 0
        model.isNeedIdCardNumber =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x8 != 0
        model.isNeedMobilePhone =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x10 != 0
        model.isNeedPhoneVerifyCode =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x20 != 0
        model.isNeedExpireDate =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x40 != 0
        model.isNeedBankCardNO =
            mSelectCreditCard!!.bindCardInformationModel.cardPolicySubBitMap and 0x80 != 0
        return model
    }

    override fun getIDCardChildModels(): ArrayList<IDCardChildModel>? {
        // Builds the ID-type choices from the card's own ID list and passes an empty string as the
        // second argument.
        return IDCardUtil.getIdCardChildModels(
            mSelectCreditCard!!.bindCardInformationModel.iDCardTypeList,
            ""
        )
    }

    override fun getPayCreditCardView(): PayCreditCardView? {
        return mPayCreditCardView
    }

    override fun getOperateEnum(): PayCardOperateEnum? {
        // Matches the operateEnum set in getPayCreditCardModel, so both report this form as an
        // update.
        return PayCardOperateEnum.UPDATE
    }

    override fun getButtomSelectStatus(): Boolean {
        return true
    }

    override fun updateDecorViewBackground(isReset: Boolean, decorView: View?, halfScreenHeight: Int) {
        // When not resetting, the decor view gets a drawable sized by halfScreenHeight. When
        // resetting, it gets the plain pay_color_b3000000 color. A null view is left as it is.
        if (!isReset) {
            if (decorView != null) {
                decorView.background = PayDecorViewDrawable(decorView, halfScreenHeight)
            }
        } else {
            if (decorView != null) {
                decorView.setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_b3000000))
            }
        }
    }

    override val mCardNoRefID: Long
        get() = if (mSelectCreditCard != null && mSelectCreditCard!!.bindCardInformationModel != null) {
            mSelectCreditCard!!.bindCardInformationModel.cardNoRefID
        } else 0L
}
