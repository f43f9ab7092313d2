/*
 * Validates the bank-card form before payment. verifyCardInfos first marks the card as new or
 * saved and reads the page data from the credit-card view. It then adds name and ID-number
 * verification rules and hands the data to BusinessCardUtil.verifyCardInputItems. A non-null
 * result is written back into the cache bean's card page model, including the saved-card flag and
 * bill address. getSmsCodeViewHolder exposes the SMS field only when the form asks for a phone
 * verify code.
 */
package ctrip.android.pay.bankcard.presenter

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.callback.IPayVerifyCardInfoCallbck
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.SmsCodeViewHolder
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.BillAddressViewModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil

class VerifyCardInfoPresenter(fragmentActivity: FragmentActivity?, cacheBean: PaymentCacheBean?, payVerifyCardInfoCallbck: IPayVerifyCardInfoCallbck?) : PayCommonPresenter<FragmentActivity?>(fragmentActivity), IVerifyCardInfoCallback {

    private var mCacheBean: PaymentCacheBean? = null
    private var mPayVerifyCardInfoCallback: IPayVerifyCardInfoCallbck? = null
    /**
     * Overwritten by every verifyCardInfos call and passed on to the validator.
     */
    private var mIsHasInputItems = true

    init {
        mCacheBean = cacheBean
        mPayVerifyCardInfoCallback = payVerifyCardInfoCallbck
    }

    override fun verifyCardInfos(isFromSms: Boolean, isHasInputItems: Boolean): BankCardPageModel? {

        mIsHasInputItems = isHasInputItems

        // Returns null, with no validation, when there is no cache bean or cardViewPageModel, or
        // when the view saves no data.
        val cardModel: BankCardPageModel? = setViewData() ?: return null

        // The name-verify text is added only when payee is 2, payment is restricted and the card
        // is new.
        if (mCacheBean?.payee == 2 && mCacheBean != null && mCacheBean!!.isPayRestrict
                && cardModel?.cardInfoModel?.isNewCard == true) {
            cardModel?.cardNameVerify = mCacheBean?.getStringFromTextList("31000101-Input-Name-Verify")
        }
        cardModel?.idCardNoVerifyList = OrdinaryPayUtil.parseIdCardNoVerify(mCacheBean)

        // attached!! requires the activity; a null result means validation did not pass and
        // nothing is written back.
        val bankCardPageModel = BusinessCardUtil.verifyCardInputItems(
                attached!!.supportFragmentManager, isFromSms,
                mPayVerifyCardInfoCallback?.getPayCreditCardView(), cardModel, mCacheBean, mIsHasInputItems)

        // 将数据更新到CardViewPageModel
        if (null != bankCardPageModel) {
            // Fields are copied into the existing model rather than replacing it; if that model is
            // null the copy is skipped.
            mCacheBean!!.cardViewPageModel.bankCardPageModel?.let {
                it.cardInfoModel = bankCardPageModel.cardInfoModel
                it.expireDate = bankCardPageModel.expireDate
                it.cvv = bankCardPageModel.cvv
                it.cardHolder = bankCardPageModel.cardHolder
                it.phoneNO = bankCardPageModel.phoneNO
                it.idCardChildModel = bankCardPageModel.idCardChildModel
                it.verifyCode = bankCardPageModel.verifyCode
                it.isCardHolderUpdated = bankCardPageModel.isCardHolderUpdated
                it.isIdNoUpdated = bankCardPageModel.isIdNoUpdated
                it.isSavedCard = bankCardPageModel.isSavedCard
                it.billAddress = bankCardPageModel.billAddress
                it.cardBankCountry = bankCardPageModel.cardBankCountry
                it.cardBank = bankCardPageModel.cardBank
                it.cardNameVerify = bankCardPageModel.cardNameVerify
            }
            // Set after the copy, so the callback's save-card choice overrides the value read from
            // the view.
            mCacheBean!!.cardViewPageModel.bankCardPageModel.isSavedCard = mPayVerifyCardInfoCallback!!.isSaveUseCard()

            val isNeedToVerifyBillAddress =
                    mPayVerifyCardInfoCallback?.getPayCreditCardView()?.getCardInputItemModel()?.isNeedBillAddress == true
            // The bill address is kept only when the input model needs it; otherwise it is reset
            // to an empty model so an old address is not carried forward.
            if (isNeedToVerifyBillAddress) {
                mCacheBean!!.cardViewPageModel?.billAddress = bankCardPageModel.billAddress
            } else {
                mCacheBean!!.cardViewPageModel?.billAddress = BillAddressViewModel()
            }
        }

        return bankCardPageModel
    }

    override fun getSmsCodeViewHolder(): SmsCodeViewHolder? {

        val payCreditCardView = mPayVerifyCardInfoCallback?.getPayCreditCardView()
        val cardInputItemModel = payCreditCardView?.getCardInputItemModel()
        var smsCodeViewHolder: SmsCodeViewHolder? = null
        // Returns null unless the view and its input model exist and a phone verify code is
        // required.
        if (payCreditCardView == null || cardInputItemModel == null ||
                !cardInputItemModel.isNeedPhoneVerifyCode) {
            return smsCodeViewHolder
        }
        return payCreditCardView.getSmsCodeViewHolder();
    }

    private fun setViewData(): BankCardPageModel? {
        if (mCacheBean != null) {
            // New versus saved is decided from the callback's operateEnum via CardUtil.isNewCard.
            val isNew: Boolean = CardUtil.isNewCard(mPayVerifyCardInfoCallback?.getOperateEnum())
            if (isNew) {
                return prepareSetViewData(true)
            } else {
                return prepareSetViewData(false)
            }
        }
        return null
    }

    private fun prepareSetViewData(isNew: Boolean): BankCardPageModel? {
        // Both isNewCard flags are set before the page data is saved, so the page model and the
        // selected card agree.
        mCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.isNewCard = isNew
        mCacheBean?.selectPayInfo?.selectCardModel?.isNewCard = isNew
        // get page data
        return if (mCacheBean?.cardViewPageModel != null) {
            mPayVerifyCardInfoCallback?.getPayCreditCardView()?.savePageData()
        } else {
            null
        }
    }
}
