/*
 * Handles a payment submission when the selected pay type contains type 2, and sends it down one
 * of three paths: the SMS verification page, the half-screen card form, or a direct card submit.
 * intercept stores the incoming data in mData and copies the card's operation enum into the card
 * page model. It then runs the light-card check and chooses between the half-screen form and a
 * direct submit. Each callback factory builds a new anonymous object around the same Data, and
 * these objects read and write its paymentCacheBean. setCardInfo2Update works on the stored mData,
 * so intercept has to have run first.
 */
package ctrip.android.payv2.interceptor

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.callback.ISmsCodeCallback
import ctrip.android.pay.business.bankcard.callback.RuleDescriptioinCallback
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.utils.PayCallUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.CreditCardViewItemModel
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.payv2.R
import ctrip.android.payv2.bankcard.callback.IBindCardCallback
import ctrip.android.payv2.bankcard.callback.IOrdinayPaySmsCodeCallback
import ctrip.android.payv2.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.payv2.bankcard.presenter.OrdianryPayToCardHalfPresenter
import ctrip.android.payv2.bankcard.util.CardUtil
import ctrip.android.payv2.presenter.PayDiscountUnavailablePresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.submit.LightCardPaymentPresenter
import ctrip.android.payv2.submit.PaySubmitPresenter
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.PayCardStageUtils
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.utils.RichVerificationHelper
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.viewholder.PaySubmitButtonViewHolder
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.payv2.view.viewmodel.BankCardItemModel
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.PayOrdinaryViewModel
import ctrip.common.view.CtripServiceFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent

import java.util.ArrayList

/**
 * intercept returns true once it has acted (shown a toast, opened a page or submitted). It returns
 * false when the data has no cache bean or the pay type is not handled here.
 */
class OrdinaryPayCardInterceptor : IPayInterceptor {

    /**
     * Holds the presenter from the most recent getOrdianryPayToCardHalfPresenter call and is null
     * until that first call; the discount alert callback reads this field when it fires.
     */
    private var mOrdianryPayToCardHalfPresenter: OrdianryPayToCardHalfPresenter? = null

    /**
     * Built once and then reused, so its methods read the Data captured on the first
     * cardSmsVerifyAndPay call, while later calls hand a new Data to the presenter.
     */
    private var mLightPayViewRole: LightCardPaymentPresenter.ViewRole? = null
    /**
     * Set before the pay type checks, so a call that later returns false still replaces the stored
     * data.
     */
    private var mData: IPayInterceptor.Data? = null
    override fun intercept(data: IPayInterceptor.Data?): Boolean {
        // A null data or a null cache bean returns false without touching mData.
        if (data?.paymentCacheBean != null) {
            mData = data
            // A missing selectPayInfo counts as pay type 0.
            val paytype = data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
            if (!PaymentType.containPayType(paytype, 2)) return false
            // Click types 6 and 7 return false, so the submission is not handled here.
            if (data.paymentCacheBean?.selectPayInfo?.clickPayType == 6) return false
            if (data.paymentCacheBean?.selectPayInfo?.clickPayType == 7) return false
            // Only a non-null card operateEnum that differs from the page model's is copied, so
            // the SMS-page check in cardSmsVerifyAndPay sees the card's own operation.
            if (data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum != null && data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum != data.paymentCacheBean?.cardViewPageModel?.operateEnum) {
                data.paymentCacheBean!!.cardViewPageModel.operateEnum = data.paymentCacheBean!!.selectPayInfo.selectCardModel.operateEnum
            }
            val containPayType = PaymentType.containPayType((data.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0), 2)
            if (containPayType) {
                // 卡片带有属性 "19" 且未选择分期时，提示并拦截
                val attachAttributes = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.attachAttributes
                if (attachAttributes?.contains("19") == true) {
                    // A missing selectedInsNum counts as -1; any negative value blocks the submit
                    // after the toast.
                    if ((data.paymentCacheBean?.selectedInsNum ?: -1) < 0) {
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_take_spend_have_no_stage_statement))
                        return true
                    }
                }
            }

            // A true result means the light-card check failed or the SMS page was opened, so
            // nothing further runs.
            if (cardSmsVerifyAndPay(data)) return true
            // A card that isNewCard reports as new, or one with input items, opens the form;
            // otherwise the card is submitted straight away with isHasInputItems false.
            if (BusinessCardUtil.isNewCard(data.paymentCacheBean!!.selectPayInfo.selectCardModel.operateEnum, null) || CardUtil.hasInputItems(data.paymentCacheBean!!.selectPayInfo.selectCardModel)) {
                go2CardHalfFragment(data)
            } else {
                cardPay(false, data)
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Returns true when the flow stops here: the presenter check fails, or the check passes and
     * the SMS page opens. It returns false only when the check passes and no SMS page is needed,
     * which lets intercept continue.
     */
    private fun cardSmsVerifyAndPay(data: IPayInterceptor.Data): Boolean {
        val card = data.paymentCacheBean!!.selectPayInfo.selectCardModel
        // A new presenter is created on each call, but it is attached to the shared view role.
        val presenter = LightCardPaymentPresenter(card, data.paymentCacheBean)
        if (mLightPayViewRole == null){
            mLightPayViewRole = object : LightCardPaymentPresenter.ViewRole{
                override fun getDiscount(): PDiscountInformationModel {
                    return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
                }

                override fun pay(directPay: Boolean) {
                }

                override fun callback(): RichVerificationCallback {
                    return smsVerifyCallback(data)
                }

                override fun getFragment(): Fragment {
                   return OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity)
                }

                override fun calcPointAmount() {
                }

            }
        }
        presenter.attachView(mLightPayViewRole)
        // A view holder that is not a SelfPayTypeViewHolder is passed to check as null.
        if (presenter.check(data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)) {
            if (RichVerificationHelper.needJump2SmsVerificationPage(data.paymentCacheBean!!.cardViewPageModel!!.operateEnum, data.paymentCacheBean!!.selectPayInfo.selectCardModel)) {
                go2VerifySmsFragment(data)
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Each call returns a new callback that links SMS verification page events back to the submit
     * presenter, the bind card callback and the half-screen form.
     */
    private fun smsVerifyCallback(data: IPayInterceptor.Data): RichVerificationCallback {
        return object : RichVerificationCallback() {
            override fun callbackOfChangingPayType(): CtripDialogHandleEvent {
                // When the dialog event fires, the pay type selection page opens.
                return CtripDialogHandleEvent {
                    (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
                }
            }

            override fun getCurrentDiscount(): PDiscountInformationModel? {
                return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
            }

            /**
             * directPay is forwarded only when paySubmitPresenter is a PaySubmitPresenter;
             * otherwise nothing is sent.
             */
            override fun pay(directPay: Boolean) {
                (data.paySubmitPresenter as? PaySubmitPresenter)?.sendVeryfyPayInfo(directPay)
            }

            override fun handleAfterPaySuccess() {
                (data.paySubmitPresenter as? PaySubmitPresenter)?.handleAfterPaySuccess()
            }

            override fun onBindCardSuccess(cardModel: Any?) {
                // Only BankCardItemModel instances reach the bind-card callback; other values are
                // ignored.
                if (cardModel is BankCardItemModel) {
                    bindCardCallback(data).onBindCardSuccess(cardModel)
                }
            }

            override fun go2MultiVerificationPage(contentHeight: Int) {
                // isFromSMSPage true causes go2CardHalfFragment to mark the new fragment as
                // homeFragment.
                go2CardHalfFragment(data, contentHeight = contentHeight, isFromSMSPage = true)
            }

            /**
             * Reads the point switch of the selected card and gives false when any link in the
             * chain is null.
             */
            override fun pointUsed(): Boolean {
                return bindCardCallback(data).getIsPointChecked()
            }

            override fun showDiscountAlert(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, result: Int?) {
                // The dialog event shows the half-screen home fragment again and clears the SMS
                // code with a false flag.
                smsCodeCallback(data).showDiscountAlertHandler(msg, discounts, CtripDialogHandleEvent {
                    showHalfHomeFragment(data.fragmentActivity?.supportFragmentManager)
                    RichVerificationHelper.clearSmsCode(data.fragmentActivity?.supportFragmentManager, false)
                }, result)
            }

            override fun setCardInfo2Update(reverifyCardInfo: Boolean) {
                // The qualifier calls the interceptor's method; without it, this override would
                // call itself.
                this@OrdinaryPayCardInterceptor.setCardInfo2Update(reverifyCardInfo)
            }

            override fun calcPointAmount() {
            }

            override fun onBindCardSuccess(cardModel: CreditCardViewItemModel?) {
            }

            fun updateSelectedPayType(payInfo: PayInfoModel?, operation: PayCardOperateEnum?) {
            }
        }
    }

    private fun go2VerifySmsFragment(data: IPayInterceptor.Data) {
        // Each call passes a newly built callback, not a cached one.
        RichVerificationHelper.go2VerifySmsFragment(data.paymentCacheBean, data.paymentCacheBean?.cardViewPageModel, smsVerifyCallback(data), data.fragmentActivity?.supportFragmentManager)
    }

    /**
     * Does nothing unless both the cache bean and the view holders are present. When they are, it
     * optionally syncs the card into the page model, applies the first-order enum, clears the
     * code, builds a new presenter and opens the form.
     */
    fun go2CardHalfFragment(data: IPayInterceptor.Data?, isUpdateCardInfos: Boolean = false, isFromGoingExpire: Boolean = false, contentHeight: Int = 0, isFromSMSPage: Boolean = false) {
        if (data?.paymentCacheBean != null && data.ordinaryPayViewHolders != null) {
            if (isUpdateCardInfos) {
                // Stores the selected card's enum and the result of its clone() in the page model;
                // setCardInfo2Update relies on this after changing the enum.
                data.paymentCacheBean?.cardViewPageModel?.operateEnum = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum
                data.paymentCacheBean?.cardViewPageModel?.selectCreditCard = data.paymentCacheBean?.selectPayInfo?.selectCardModel?.clone()
            }
            // When updateFirstOrderOperateEnum returns a non-null enum that differs from the
            // card's, both the page card and the selected card get it so they agree. For example,
            // a card enum that differs from the returned one ends with both fields holding the
            // returned value.
            val mockOperateEnum = CardUtil.updateFirstOrderOperateEnum(data.paymentCacheBean, data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum)
            if (mockOperateEnum != null && mockOperateEnum != data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum) {
                data.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum = mockOperateEnum
                data.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = mockOperateEnum
            }

            // The verify code is emptied before the form opens, so it starts without an earlier
            // code.
            data.paymentCacheBean!!.cardViewPageModel.bankCardPageModel.verifyCode = ""

            // An event that calls refreshView is passed only when isFromGoingExpire is true and
            // PayTypeCardOverdueViewHolder returns a holder; otherwise null is passed.
            val refreshView2GoingExpire: CtripDialogHandleEvent? = if (isFromGoingExpire) {
                data.ordinaryPayViewHolders!!.PayTypeCardOverdueViewHolder()?.let {
                    CtripDialogHandleEvent {
                        it.refreshView()
                    }
                }
            } else {
                null
            }
            // Falls back to an empty string when the holder is missing or is not a
            // PaySubmitButtonViewHolder.
            val submitBtnText = (data.ordinaryPayViewHolders!!.paySubmitButtonViewHolder() as? PaySubmitButtonViewHolder)?.submitText ?: ""
            // getOrdianryPayToCardHalfPresenter replaces the stored presenter here, so every
            // opening of the form uses a new presenter.
            val fragment = getOrdianryPayToCardHalfPresenter(data).go2PayCardHalfFragment(contentHeight, submitBtnText, null, refreshView2GoingExpire, false, object : RuleDescriptioinCallback {
                override fun go2DescriptionRuleFragment(contentHeight: Int, fragment: CtripServiceFragment) {
                    val currentDiscountModel = data.paymentCacheBean!!.discountCacheModel?.currentDiscountModel
                    val manager = data.fragmentActivity?.supportFragmentManager

                    val traceExt =
                        PayLogUtil.getTraceExt(data.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
                    val couponBackH5HalfFragment =
                        PayTypeFragmentUtil.go2CouponBackH5HalfFragment(
                            manager,
                            currentDiscountModel,
                            traceExt
                        )
                    // When the coupon-back H5 page opens, the rule page is not shown.
                    if (couponBackH5HalfFragment){
                        return
                    }
                    // A null discount model or promotion id becomes an empty string, and in that
                    // case no rule page opens.
                    val promotionID = currentDiscountModel?.promotionId ?: ""
                    if (!TextUtils.isEmpty(promotionID)) {
                        // The same contentHeight is passed for both height arguments.
                        OrdinaryPayUtil.go2DescriptionRuleFragment(data.paymentCacheBean, OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity) as? CtripServiceFragment, promotionID, false, false, null, false, true, contentHeight, contentHeight)
                    }
                }
            })
            if (isFromSMSPage){
                fragment?.homeFragment = true
            }
            // A null fragment returns early inside resetHalfSubmitBtn.
            resetHalfSubmitBtn(data,fragment)

        }
    }

    /**
     * Returns the last presenter built, or null if the form has never been opened and no direct
     * submit has run.
     */
    fun getOrdianryPayCardHalfPresenter() =  mOrdianryPayToCardHalfPresenter

    /**
     * 根据[data.fragmentActivity]的底部文案刷新半屏提交按钮
     */
    private fun resetHalfSubmitBtn(data: IPayInterceptor.Data?,fragment:PayCardHalfFragment?) {
        // A null fragment gets no observer. Each call adds an observer bound to the half
        // fragment's lifecycle.
        if (fragment == null) return
        data?.fragmentActivity?.let {
            // The ViewModel is scoped to the activity, so every half fragment observes the same
            // bottom text.
            ViewModelProvider(it)[PayOrdinaryViewModel::class.java].getBottomText()
                .observe(fragment, Observer { text ->
                    fragment.updateSubmitBtn(text)
                })
        }
    }

    private fun cardPay(isHasInputItems: Boolean, data: IPayInterceptor.Data) {
        // Builds a new presenter first, then submits through the submit presenter it returns for
        // this isHasInputItems value.
        getOrdianryPayToCardHalfPresenter(data).getIPaySubmitPresenter(isHasInputItems).submit()
    }

    /**
     * Each call refreshes the card's installment detail, then builds a new presenter that replaces
     * the field. The discount limit is converted from the current discount model, which may be
     * null.
     */
    private fun getOrdianryPayToCardHalfPresenter(data: IPayInterceptor.Data): OrdianryPayToCardHalfPresenter {
        val limitModel =
            data.paymentCacheBean!!.discountCacheModel?.currentDiscountModel
        // Runs before construction, so the presenter receives a card whose installment detail
        // matches the cache bean.
        initSelectedInstallmentDetailModel(data.paymentCacheBean)
        mOrdianryPayToCardHalfPresenter = OrdianryPayToCardHalfPresenter(
            data.fragmentActivity,
            OrdinaryPayUtil.getOrdinaryPayFragment(data.fragmentActivity),
            data.paymentCacheBean,
            smsCodeCallback(data),
            ordinayPaySmsCodeCallback(data),
            bindCardCallback(data),
            PayDiscountTransUtils.discountTrans(limitModel)
        )
        mOrdianryPayToCardHalfPresenter!!.setOrdinaryPayViewHolders(data)
        return mOrdianryPayToCardHalfPresenter!!
    }

    private fun initSelectedInstallmentDetailModel(paymentCacheBean: PaymentCacheBean?) {
        // With no selectCreditCard nothing changes. If the card supports installments, it takes
        // the selected installment detail; otherwise its detail is cleared to null.
        if (paymentCacheBean?.cardViewPageModel?.selectCreditCard != null) {
            if (PayCardStageUtils.isCreditCardSupportInstallment(paymentCacheBean.cardViewPageModel.selectCreditCard, paymentCacheBean.cardInstallmentList)) {
                paymentCacheBean.cardViewPageModel.selectCreditCard.cardInstallmentDetailModel = paymentCacheBean.cardInstallemtModel.selectedInstallmentDetail
            } else {
                paymentCacheBean.cardViewPageModel.selectCreditCard.cardInstallmentDetailModel = null
            }
        }
    }

    private fun smsCodeCallback(data: IPayInterceptor.Data): ISmsCodeCallback {
        return object : ISmsCodeCallback {
            override fun associateWithBankOnError(msg: String?, bankCode: String?) {
                // All half-screen fragments are removed before the bank prompt is shown. The
                // prompt's event opens pay type selection, and the log trace model is filled from
                // the order's common model.
                removeHalfScreenAllFragment(data.fragmentActivity?.supportFragmentManager)
                PayCallUtil.showBankPrompt(data.fragmentActivity,
                    msg,
                    OrdinaryPayUtil.getCallBankPhoneInfoModel(data.paymentCacheBean),
                    CtripDialogHandleEvent {
                       (data.ordinaryPayViewHolders?.selfPayTypeViewHolder() as? SelfPayTypeViewHolder)?.go2PayTypeSelectFragment()
                    },
                    LogTraceViewModel(data.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, data.paymentCacheBean!!.orderInfoModel.payOrderCommModel.requestId, data.paymentCacheBean?.busType, data.paymentCacheBean!!.orderInfoModel.payOrderCommModel.merchantId, data.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.payToken))
            }

            override fun showDiscountAlertHandler(msg: CharSequence?, discounts: ArrayList<PDiscountInformationModel>?, callback: CtripDialogHandleEvent, result: Int?) {
                // Reads mOrdianryPayToCardHalfPresenter when the alert fires, so it gets whatever
                // presenter was built most recently. The converted discounts are cast to
                // ArrayList.
                PayDiscountUnavailablePresenter(data.paymentCacheBean, data.fragmentActivity).showDiscountAlertHandler(mOrdianryPayToCardHalfPresenter, msg, PayDiscountTransUtils.discountTrans(discounts) as ArrayList<PDiscountInformationModel>, callback, result)
            }
        }
    }

    private fun ordinayPaySmsCodeCallback(data: IPayInterceptor.Data): IOrdinayPaySmsCodeCallback {
        // Gives the half-screen presenter the current discount and the shared cache bean.
        return object : IOrdinayPaySmsCodeCallback {
            override fun getCurrentDiscountInformationModel(): PDiscountInformationModel? {
                return PayDiscountTransUtils.discountTrans(data.paymentCacheBean!!.discountCacheModel.currentDiscountModel)
            }

            override fun updateUsedPointAmount() {
            }

            override fun getPaymentCacheBean(): PaymentCacheBean? {
                return data.paymentCacheBean
            }
        }
    }

    private fun bindCardCallback(data: IPayInterceptor.Data): IBindCardCallback {
        // Each call returns a new object. The point flag reads the selected card and falls back to
        // false.
        return object : IBindCardCallback {
            override fun getIsPointChecked(): Boolean {
                return data.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.switchChecked
                    ?: false
            }

            override fun onBindCardSuccess(cardItemModel: BankCardItemModel?) {
                // A bound card is handed to PayOnBankSelectedListener as if the user had picked
                // it, with fixed false, null and false arguments.
                PayOnBankSelectedListener(data).onBankSelected(cardItemModel, false, null, false)
            }
        }
    }

    /**
     * Marks the stored card for re-entry, then reopens the half-screen form with isUpdateCardInfos
     * true so the page model takes the new enum.
     */
    fun setCardInfo2Update(reverifyCardInfo: Boolean) {
        // Does nothing if intercept has not yet stored data.
        if (mData == null) return
        if (reverifyCardInfo) {
            // Re-verification always switches to ADD and sets isNeedVerifyCardInfo. The page's
            // new-card flag comes from isNewCard applied to ADD.
            mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.setNewCard(BusinessCardUtil.isNewCard(PayCardOperateEnum.ADD))
            mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.ADD
            mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.isNeedVerifyCardInfo = true
        } else {
            // A null isNewCard counts as not new. For example, a card with isNewCard null takes
            // UPDATE, while one with true takes ADD.
            if (mData?.paymentCacheBean?.cardViewPageModel?.selectCreditCard?.isNewCard != true) {
                mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.setNewCard(BusinessCardUtil.isNewCard(PayCardOperateEnum.UPDATE))
                mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.UPDATE
            } else {
                mData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.cardInfoModel?.setNewCard(BusinessCardUtil.isNewCard(PayCardOperateEnum.ADD))
                mData?.paymentCacheBean?.selectPayInfo?.selectCardModel?.operateEnum = PayCardOperateEnum.ADD
            }
        }
        // The positional true is isUpdateCardInfos; the other flags keep their defaults.
        go2CardHalfFragment(mData,true)
    }
}
