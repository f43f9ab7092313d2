/*
 * Requests an SMS verification code for the current payment and turns the server's answer into
 * view updates, discount bookkeeping in the payment cache and card alerts. sendSmsCode creates a
 * PhoneVerifyCodeResultModel and passes it to both the HTTP request and the inner callback, so the
 * callback reads result codes and discounts from that shared object. A view must already be
 * attached, or sendSmsCode does nothing. Alert buttons lead into the two card handlers or
 * goToCardsFragment, which rearrange the half-screen fragments; the handlers and several result
 * paths end with detachView.
 */
package ctrip.android.pay.presenter

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.bankcard.callback.IUpdateCardEnumAndView
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.http.model.SendMessageResponse
import ctrip.android.pay.http.service.PaySendMessageHTTP
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.utils.filterCouponsV2
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.showUpdateCardAlert
import ctrip.android.pay.view.viewmodel.CardViewPageModel

/**
 * Constructor arguments are only copied into the mutable fields below; any of them may be null,
 * and a null cache bean turns both sendSmsCode and the success callback into no-ops.
 */
class SmsSendPresenter(discount: PDiscountInformationModel?, cacheBean: PaymentCacheBean?,
                       cardModel: CardViewPageModel?, operateEnum: PayCardOperateEnum?) : CommonPresenter<ISmsViewRole>() {

    private var mDiscount: PDiscountInformationModel? = null
    private var mCacheBean: PaymentCacheBean? = null
    private var mCardModel: CardViewPageModel? = null
    private var mOperateEnum: PayCardOperateEnum? = null
    /**
     * Stays null unless setCardOutExpireDateCallbck is called; handleCardOutExpireDateCode uses it
     * only when the card half fragment has no expire-date view holder.
     */
    private var mCardOutExpireDateToUpdateCard: IUpdateCardEnumAndView? = null
    init {
        mDiscount = discount
        mCacheBean = cacheBean
        mCardModel = cardModel
        mOperateEnum = operateEnum
    }

    /**
     * Returns silently if no view is attached or the cache bean is null.
     */
    fun sendSmsCode() {
        if (!isViewAttached()) {
            return
        }
        if (null != mCacheBean) {
            val result = PhoneVerifyCodeResultModel()
            PaySendMessageHTTP.requestSmsCode(mCacheBean, mCardModel, result, GetVerifyCodeServerInterface(result))
        }

    }

    fun setCardOutExpireDateCallbck(cardOutExpireDateToUpdateCard: IUpdateCardEnumAndView?) {
        mCardOutExpireDateToUpdateCard = cardOutExpireDateToUpdateCard
    }
    /**
     * An inner class so the callback can reach the presenter's view, fields and detachView after
     * the request returns.
     */
    inner class GetVerifyCodeServerInterface(private val mResult: PhoneVerifyCodeResultModel) : PayHttpCallback<SendMessageResponse> {


        /**
         * The attach check is repeated because the view may have been detached while the request
         * was in flight.
         */
        override fun onSucceed(responseModel: SendMessageResponse?) {
            if (!isViewAttached()) {
                return
            }
            if (null != mCacheBean) {
                // the view stays attached only while a card alert is waiting for the user
                var keepAttached = true
                // Only bit 0 of vCodeStatus matters here: a status of 3 gives 3 and 1 = 1 and
                // clears the code, while 2 gives 0 and leaves it.
                if (responseModel?.vCodeStatus != null && (responseModel.vCodeStatus and 1) == 1) {
                    view?.clearSmsCode(true)
                }

                // Non-discount results start the resend countdown; discount results hide the
                // progress circle and refresh discount data instead.
                if (!PaymentUtil.isDiscountResult(mResult.result)) {
                    view?.startCountdown()
                } else {
                    view?.hideProgressCircle()
                    // For results 33 and 34, the discount this presenter was built with is removed
                    // from the cache, provided both the cache's discount model and mDiscount
                    // exist.
                    if ((mResult.result == 33 || mResult.result == 34) && mCacheBean!!.discountCacheModel != null && mDiscount != null) {
                        DiscountUtils.removeDiscount(mCacheBean!!.discountCacheModel, mDiscount!!.discountKey)
                    }
                    DiscountUtils.handlenDisabledDiscountRC(responseModel?.head?.code, mCacheBean, mDiscount?.discountKey)
                    // Server discounts are converted and merged into the cached list before any
                    // filtering, so the list and the supported keys below see the unfiltered
                    // discounts.
                    mCacheBean!!.discountInfoList = PaymentUtil.unionList(mCacheBean!!.discountInfoList,
                            mResult.discounts?.map { PayDiscountTransUtils.discountTrans(it) }) as? ArrayList<PayDiscountInfo>

                    // The four checks are independent, so a selected pay type that combines
                    // several types updates the supported discount keys on each matching model.
                    if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 2)) {
                        PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCardModel?.selectCreditCard)
                    }
                    if (OrdinaryPayThirdUtils.isThirdPay(mCacheBean!!.selectPayInfo.selectPayType) && mCacheBean!!.selectThirdPayViewModel != null) {
                        PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCacheBean!!.selectThirdPayViewModel.infoModel)
                    }
                    if (OrdinaryPayThirdUtils.isDigitalCurrency(mCacheBean!!.selectPayInfo.selectPayType) && mCacheBean!!.selectDCPayViewModel != null) {
                        PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCacheBean!!.selectDCPayViewModel.infoModel)
                    }
                    if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 512)) {
                        PaymentUtil.updateSupportDiscountKeys(mResult.discounts,
                                mCacheBean!!.takeSpendViewModel.financeExtendPayWayInformationModel)
                    }
                }
                // Result 100000 only stores the referenceID on the bank card page model; it skips
                // all alerts and the detach below, so the countdown started above keeps running.
                if (mResult.result == 100000) {
                    if (mCardModel?.bankCardPageModel != null) mCardModel?.bankCardPageModel!!.referenceID = mResult.referenceID
                } else {
                    // Result 2 moves focus to card input only when a card is selected and PayUtil
                    // says its number is needed for this operation.
                    if (mCardModel?.selectCreditCard != null && PayUtil.needBankCardNO(mCardModel?.selectCreditCard, mOperateEnum) && mResult.result == 2) {
                        view?.requestCardInputFocusIfNeeded()
                    }

                    // The coupons are filtered here, so showDiscountAlert receives the filtered
                    // list.
                    mResult.discounts = filterCouponsV2(mResult.discounts)
                    if (!PaymentUtil.isDiscountResult(mResult.result)) {
                        if (mResult.result == 48) {
                            // Result 48 hands the message and the selected card's bank code to the
                            // view, then detaches.
                            view?.associateWithBank(mResult.reulstMessage, mCardModel?.selectCreditCard?.bankCardInfo?.bankCode)
                            keepAttached = false

                        } else if (mResult.result == 47) {
                            // 盾卡过期
                            val activity = CtripPayInit.currentActivity as? FragmentActivity
                            // The half home fragment is hidden and loading stopped before an alert
                            // appears. If the card half fragment exists, a single-button alert
                            // runs handleCardOutExpireDateCode; otherwise the update-card alert
                            // offers that handler or goToCardsFragment.
                            hideHalfHomeFragment(activity?.supportFragmentManager)
                            RichVerificationHelper.commonLoading(activity?.supportFragmentManager, false)
                            val part = activity?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                            if (part is PayCardHalfFragment) {
                                val btnMsg = PayResourcesUtil.getString(R.string.pay_yes_i_know)
                                AlertUtils.showSingleButtonExcute(activity, mResult.reulstMessage, btnMsg) { handleCardOutExpireDateCode(activity) }
                            } else {
                                showUpdateCardAlert(activity?.supportFragmentManager, mResult.reulstMessage, { handleCardOutExpireDateCode(activity) }, { goToCardsFragment(activity) })
                            }
                        } else if (mResult.result == 52) {
                            // 盾卡需重新查询修改
                            val activity = CtripPayInit.currentActivity as? FragmentActivity
                            // Same flow as result 47, but both alert paths end in
                            // handleReVerifyCardInfoCode.
                            hideHalfHomeFragment(activity?.supportFragmentManager)
                            RichVerificationHelper.commonLoading(activity?.supportFragmentManager, false)
                            val part = activity?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                            if (part is PayCardHalfFragment) {
                                val btnMsg = PayResourcesUtil.getString(R.string.pay_yes_i_know)
                                AlertUtils.showSingleButtonExcute(activity, mResult.reulstMessage, btnMsg) { handleReVerifyCardInfoCode(activity) }
                            } else {
                                showUpdateCardAlert(activity?.supportFragmentManager, mResult.reulstMessage, { handleReVerifyCardInfoCode(activity) }, { goToCardsFragment(activity) })
                            }
                        } else {
                            // Any other non-discount result only shows the message as a toast and
                            // detaches.
                            CommonUtil.showToast(mResult.reulstMessage)
                            keepAttached = false
                        }
                    } else {
                        view?.showDiscountAlert(mResult.reulstMessage, mResult.discounts, mResult.result)
                        keepAttached = false
                    }
                    // Result 4 and discount results clear the entered code; every other result
                    // resets the countdown at once. For example, result 48 resets the countdown
                    // and then detaches.
                    if (mResult.result == 4 || PaymentUtil.isDiscountResult(mResult.result)) {
                        view?.clearSmsCode(false)
                    } else {
                        view?.resetCountdownImmediately()
                    }
                    if (!keepAttached)
                        detachView()
                }
            }
        }
        /**
         * Runs without an attach check; the safe calls make it a no-op on the view if none is
         * attached, and it always detaches.
         */
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            view?.hideProgressCircle()
            detachView()
        }
    }

    /**
     * Clearing referenceID keeps a value stored after an earlier 100000 result from being sent
     * again.
     */
    internal fun handleCardOutExpireDateCode(context: FragmentActivity?) {
        if (mCacheBean?.cardViewPageModel?.bankCardPageModel != null) {
            mCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
        }
        val part = context?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
        if (context != null && part is PayCardHalfFragment) {
            showHalfHomeFragment(context.supportFragmentManager)
            // Flags 0 pop entries above the card half fragment while keeping that fragment itself
            // on the stack.
            context.supportFragmentManager.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
            val payCard = part

            // When the expire-date holder exists, only its content is cleared; otherwise the
            // registered callback is asked to update with PayCardOperateEnum.UPDATE and 1.
            if (payCard.payCreditCardView?.mExpireDateViewHolder != null) {
                payCard.payCreditCardView?.mExpireDateViewHolder?.clearContent()
            } else {
                if (mCardOutExpireDateToUpdateCard != null) {
                    mCardOutExpireDateToUpdateCard!!.onUpdate(PayCardOperateEnum.UPDATE, 1)
                }
            }
        } else {
            // Without the card half fragment, the view is told it will close, every half-screen
            // fragment is removed and the view is told to update card info with false.
            view?.notifyWillClose()
            showHalfHomeFragment(context?.supportFragmentManager)
            removeHalfScreenAllFragment(context?.supportFragmentManager)
            view?.setCardInfo2Update(false)
        }
        // Detaches on both branches, so this presenter stops driving the view once the alert has
        // been handled.
        detachView()
    }

    /**
     * Same structure as handleCardOutExpireDateCode, except that the card fragment switches to
     * PayCardOperateEnum.ADD with 2, and the fallback branch passes true to setCardInfo2Update.
     */
    fun handleReVerifyCardInfoCode(context: FragmentActivity?) {
        if (mCacheBean?.cardViewPageModel?.bankCardPageModel != null) {
            mCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
        }
        val part = context?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
        if (context != null && part is PayCardHalfFragment) {
            showHalfHomeFragment(context.supportFragmentManager)
            context.supportFragmentManager?.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
            part.updateCardEnumAndView(PayCardOperateEnum.ADD, 2)
        } else {
            view?.notifyWillClose()
            showHalfHomeFragment(context?.supportFragmentManager)
            removeHalfScreenAllFragment(context?.supportFragmentManager)
            view?.setCardInfo2Update(true)
        }
        detachView()
    }

    /**
     * Unlike the two handlers above, this does not detach, so the presenter stays bound to the
     * view after navigating to the cards fragment.
     */
    internal fun goToCardsFragment(context: FragmentActivity?) {
        view?.notifyWillClose()
        showHalfHomeFragment(context?.supportFragmentManager)
        removeHalfScreenAllFragment(context?.supportFragmentManager)
        view?.goToCardsFragment()
    }


}
