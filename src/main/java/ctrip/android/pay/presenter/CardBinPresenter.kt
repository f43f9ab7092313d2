/*
 * Runs the card-number entry step of payment: it takes the number typed into the view, queries
 * card information through PayQueryCardInfoNoHttp, and turns the result into a card model that is
 * handed back through CardBinCallback.onResult. On success the callback ignores the response
 * object, and onResponse reads the result code, messages and card list from the shared
 * PaymentCacheBean. After a card is found, onCardBindSuccess tries a fixed order: the amount-limit
 * dialog, then discount handling, then the point/bind-card flow, and only then a plain result.
 * cardNo, cardBinData and cardTableModel are shared state filled by submit and onResponse, so
 * dialogs and the new-intent handler rely on a prior submit. go2H5BindCardPage registers this
 * presenter for new intents, and detachView unregisters it.
 */
package ctrip.android.pay.presenter

import android.app.Activity
import android.content.Intent
import android.util.Pair
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.listener.NewIntentListener
import ctrip.android.pay.foundation.server.model.SDiscountSubInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySpanFormatter
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.http.model.QueryCardInfoByCardNoResponseType
import ctrip.android.pay.http.service.PayQueryCardInfoNoHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.CardBinFragment
import ctrip.android.pay.view.iview.ICardBinView
import ctrip.android.pay.view.sdk.ordinarypay.CtripOrdinaryPayActivity
import ctrip.android.pay.view.utils.CreditCardTransHTTPUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.MyAccountUtil
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.utils.filterCardCoupons
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardBinData
import ctrip.common.view.CtripServiceFragment
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

/**
 * Drives an ICardBinView and listens for new intents so it can finish the bind-card round trip.
 */
class CardBinPresenter(
    private var mFragmentManager: FragmentManager?,
    cacheBean: PaymentCacheBean?,
    callback: CardBinFragment.CardBinCallback?,
    discount: PayDiscountInfo?,
    fromRecommend: Boolean
) : CommonPresenter<ICardBinView>(), NewIntentListener {

    /**
     * Set from findCard when a result succeeds and then read by the dialogs, the discount handlers
     * and onNewIntentHandle, so it refers to the latest queried card.
     */
    private var cardTableModel: BankCardItemModel? = null
    private var mCacheBean: PaymentCacheBean? = cacheBean
    private var cardBinCallback: CardBinFragment.CardBinCallback? = callback
    /**
     * Rebuilt by each submit; its discountModels and pointAlert are read later while the result is
     * handled.
     */
    private var cardBinData: CardBinData? = null
    /**
     * The discount carried into this screen; handlePointResult treats null as "no discount
     * chosen", and it is passed back with every result except plain code 100000.
     */
    private var discount: PayDiscountInfo? = discount
    private var fromInstallment: Boolean = false
    /**
     * "-1" is the default forwarded to the card query along with fromInstallment.
     */
    private var selectedInsNum: String = "-1"
    private var fromDebit: Boolean? = null
    private var isDebitAli : Boolean = false
    private var discountMessage: String? = null
    /**
     * Filled by checkData or submit(cardNum) and copied onto the found card model in
     * onCardBindSuccess.
     */
    private var cardNo: String = ""
    private var fromRecommend: Boolean = fromRecommend
    private var mLogModel: LogTraceViewModel? = null

    init {
        // The trace model is built once from the cache bean given at construction and reused by
        // logAction.
        mLogModel = LogTraceUtil.getLogTraceViewModel(mCacheBean as PayBaseCacheBean?)
    }

    companion object {
        const val TAG_DIALOG_DISCOUNT: String = "card.bin.dialog.discount"
        const val TAG_DIALOG_POINT: String = "card.bin.dialog.point"
    }

    fun setFromDebit(fromDebit: Boolean){
        this.fromDebit = fromDebit
    }

    fun setFromInstallment(fromInstallment: Boolean) {
        this.fromInstallment = fromInstallment
    }

    fun setSelectedInsNum(selectedInsNum: String = "-1") {
        this.selectedInsNum = selectedInsNum
    }

    private fun requestCardInfo(cardBinDatabacBin: CardBinData?) {
        // A new BusinessCallbackNew is created per request, so each response leads to one
        // onResponse call.
        PayQueryCardInfoNoHttp.sendRequest(mCacheBean!!, cardBinDatabacBin, BusinessCallbackNew(), false, false, fromInstallment, selectedInsNum)
    }

    fun logPage(){
        if (mCacheBean != null) {
            val orderId: String = if (mCacheBean!!.orderInfoModel != null)
                "" + mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId else ""
            PayUbtLogUtil.payLogPage("pay_bin", orderId, mCacheBean!!.orderInfoModel?.payOrderCommModel?.requestId ?: "", mCacheBean!!.busType.toString(), (view?.fragment?.activity as? Activity)?.let { ViewUtil.findPageviewIdentify(it) })
        }
    }

    fun logAction(code: String){
        PayLogUtil.payLogAction(code, mLogModel)
    }

    private fun onResponse(){
        // 100000 is plain success and 31 to 35 are success with a discount alert; 1, 2 and 3 are
        // errors with a message; 11 means installment is not available. Any other code shows
        // nothing and is only logged.
        val result: Int? = mCacheBean?.cardBinResult
        var message: String? = null
        if (result == 100000 || result == 31 || result == 32
            || result == 33 || result == 34 || result == 35
        ) {
            // card bin success
            cardTableModel  = findCard()
            if (cardTableModel == null) {
                message = getMessageByKey(2)
                PayLogUtil.payLogDevTrace("o_pay_card_bin_card_model_null", message)
            } else {
                onCardBindSuccess(cardTableModel!!, result != 100000, result!!)
            }
        }
        else{
            when (result) {
                1 -> {
                    logAction("c_pay_error_bin1_new")
                    message = (getMessageByKey(result!!))
                }
                2 -> {
                    logAction("c_pay_error_bin2_new")
                    message = (getMessageByKey(result!!))
                }
                3 -> {
                    logAction("c_pay_bank_maintenance_new")
                    message = (getMessageByKey(result!!))
                }
                11 -> {
                    onStageNotAvailable(result!!)
                }
            }
        }
        // message is set only in the error branches or when no card model is found, so the toast
        // and keyboard appear only then.
        if(!StringUtil.emptyOrNull(message)){
            CommonUtil.showToast(message)
            view?.showSoftInput()
        }
        PayLogUtil.logDevTrace("o_pay_card_bin_result", mapOf("result" to result.toString(), "msg" to message))
    }

    // 分期属性
    private fun onStageNotAvailable(rc: Int) {
        // The positive button continues with the found card without installment; with rc 11 the
        // discountAlert expression is false, so no discount alert is shown.
        val message: String = getMessageByKey(rc)
        view?.fragment?.let {
            AlertUtils.showExcute(it.activity, message, it.getString(R.string.pay_no_installment_pay), it.getString(R.string.pay_cancel),
                    {
                    cardTableModel = findCard()
                    if (cardTableModel == null) {
                        PayLogUtil.payLogDevTrace("o_pay_card_bin_card_model_null", "msg" + getMessageByKey(2))
                    } else {
                        onCardBindSuccess(cardTableModel!!, rc != 100000 && rc != 11, rc)
                    }

                }, { }, false, "")
        }
    }

    /**
     * showed makes sure exactly one follow-up runs: the first handler that returns true stops the
     * later ones. When the amount limit applies, only the limit dialog is shown.
     */
    private fun onCardBindSuccess(cardTableModel: BankCardItemModel, discountAlert: Boolean = false, rc: Int = 100000) {
        var showed = false
        val isAmountLimit = CardUtil.isCardAmountLimit(cardTableModel, mCacheBean)
        cardTableModel.cardNum = cardNo
        if (isAmountLimit) {
            // The text under key 31000101-15 has {0} replaced by the currency string plus
            // maxPayLimitAmount; a missing or empty text falls back to a default resource.
            var text = mCacheBean?.getStringFromTextList("31000101-15")
            if (text.isNullOrEmpty()) {
                text = PayResourcesUtil.getString(R.string.payV2_card_limit_default_info)
            } else {
                text = text.replace("{0}", PayResourcesUtil.getString(R.string.pay_rmb) + cardTableModel.bankCardInfo.maxPayLimitAmount)
            }
            view?.fragment?.let {
                AlertUtils.showExcute(it.activity, "", text, PayResourcesUtil.getString(R.string.pay_change_pay_type), PayResourcesUtil.getString(R.string.pay_reinput)
                , "DIALOG_CARD_BIN_CARD_AMOUNT_LIMITED", false, false, {
                    // The positive button clears the half-screen fragments and tells the fragment
                    // tagged OrdinaryPayFragment to finish with true; the negative button clears
                    // the entered number.
                    removeHalfScreenAllFragment(it.fragmentManager)
                    val mCardBinFragment = it.fragmentManager?.findFragmentByTag("OrdinaryPayFragment")
                    (mCardBinFragment as CardBinFragment.OnCardbinFinishClickListener?)?.onCardbinFinishClick(true)
                }, { (this.view?.clearEditText()) })
            }
        }

        if(!isAmountLimit){
            if (discountAlert) {
                discountMessage = buildDiscountMessage(rc)
                showed = handleDiscountResult(rc)
            }

            if (!showed) {
                showed = handlePointResult(cardTableModel)
            }

            // integrated discount
            if (!showed) {
                view?.fragment?.dismissSelf()
                // When discountAlert is true, handleDiscountResult always returns true, so this
                // point is reached with a false alert: rc 100000 returns no discount, while rc 11
                // from the installment dialog returns the carried discount.
                if (rc == 100000) {
                    cardBinCallback?.onResult(cardTableModel, isDebitAli, null, 0)
                } else {
                    cardBinCallback?.onResult(cardTableModel, isDebitAli, discount, 0)
                }
            }
            PayLogTraceUtil.logTrace("o_pay_card_bin_success", Pair("handled", showed.toString()), Pair("discountAlert", discountAlert.toString()))
        }
    }

    /**
     * Searches cardBinMessageList for the entry whose key equals the code as a string. A blank
     * value, no match or a missing list all yield the network-error resource string.
     */
    private fun getMessageByKey(key: Int): String {
        if (mCacheBean != null && mCacheBean?.cardBinMessageList != null) {
            for (item in mCacheBean?.cardBinMessageList!!) {
                if (item.key == key.toString()) {
                    val result: String = item.value
                    return if (result.isBlank()) PayResourcesUtil.getString(R.string.pay_foundation_network_error) else result
                }
            }
            return if ("".isBlank()) PayResourcesUtil.getString(R.string.pay_foundation_network_error) else ""
        } else {
            return if ("".isBlank()) PayResourcesUtil.getString(R.string.pay_foundation_network_error) else ""
        }
    }

    private fun buildDiscountMessage(rc: Int): String {
        return getMessageByKey(rc)
    }

    // 红包限制使用
    private fun handleDiscountResult(rc: Int): Boolean {
        // Codes 33 and 34 first remove all half-screen fragments before the discount is worked
        // out.
        if(rc == 33 || rc == 34){
            removeHalfScreenAllFragment(view?.fragment?.fragmentManager)
        }
        // If the card has no discount status entries, the card is returned without a discount and
        // the result counts as handled.
        val statusInfoList: ArrayList<DiscountStatusInfo>? = cardTableModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>?
        if (CommonUtil.isListEmpty(statusInfoList)) {
            view?.fragment?.dismissSelf()
            cardBinCallback?.onResult(cardTableModel, isDebitAli, null, 0)
            return true
        }

        val discountList = cardBinData?.discountModels
        // Only the middle element of the triple, the usable discount items, is kept.
        val (_, discountItems, _) = filterCardCoupons(mCacheBean,discountList,statusInfoList)

        handleDiscountWithBVersion(discountItems)
        return true
    }

    /**
     * The base amount is stillNeedToPay.priceValue from the gift-card page model, or 0 when any
     * part of that chain is missing. The chosen maximum discount is stored as the current discount
     * before it is sent back.
     */
    private fun handleDiscountWithBVersion(discount: ArrayList<PayDiscountInfo>) {
        var totalAmount = 0L
        if (mCacheBean != null && mCacheBean?.giftCardViewPageModel != null && mCacheBean!!.giftCardViewPageModel.stillNeedToPay != null) {
            totalAmount = mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue
        }
        val discounts = DiscountUtils.getPayTypeMaxDiscount(discount, totalAmount, cardTableModel?.bankCardInfo?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
        view?.fragment?.dismissSelf()
        mCacheBean?.discountCacheModel?.currentDiscountModel = discounts
        cardBinCallback?.onResult(cardTableModel, isDebitAli, discounts, 0)
    }

    /**
     * Both branches need pointSupported and bindIdRequired. With no incoming discount and not from
     * a recommendation, an alert is shown first; otherwise the bind page opens directly. Returns
     * false when the card needs no point binding.
     */
    private fun handlePointResult(cardTableModel: BankCardItemModel): Boolean{
        // 积分提示
        val pointInfo = cardTableModel.pointInfo
        if (discount == null && !fromRecommend) {
            if (pointInfo.pointSupported && pointInfo.bindIdRequired) {
                // Requires cardBinData and its pointAlert to be non-null at this point.
                val pointAlert = cardBinData?.pointAlert!!
                showPointAlert(pointAlert)
                return true
            }
        } else if (pointInfo.pointSupported && pointInfo.bindIdRequired) {
            go2H5BindCardPage()
            return true

        }
        return false
    }

    /**
     * The bind button starts the bind-card page; the other button closes the screen and returns
     * the card with the current discount.
     */
    private fun showPointAlert(alert: String) {
        view?.fragment?.let { fragment ->
            AlertUtils.showExcute(fragment, "", alert,
                    PayResourcesUtil.getString(R.string.pay_foundation_bind_bank_card),
                    PayResourcesUtil.getString(R.string.pay_foundation_cancel_and_pay_directly), CardBinPresenter.TAG_DIALOG_POINT, false,false, false, { go2H5BindCardPage() }, {
                fragment.dismissSelf()
                cardBinCallback?.onResult(cardTableModel, isDebitAli, discount, 0)
            })
        }
    }

    // 检测是否支持海外卡输入交互
    fun supportOverseaCard(fromDebit: Boolean): kotlin.Pair<Boolean, String>? {
        // Returns null without a cache bean; a blank tip under 108 gives (false, ""), otherwise
        // (true, tip).
        this.fromDebit = fromDebit
        if (mCacheBean == null) return null

        val tips: String = mCacheBean!!.getTextFromTips("108") ?: ""
        return if (tips.isBlank()) {
            kotlin.Pair(false, "")
        } else {
            kotlin.Pair(true, tips)
        }
    }


    /**
     * Reads the number from the view into cardNo; an empty value shows a toast and stops submit().
     */
    private fun checkData(): Boolean {
        // 检查card bin
        // bool 变量false的时候，说明出现了问题
        cardNo = this.view?.getCardNum().orEmpty()
        var result = cardNo.isNotEmpty()
        if (!result) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_error_input_card_number))
        }

        return result
    }

    /**
     * Sends the query for a number given by the caller instead of the view. A null cardNum leaves
     * cardNo unchanged but still builds CardBinData with null. mCacheBean must not be null.
     */
    fun submit(cardNum: String?, fragmentManager: FragmentManager?) {
        if (cardNum != null) {
            cardNo = cardNum
        }
        cardBinData = CardBinData(cardNum)
        val discountSubModel: SDiscountSubInformationModel? = PaymentUtil.evaluateDiscount(discount)
        cardBinData?.discountSubModel = discountSubModel
        PayQueryCardInfoNoHttp.sendRequest(mCacheBean!!, cardBinData, BusinessCallbackNew(), false, false, fromInstallment, selectedInsNum)
    }

    /**
     * Checks the input, hides the keyboard, then builds the request data with the evaluated
     * discount before querying.
     */
    fun submit() {
        if (checkData()) {
            view?.hideSoftInput()
            cardBinData = CardBinData(cardNo)
            val discountSubModel: SDiscountSubInformationModel? = PaymentUtil.evaluateDiscount(discount)
            cardBinData?.discountSubModel = discountSubModel
            requestCardInfo(cardBinData)
        }
    }

    /**
     * Returns the first entry in cardBinCreditCardList that converts to a non-null model, or null
     * when the list is missing or none converts.
     */
    private fun findCard(): BankCardItemModel? {
        val cardBinCreditCardList = mCacheBean?.cardBinCreditCardList
        if (cardBinCreditCardList != null) {
            for (bankCardInfo in cardBinCreditCardList) {
                val card = CreditCardTransHTTPUtil.getBankCardItemModel(bankCardInfo)
                if (card != null) {
                    return card
                }
            }
        }
        return null
    }

    /**
     * Gives empty text without account info; otherwise formats the tip with the account part in
     * the special color.
     */
    fun getMyAccountText(cacheBean: PaymentCacheBean?): CharSequence {
        return if (cacheBean?.myAccountInfo == null) {
            ""
        } else PaySpanFormatter.getBuilder(PaySpanFormatter.PaySpanFormatStyles())
                .setNormalColor(FoundationContextHolder.context, R.color.pay_color_474747)
                .setSpecialColor(FoundationContextHolder.context, R.color.pay_color_ff6c3f)
                .format(PayResourcesUtil.getString(R.string.payV2_my_account_paypage_tip), MyAccountUtil.getMyAccountPartText(cacheBean))
    }

    /**
     * The merchant number comes from text key 31000101-Point-GotoWallet-MerchantNo. The presenter
     * then registers as a new-intent listener so the bound card comes back through
     * onNewIntentHandle.
     */
    private fun go2H5BindCardPage(){
        val payMerchantNo = mCacheBean?.getStringFromTextList("31000101-Point-GotoWallet-MerchantNo")
        PayPointPresenter.go2H5BindCardPageForNewCard(view?.fragment?.context, payMerchantNo, cardTableModel?.bankCardInfo?.cardNoRefId?.toString())
        (view?.fragment?.activity as? CtripOrdinaryPayActivity)?.addOnNewIntentListener(this)
    }

    /**
     * A valid point_params_info_id replaces the card's cardInfoId, and the old id is kept in
     * origCardInfoId. The result is reported with flag 1 and the screen closes whether or not the
     * id was valid.
     */
    override fun onNewIntentHandle(intent: Intent?): Boolean {
        val cardId:String = intent?.getStringExtra("point_params_info_id")?:""
        if (!CreditCardUtil.isIllegalsCardinfoId(cardId)){
            cardTableModel?.origCardInfoId = cardTableModel?.bankCardInfo?.cardInfoId
            cardTableModel?.bankCardInfo?.cardInfoId = cardId

        }
        // update state after bind id.
        if (!CreditCardUtil.isIllegalsCardinfoId(cardId)) cardTableModel?.bankCardInfo?.cardInfoId = cardId
        cardBinCallback?.onResult(cardTableModel, isDebitAli, discount, 1)
        view?.fragment?.dismissSelf()
        return true
    }

    /**
     * Removes the new-intent listener registered in go2H5BindCardPage so the activity no longer
     * calls back into this presenter.
     */
    override fun detachView() {
        super.detachView()
        (view?.fragment?.activity as? CtripOrdinaryPayActivity)?.removeOnNewIntentListener(this)
    }

    /**
     * onFailed only shows the exception message as a toast. onSucceed ignores its payload because
     * onResponse reads everything from the cache bean.
     */
    inner class BusinessCallbackNew : PayHttpCallback<QueryCardInfoByCardNoResponseType> {
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            if (error != null)
                CommonUtil.showToast(error.exception.message)
        }

        override fun onSucceed(t: QueryCardInfoByCardNoResponseType?) {
            onResponse()

        }
    }

}
