/*
 * Runs a bank-card payment submit by checking the selected card, then handing the payment to an
 * exchange-rate handler whose callback resumes the interceptor chain. The selected pay info and
 * card are cloned from the shared payment cache, and the submit stops if the card is switched off
 * or over its limit. Card-info and SMS checks run next, unless there are no input items. setDatas
 * should be called before submit; otherwise the input-item flag stays true and, with no
 * interceptor data, the proceed callback does nothing.
 */
package ctrip.android.payv2.submit

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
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
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.business.SecondaryPaymentExchangeRateHandler
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

/**
 * 银行卡业务Presenter
 */
class CardSubmitPayPresenter(
    fragment: Fragment,
    cacheBean: PaymentCacheBean?,
    cardSmsVerifyPresenter: ICardSmsVerifyPresenter?,
    verifyCardInfoCallback: IVerifyCardInfoCallback?,
    updateCardViewCallBack: IUpdateCardViewCallback?,
    private var mDiscount: PDiscountInformationModel? = null
) : PayCommonPresenter<Fragment>(fragment), IPaySubmitPresenter {

    private var mCacheBean: PaymentCacheBean? = cacheBean

    private var mPayData: IPayInterceptor.Data? = null
    private var mPayInfoModel: PayInfoModel? = null
    private var mCardSmsVerifyPresenter: ICardSmsVerifyPresenter? = cardSmsVerifyPresenter
    private var mVerifyCardInfoCallback: IVerifyCardInfoCallback? = verifyCardInfoCallback
    private var mUpdateCardViewCallBack: IUpdateCardViewCallback? = updateCardViewCallBack
    /**
     * When false, card-info verification, SMS handling and hiding the soft keyboard are all
     * skipped.
     */
    private var mIsHasInputItems = true
    /**
     * Created on the first sendPay and reused afterwards, so its pay callback is bound only once.
     */
    private var mExchangeRateHandler: SecondaryPaymentExchangeRateHandler? = null//货币汇率的

    fun setDatas(isHasInputItems: Boolean = true, data: IPayInterceptor.Data?) {
        this.mIsHasInputItems = isHasInputItems
        this.mPayData = data
    }

    override fun submit() {
        // Submit does nothing if the fragment is detached or the cache or SMS presenter is
        // missing; later steps assert these non-null.
        if (attached != null && mCacheBean != null && mCardSmsVerifyPresenter != null) {
            submitPay()
        }
    }

    private fun submitPay() {
        // Later checks read the card from this pay-info clone, which holds a clone of the cache's
        // selected credit card.
        mPayInfoModel = mCacheBean!!.selectPayInfo.clone()
        mPayInfoModel!!.selectCardModel = mCacheBean!!.cardViewPageModel.selectCreditCard.clone()
        // A switched-off card shows its switch text as a toast and ends the submit.
        if (checkCardSwitch()) return
        excuteSubmit()
    }

    /**
     * 校验信用卡开关
     */
    private fun checkCardSwitch(): Boolean {
        if (mPayInfoModel!!.selectCardModel.isCardSwitch) {
            CommonUtil.showToast(mPayInfoModel!!.selectCardModel.bankCardInfo.switchTxt)
            return true
        }
        return false
    }

    private fun excuteSubmit(){
        resetData(mCacheBean)
        if (verifyCardLimit()) return
        sendPayService()
    }

    /**
     * 每次提交数据清理
     */
    private fun resetData(cacheBean: PaymentCacheBean?) {
        // Only currencySelect 2 keeps the foreign card fee; any other value, including a missing
        // cache or rate info, resets it to 0.
        var flag: Boolean = mCacheBean?.paymentRateInfoModel?.currencySelect == 2
        if (!flag) cacheBean!!.foreignCardFee.priceValue = 0
    }

    /**
     * 信用卡限额校验
     */

    private fun verifyCardLimit(): Boolean {
        // Over the limit, text 31000101-18 has {0} replaced by the pay_rmb string plus
        // maxPayLimitAmount, so a limit of 5000 appends 5000 to that string; if the text is empty
        // or null, a default message is shown instead.
        if (CardUtil.isCardAmountLimit(
                mPayInfoModel!!.selectCardModel,
                mCacheBean
            )
        ) {
            AlertUtils.showErrorInfo(
                attached,
                if (StringUtil.emptyOrNull(mCacheBean!!.getStringFromTextList("31000101-18"))) PayResourcesUtil.getString(
                    R.string.payV2_card_limit_default_info
                )
                else mCacheBean!!.getStringFromTextList("31000101-18").replace(
                    "{0}", PayResourcesUtil.getString(R.string.pay_rmb) + mPayInfoModel!!.selectCardModel.bankCardInfo.maxPayLimitAmount
                )
                , PayResourcesUtil.getString(R.string.pay_change_pay_type)
                , "DIALOG_CARD_AMOUNT_LIMITED"
            ) {
                // The dialog button logs the pay-way change and opens the pay type selection page,
                // but only when the holder is a SelfPayTypeViewHolder.
                PayLogUtil.logAction(
                    "c_pay_payway_change",
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0,
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    mCacheBean!!.busType.toString() + ""
                )
                // 跳转到支付方式选择页
                (mPayData?.getOrdinaryPayViewHolders()
                    ?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
            }
            // This trace is logged whenever the limit dialog is shown, before any button is
            // pressed.
            PayUbtLogUtil.payLogTrace(
                "o_pay_card_limit_amount",
                mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(),
                mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                mCacheBean!!.busType.toString() + "",
                "",
                ""
            )
            return true
        }
        return false
    }

    private fun sendPayService() {
        // Without input items, payment goes straight on; otherwise verifyCardInfos must return
        // non-null, and a null result or a missing callback stops the submit.
        if (!this.mIsHasInputItems) {
            this.sendPay()
        } else if (this.mVerifyCardInfoCallback?.verifyCardInfos(false, this.mIsHasInputItems) != null) {
            this.sendPay()
        }
    }

    private fun sendPay() {
        // When smsHandle returns true, the SMS step takes over and the payment is not sent here.
        if (this.mIsHasInputItems && this.mCardSmsVerifyPresenter!!.smsHandle(
                this.mVerifyCardInfoCallback?.smsCodeViewHolder,
                this.mCacheBean!!.cardViewPageModel.bankCardPageModel.referenceID
            )
        ) {
            return
        }
        if (this.mIsHasInputItems) {
            this.mCardSmsVerifyPresenter?.hideSoftInputFromWindow()
        }
        if (this.mExchangeRateHandler == null) {
            this.mExchangeRateHandler =
                SecondaryPaymentExchangeRateHandler(
                    mCacheBean?.cardViewPageModel?.selectCreditCard,
                    mCacheBean,
                    attached,
                    mUpdateCardViewCallBack,
                    mDiscount
                )
            // The handler gets a callback that resumes the interceptor chain only when it fires.
            this.mExchangeRateHandler!!.setPayCallback(this.pay())
        }

        // Runs on every submit, including the first one that creates the handler.
        this.mExchangeRateHandler?.handleExchangeRate()
    }

    private fun pay(): CtripDialogHandleEvent {
        // mPayData is read when the callback fires, so the data from the most recent setDatas is
        // used.
        return CtripDialogHandleEvent(fun() {
            mPayData?.proceed()
        })
    }
}
