/*
 * Runs the bank-card submit step of a payment. submit() first checks that the host, the cache and
 * the SMS presenter are present. It then copies the selected pay info and card, and stops if the
 * card must be switched or is over its amount limit. Next it verifies the card inputs and the SMS
 * step, and hands off to an exchange-rate handler whose callback resumes the intercepted pay
 * chain. setDatas should run before submit: until it does, inputs are assumed present and mPayData
 * stays null, so the final proceed does nothing.
 */
package ctrip.android.pay.submit

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.SecondaryPaymentExchangeRateHandler
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.business.bankcard.callback.IVerifyCardInfoCallback
import ctrip.android.pay.business.bankcard.presenter.ICardSmsVerifyPresenter
import ctrip.android.pay.business.bankcard.presenter.IPaySubmitPresenter
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

class CardSubmitPayPresenter(fragment: Fragment?,
                             cacheBean: PaymentCacheBean?,
                             cardSmsVerifyPresenter: ICardSmsVerifyPresenter?,
                             verifyCardInfoCallback: IVerifyCardInfoCallback?,
                             updateCardViewCallBack: IUpdateCardViewCallback?,
                             discount: PDiscountInformationModel? = null): PayCommonPresenter<Fragment?>(fragment),
        IPaySubmitPresenter {
    private var mPayInfoModel: PayInfoModel? = null
    /**
     * When false, sendPayService and sendPay skip card-info verification, the SMS step and hiding
     * the keyboard.
     */
    private var mIsHasInputItems = true
    private var mCacheBean: PaymentCacheBean? = null
    private var mCardSmsVerifyPresenter: ICardSmsVerifyPresenter? = null
    private var mVerifyCardInfoCallback: IVerifyCardInfoCallback? = null
    private var mUpdateCardViewCallBack: IUpdateCardViewCallback? = null
    private var mPayData: IPayInterceptor.Data? = null
    /**
     * Built lazily on the first sendPay and reused afterwards, so later submits keep the card,
     * cache and callbacks captured on that first call.
     */
    private var mExchangeRateHandler: SecondaryPaymentExchangeRateHandler? = null
    private var mDiscount: PDiscountInformationModel? = null

    fun setDatas(isHasInputItems: Boolean = true, data: IPayInterceptor.Data?){
     mIsHasInputItems = isHasInputItems
     mPayData = data
    }

    init {
        mCacheBean = cacheBean
        mCardSmsVerifyPresenter = cardSmsVerifyPresenter
        mVerifyCardInfoCallback = verifyCardInfoCallback
        mUpdateCardViewCallBack = updateCardViewCallBack
        mDiscount = discount
    }
    override fun submit() {
        // If any of these is null, the submit does nothing at all; these checks are what make the
        // !! uses further down hold.
        if (attached != null && mCacheBean != null && mCardSmsVerifyPresenter != null) {
            submitPay()
        }
    }

    private fun submitPay() {
        // The switch and limit checks read these cloned copies, not the cache's own selection
        // objects.
        mPayInfoModel = mCacheBean!!.selectPayInfo.clone()
        mPayInfoModel!!.selectCardModel = mCacheBean!!.cardViewPageModel.selectCreditCard.clone()
        if (checkCardSwitch()) {
            return
        }
        excuteSubmit()
    }

    private fun checkCardSwitch(): Boolean {
        // A card flagged for switching cannot be used: its switch text is shown as a toast and the
        // submission ends here.
        if (mPayInfoModel!!.selectCardModel.isCardSwitch) {
            CommonUtil.showToast(mPayInfoModel!!.selectCardModel.bankCardInfo.switchTxt)
            return true
        }
        return false
    }
    private fun excuteSubmit(){
        resetData(mCacheBean)
        if (verifyCardLimit()) {
            return
        }
        sendPayService()
    }
    private fun resetData(cacheBean: PaymentCacheBean?) {

        val serviceData = mCacheBean?.paymentRateInfoModel
        val isForgeinCard = serviceData?.currencySelect == 2

        // Only a currencySelect of 2 keeps the foreign-card fee; any other value, or a null rate
        // model, resets the fee to 0 before paying.
        if(!isForgeinCard){
            cacheBean!!.foreignCardFee.priceValue = 0L
        }

    }

    private fun verifyCardLimit(): Boolean {
        if (CardUtil.isCardAmountLimit(mPayInfoModel!!.selectCardModel, mCacheBean)) {
            // Uses the cached text "31000101-18" when it is non-empty and replaces {0} with the
            // currency symbol plus the card's maximum; for example, a limit of 5000 becomes the
            // symbol followed by 5000. Otherwise it falls back to the default limit string.
            val tipTxt = if (StringUtil.emptyOrNull(mCacheBean!!.getStringFromTextList("31000101-18")))
                PayResourcesUtil.getString(R.string.payV2_card_limit_default_info)
            else
                mCacheBean!!.getStringFromTextList("31000101-18")
                        .replace("{0}", PayResourcesUtil.getString(R.string.pay_rmb) + mPayInfoModel!!.selectCardModel.bankCardInfo.maxPayLimitAmount)
            AlertUtils.showErrorInfo(attached,
                    tipTxt,
                    PayResourcesUtil.getString(R.string.pay_change_pay_type),"DIALOG_CARD_AMOUNT_LIMITED") {
                    // The dialog button logs the change action and routes to pay-type selection,
                    // using a null-safe fallback of 0 for a missing order id.
                    PayLogUtil.logAction("c_pay_payway_change",
                            mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId?:0L,
                            mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                            mCacheBean!!.busType.toString())
                    // The front cashier routes through mPayData cast to PayFrontInvocation, and
                    // the ordinary cashier through its self-pay view holder; if the cast yields
                    // null, the tap only logs.
                    val isFrontCashier = mPayData?.paymentCacheBean?.isFrontCashier == true
                    if(isFrontCashier){
                        val payFrontInvocation = mPayData as? PayFrontInvocation
                        payFrontInvocation?.go2PayTypeSelectFragment()
                    }else{
                        val viewHolder = mPayData?.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder
                        viewHolder?.go2PayTypeSelectFragment()
                    }

            }

            //ubt
            PayUbtLogUtil.payLogTrace("o_pay_card_limit_amount",
                    String.format("%s", mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId),
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    mCacheBean!!.busType.toString(),
                    "",
                    "")
            // Returning true makes excuteSubmit stop before any verification or sending.
            return true
        }
        return false
    }

    private fun sendPayService() {
        if (!mIsHasInputItems) {
            sendPay()
            return
        }
        // Sending continues only when verifyCardInfos returns a non-null result; a null result or
        // a missing callback ends the submission silently.
        if (mVerifyCardInfoCallback?.verifyCardInfos(false,mIsHasInputItems) != null) {
            sendPay()
        }
    }

    private fun sendPay() {
        if (mIsHasInputItems) {
            // When smsHandle returns true, the SMS step takes over and payment is not sent on this
            // call.
            if (mCardSmsVerifyPresenter!!.smsHandle(mVerifyCardInfoCallback?.getSmsCodeViewHolder(), mCacheBean!!.cardViewPageModel.bankCardPageModel.referenceID)) {
                return
            }
        }
        if (mIsHasInputItems) {
            mCardSmsVerifyPresenter?.hideSoftInputFromWindow()
        }
        if (mExchangeRateHandler == null) {
            mExchangeRateHandler = SecondaryPaymentExchangeRateHandler(mCacheBean?.cardViewPageModel?.selectCreditCard, mCacheBean, attached, mUpdateCardViewCallBack,mDiscount)
            // Registered only once, together with the handler; after the exchange-rate step, this
            // callback runs mPayData.proceed().
            mExchangeRateHandler!!.setPayCallback(pay())
        }
        mExchangeRateHandler?.handleExchangeRate()
    }

    /**
     * Wraps proceed in a dialog event; if mPayData is null when the event fires, nothing happens.
     */
    private fun pay(): CtripDialogHandleEvent? {
        return CtripDialogHandleEvent {
            mPayData?.proceed()
        }
    }

}
