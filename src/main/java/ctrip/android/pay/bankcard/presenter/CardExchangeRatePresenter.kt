/*
 * Queries the card's DCC exchange rate and, depending on the reply and the fee, shows a
 * currency-select half-screen fragment, a currency-select dialog or a fee confirmation alert.
 * sendQueryRateInfo is the entry point: a reply with head code 100000 goes to callSucceed, and
 * anything else goes to callFailed. The user's choice is written into the shared PaymentCacheBean
 * (currencySelect, foreignCardFee). Then either mPayCallbcak runs, or, for currency value 2,
 * secondRouteRequest re-checks the card and either restores the earlier card state or asks for
 * re-entry. mIsCancelExecuted is shared between the dialog button handlers and the dialog's
 * closing callback.
 */
package ctrip.android.pay.bankcard.presenter

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.http.model.QueryDccExchangeRateResponse
import ctrip.android.pay.http.service.PayQueryDCCExchangeHttp
import ctrip.android.pay.presenter.SecondRoutePresenter
import ctrip.android.pay.presenter.UsedCardSecondRoutePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayCurrencySelectDialog
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.fragment.PayCurrencySelectFragment
import ctrip.android.pay.view.listener.IPayDccEdcSubmitCallback
import ctrip.android.pay.view.utils.getTopHalfScreenFragment
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.isHalfHomeShowing
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.CardBinData
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.util.ListUtil
import ctrip.foundation.FoundationContextHolder

/**
 * 发送查询汇率请求
 */
class CardExchangeRatePresenter(fragment: Fragment?, cacheBean: PaymentCacheBean?,
                                payCallbcak: CtripDialogHandleEvent,
                                cancelCallBack: CtripDialogHandleEvent,
                                updateCardViewCallBack: IUpdateCardViewCallback?) :
        PayCommonPresenter<Fragment?>(fragment) {
    /**
     * Set by the dialog button handlers and cleared whenever showPayCurrencySelectDialog opens a
     * dialog. The closing callback there reads it so that mCancelCallbcak is not run again after a
     * button has already finished the flow.
     */
    private var mIsCancelExecuted = false
    /**
     * Tag that callFailed passes when it shows the fee notice dialog.
     */
    val TAG_CUSTOM_VIEW_FOREIGN_CARD_FEE_NOTICE = "foreign_card_fee_notice"
    /**
     * Tag of the fragment that is removed when a currency-select dialog button is pressed.
     */
    private val TAG_CUSTOM_VIEW_CURRENCY_SELECT_NOTICE = "currency_select_notice"
    private var mCacheBean: PaymentCacheBean? = cacheBean
    private var mPayCallbcak: CtripDialogHandleEvent? = payCallbcak
    private var mCancelCallbcak: CtripDialogHandleEvent? = cancelCallBack
    private var mFragment: Fragment? = fragment
    private var mUpdateCardViewCallBack: IUpdateCardViewCallback? = updateCardViewCallBack

    fun sendQueryRateInfo(fee: Int, stillNeedPay: Long) {
        // Nothing is sent, and no callback fires, unless a pay callback exists and the presenter
        // is attached.
        if (null != mPayCallbcak && isAttached) {
            val loadListener = getTopHalfScreenFragment(mFragment?.fragmentManager
                    ?: this.attached?.fragmentManager)
            if (loadListener is LoadingProgressListener) {
                val loadingProgressListener = loadListener as LoadingProgressListener
            }

            PayQueryDCCExchangeHttp.sendRequest(mCacheBean,
                    object : PayHttpCallback<QueryDccExchangeRateResponse> {
                        override fun onSucceed(response: QueryDccExchangeRateResponse?) {
                            // Only head code 100000 counts as success. A null response or head
                            // also fails this comparison and goes to callFailed.
                            if (response?.head?.code == 100000) {
                                callSucceed(response, fee)
                            } else {
                                callFailed(fee, stillNeedPay)
                            }
                        }

                        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                            callFailed(fee, stillNeedPay)
                        }
                    })
        }
    }

    private fun callSucceed(convertResponse: QueryDccExchangeRateResponse?, fee: Int) {
        // Null settings become an empty list, so payDisplaySettingsList is non-null after success.
        // dccInfos is stored as it is and may be null. getPayCurrencySelectDialog later reads both
        // lists.
        mCacheBean!!.paymentRateInfoModel.payDisplaySettingsList = ArrayList(convertResponse?.payDisplaySettings ?: emptyList())
        mCacheBean!!.paymentRateInfoModel.payTransInformationList = convertResponse?.dccInfos

        // True when no half-screen home fragment is showing. The value is passed to the new
        // fragment.
        val isFullHomeFragment = !isHalfHomeShowing(mFragment?.fragmentManager)
        val fragment = PayCurrencySelectFragment.newInstance(mCacheBean!!,
                fee, mCacheBean!!.cardViewPageModel.selectCreditCard, object : IPayDccEdcSubmitCallback {
            //选择了结算币种
            override fun subimt(selectCurrency: Int) {
                mCacheBean!!.paymentRateInfoModel.currencySelect = selectCurrency
                PayLogTraceUtil.logTrace("o_pay_card_foreign_fee_add", Pair.create("foreignCardFee", "" + mCacheBean!!.foreignCardFee.priceValue))
                // A fee of zero or less leaves the stored fee unchanged.
                if (fee > 0) {
                    mCacheBean!!.foreignCardFee.priceValue = fee.toLong()
                }

                // Value 2 sends the card through secondRouteRequest, and any other value continues
                // payment at once.
                if (selectCurrency == 2) {
                    secondRouteRequest()
                } else {
                    mPayCallbcak?.callBack()
                }
            }

            override fun cancel() {
                logAction("c_pay_foreign_dcccancel")
            }
        }, isFullHomeFragment)

        // When the presenter is not attached or has no fragment manager, the fragment is never
        // shown and no callback fires.
        attached?.fragmentManager?.let { go2HalfFragment(it, fragment, mCacheBean as CacheBean?) }
    }

    private fun callFailed(fee: Int, stillNeedPay: Long) {
        // Drops the "3" attach attribute on failure. The contains check makes this a no-op when
        // the entry is absent.
        if (mCacheBean!!.cardViewPageModel.selectCreditCard.bankCardInfo.attachAttributes.contains("3")) {
            mCacheBean!!.cardViewPageModel.selectCreditCard.bankCardInfo.attachAttributes.remove("3")
        }
        //有手续费
        if (fee > 0) {
            // The half-screen home is hidden first, then the fee confirmation (isSelectCurrency
            // false) is shown over it.
            hideHalfHomeFragment(mFragment?.fragmentManager)
            showPayCurrencySelectDialog(fee, false, TAG_CUSTOM_VIEW_FOREIGN_CARD_FEE_NOTICE, stillNeedPay)
        } else {
            mPayCallbcak?.callBack()
        }
    }

    /**
     * Re-runs card routing through SecondRoutePresenter after currency 2 is chosen, then decides
     * from the card policies whether the earlier card data can be kept.
     */
    private fun secondRouteRequest() {
        val secondRoutePresenter = attached?.fragmentManager?.let { SecondRoutePresenter(it) }
        // The policy bitmaps and the card objects are captured before the request, so onSucceed
        // can compare them with the state after routing.
        val lastPolicy = PayUtil.getCardPolicyBitmap(mCacheBean!!.cardViewPageModel.selectCreditCard,
                mCacheBean!!.cardViewPageModel.selectCreditCard.operateEnum)
        val lastBillAddressPolicy = PayUtil.getBillAddressBitmap(mCacheBean!!.cardViewPageModel.selectCreditCard,
                mCacheBean!!.cardViewPageModel.selectCreditCard.operateEnum)
        val lastSelectCardModel = mCacheBean?.selectPayInfo?.selectCardModel?.clone()
        val lastSelectCreditCard = mCacheBean?.cardViewPageModel?.selectCreditCard?.clone()
        val isUsedCard = (mCacheBean!!.cardViewPageModel.bankCardPageModel?.cardInfoModel?.isNewCard != true)

        secondRoutePresenter?.setIsUsedCard(isUsedCard)?.setIsSecondRoute(true)?.setCallback(object : SecondRoutePresenter.SecondRouteResult {
            override fun onSucceed() {
                val mCardPolicy = PayUtil.getCardPolicyBitmap(mCacheBean!!.cardViewPageModel.selectCreditCard,
                        mCacheBean!!.cardViewPageModel.selectCreditCard.operateEnum)
                val mBillAddressPolicy = PayUtil.getBillAddressBitmap(mCacheBean!!.cardViewPageModel.selectCreditCard,
                        mCacheBean!!.cardViewPageModel.selectCreditCard.operateEnum)
                // If both bitmaps are unchanged, the saved card models are put back and payment
                // continues. If either bitmap differs, the user is told to re-enter the card and
                // the view is refreshed.
                if ((lastPolicy == mCardPolicy) && (mBillAddressPolicy == lastBillAddressPolicy)) {
                    //策略未变化时恢复之前选择的卡信息
                    if(lastSelectCardModel != null){
                        mCacheBean?.selectPayInfo?.selectCardModel = lastSelectCardModel.clone()
                    }
                    if(lastSelectCreditCard != null){
                        mCacheBean?.cardViewPageModel?.selectCreditCard = lastSelectCreditCard.clone()
                    }
                    mPayCallbcak?.callBack()
                } else {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_need_reinput))
                    // Pops one back-stack entry, and only when the currency select fragment is
                    // found by its tag. The card is then marked isHasRequestEDC and the card view
                    // is asked to redraw.
                    val fragment_currencySelect = attached!!.fragmentManager?.findFragmentByTag(HalfFragmentTag.payCurrencySelectFragment_TAG)

                    if (fragment_currencySelect != null) {
                        //手动根据tag｛payCurrencySelectFragment_TAG｝弹栈
                        attached!!.fragmentManager?.popBackStack()
                    }
                    mCacheBean?.cardViewPageModel?.selectCreditCard?.let {
                        it.isHasRequestEDC = true
                    }
                    mUpdateCardViewCallBack?.updateView()
                }
            }

            override fun onFailed() {
                CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_submit_failed))
                // On a routing failure, all half-screen fragments are removed after the toast.
                removeHalfScreenAllFragment(attached!!.fragmentManager)
            }

        })?.setCacheBean(mCacheBean!!)

        // The ID card type is added only when needCardType says the card needs it and
        // idCardChildModel exists.
        val data = CardBinData(mCacheBean?.cardViewPageModel?.selectCreditCard?.cardNum)
        if (PayUtil.needCardType(mCacheBean?.cardViewPageModel?.selectCreditCard,
                        mCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum)) {
            val model = mCacheBean?.cardViewPageModel?.bankCardPageModel?.idCardChildModel
            model?.let {
                data.iDCardType = it.iDCardType.toString()
            }
        }

        // New cards get setIsSecondRoute(false), which is called after the earlier
        // setIsSecondRoute(true). Used cards keep true and get the second route model, which must
        // be non-null because of the !!.
        if (mCacheBean!!.cardViewPageModel.bankCardPageModel?.cardInfoModel?.isNewCard == true) {
            secondRoutePresenter
                    ?.setCardBinData(data)
                    ?.setIsSecondRoute(false)
                    ?.setCreditCardViewItemModel(mCacheBean!!.cardViewPageModel.selectCreditCard)

        } else {
            secondRoutePresenter
                    ?.setCardBinData(data)?.setCardSecondRouteModel(UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean)!!)
                    ?.setIsPoint(false)
                    ?.setCreditCardViewItemModel(mCacheBean!!.cardViewPageModel.selectCreditCard)
        }
        // The request is issued only after every setter has run. With no fragment manager the
        // presenter is null and nothing is requested.
        secondRoutePresenter?.request()
    }
    //展示币种选择对话框
    fun showPayCurrencySelectDialog(fee: Int, isSelectCurrency: Boolean, tag: String, stillNeedPay: Long) {
        // Cleared before showing, so a flag left by an earlier dialog cannot suppress this
        // dialog's cancel path.
        mIsCancelExecuted = false
        PayUiUtil.showCustomDialog(attached, null,
                getPayCurrencySelectDialog(fee, isSelectCurrency, stillNeedPay) as View?, tag, true,
                false, null, { logAction("c_pay_foreign_cancel") }, {
            // Every button handler sets the flag before finishing, so closing the dialog after a
            // button press neither logs nor cancels a second time.
            if (mIsCancelExecuted) return@showCustomDialog
            logAction("c_pay_foreign_cancel")
            mCancelCallbcak?.callBack()
        })
    }

    fun getPayCurrencySelectDialog(fee: Int, isSelectCurrency: Boolean, stillNeedPay: Long): PayCurrencySelectDialog? {
        // When not attached, null is returned and no dialog or alert is shown.
        if (!isAttached) return null
        val fee = fee
        val useDcc = isSelectCurrency
        val context: Context? = attached!!.activity
        val dialog = PayCurrencySelectDialog(context)

        // With isSelectCurrency true, a dialog view is built for the caller to host. Otherwise an
        // alert is shown right here and null is returned.
        if (useDcc) {
            dialog.setCurrencySelectVisible(true, View.OnClickListener {
                mIsCancelExecuted = true
                CtripFragmentExchangeController.removeFragment(attached!!.fragmentManager, TAG_CUSTOM_VIEW_CURRENCY_SELECT_NOTICE)
                // The selection is read from the dialog at click time, not when the dialog is
                // built.
                mCacheBean!!.paymentRateInfoModel.currencySelect = dialog.selectCurrency
                PayLogTraceUtil.logTrace("o_pay_card_foreign_fee_add", Pair.create("foreignCardFee", "" + mCacheBean!!.foreignCardFee.priceValue))
                if (fee > 0) {
                    mCacheBean!!.foreignCardFee.priceValue = fee.toLong()
                }
                //判断是否选择了dcc
                if (dialog.selectCurrency == 2) {
                    secondRouteRequest()
                } else {
                    mPayCallbcak?.callBack()
                }
            })
            // Fills the dialog from the lists that callSucceed stored in paymentRateInfoModel.
            dialog.setCopywriter(mCacheBean!!.paymentRateInfoModel.payDisplaySettingsList, mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.serviceFeeRate, fee)
            dialog.setCurrencySelectInfo(mCacheBean!!.paymentRateInfoModel.payTransInformationList)
            dialog.setOnCancelListener(View.OnClickListener {
                logAction("c_pay_foreign_dcccancel")
                mIsCancelExecuted = true
                CtripFragmentExchangeController.removeFragment(attached!!.fragmentManager, TAG_CUSTOM_VIEW_CURRENCY_SELECT_NOTICE)
                mCancelCallbcak?.callBack()
            })
        } else {
            // The fee confirmation path resets currencySelect to 0 before anything is shown.
            mCacheBean!!.paymentRateInfoModel.currencySelect = 0

            // The fee is formatted the same way as the total, so its fractional part is kept.
            val cash = PayAmountUtils.toDecimalString(fee.toLong())
            // The total shown is stillNeedPay plus fee. It is passed through the same formatter,
            // so both amounts have the same form.
            val createdCash = PayAmountUtils.toDecimalString((stillNeedPay + fee));
            // Text from the cached text list is preferred. A null or blank value falls back to the
            // payV2_foreign_fee_tips resource.
            var title = mCacheBean!!.getStringFromTextList("31000101-22-1")
            if (title.isNullOrBlank()) {
                title = PayResourcesUtil.getString(R.string.payV2_foreign_fee_tips)
            }
            // {0} becomes the fee, {1} the charge text for the service fee rate, and {2} the
            // total. Each amount is followed by 元, which lets setForeignCardSpan stretch the style
            // over that character.
            title = title.replace("{0}", "${cash}元")
            title = title.replace("{1}", PayUtil.getChargeContent(mCacheBean!!.cardViewPageModel?.selectCreditCard?.bankCardInfo?.serviceFeeRate))
            title = title.replace("{2}", "${createdCash}元")
            val cashAmountMsg = SpannableStringBuilder()
            var spannableString = SpannableString(title)
            // Both calls style the same SpannableString. Each call styles only the first place its
            // amount appears in the title.
            spannableString = setForeignCardSpan(title,cash,spannableString)
            spannableString = setForeignCardSpan(title,createdCash,spannableString)
            cashAmountMsg.append(spannableString)

            AlertUtils.showCustomDialog(attached!!.activity, cashAmountMsg, PayResourcesUtil.getString(R.string.pay_normal_submit), PayResourcesUtil.getString(R.string.pay_cancel),
                    {
                        // On confirm, the fee is stored unconditionally, even when it is zero,
                        // unlike the fee > 0 check in the select path.
                        mCacheBean!!.foreignCardFee.priceValue = fee.toLong()
                        mIsCancelExecuted = true
                        mPayCallbcak?.callBack()
                    }, {
                logAction("c_pay_foreign_cancel")
                mIsCancelExecuted = true
                mCancelCallbcak?.callBack()
            }, PayResourcesUtil.getString(R.string.pay_type_warm_tip))
            // null, because the alert has already been shown and there is no view for the caller
            // to host.
            return null
        }
        return dialog
    }

    /**
     * action埋点
     */
    private fun logAction(action: String) {
        // Every action log carries the current foreignCardFee, so the value logged depends on
        // whether a handler has already overwritten it.
        PayLogUtil.logAction(action, mapOf("foreignCardFee" to mCacheBean!!.foreignCardFee.priceValue.toString()))
    }

    /**
     * 设置货币span
     */
    private fun setForeignCardSpan(info: String, amount: String, spannableString: SpannableString): SpannableString {
        val spantext =  spannableString
        // Case-sensitive search for the first occurrence. Example: info "A5.00元B" with amount
        // "5.00" gives start 1 and end 5.
        var start = info.indexOf(amount, 0, false)
        var end = start + amount.length
        // A missing amount gives start -1, so the string is returned without a span.
        if (start >= 0 && end <= info.length) {
            // Example continued: the character at index 5 is 元, so end becomes 6 and the span
            // covers "5.00元".
            if (end+1 <= info.length){
                val endStr = info.substring(end, end+1)
                if("元" == endStr){//金额后带一个“元”
                    end += 1
                }
            }
            spantext.setSpan(TextAppearanceSpan(FoundationContextHolder.getContext(), R.style.payV2_currency_fee_txt), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spantext
    }
}
