/*
 * Requests an SMS verification code for the current payment and reacts to the result code the
 * server returns. sendSmsCode creates a fresh PhoneVerifyCodeResultModel and hands the same
 * instance to PaySendMessageHTTP and to the inner callback, so the callback reads the fields of
 * the model the request was given. The outer presenter holds the cache bean, discount, card model,
 * operate enum and card-update callback, and the callback reads all of them. A success with result
 * 100000 keeps the view attached. Every other result, and every failure, ends in detachView,
 * either at once or when the user confirms an alert.
 */
package ctrip.android.payv2.presenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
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
import ctrip.android.payv2.R
import ctrip.android.payv2.http.model.SendMessageResponse
import ctrip.android.payv2.http.service.PaySendMessageHTTP
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.utils.PaymentUtil
import ctrip.android.payv2.view.utils.RichVerificationHelper
import ctrip.android.payv2.view.utils.filterCouponsV2
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.utils.showHalfHomeFragment
import ctrip.android.payv2.view.viewmodel.CardViewPageModel

class SmsSendPresenter : CommonPresenter<ISmsViewRole> {

    /**
     * Both sendSmsCode and onSucceed return without doing anything while this is null.
     */
    private var mCacheBean: PaymentCacheBean? = null
    /**
     * Supplies the discountKey that is removed from the cache on results 33 and 34.
     */
    private var mDiscount: PDiscountInformationModel? = null
    /**
     * Receives the returned referenceID on result 100000, and supplies the selected credit card
     * for the discount-key and focus checks.
     */
    private var mCardModel: CardViewPageModel? = null
    /**
     * Passed to PayUtil.needBankCardNO when result 2 decides whether to focus the card input.
     */
    private var mOperateEnum: PayCardOperateEnum? = null
    /**
     * Read only on the result 47 path, when the card half fragment has no expire-date holder.
     */
    private var mCardOutExpireDateToUpdateCard: IUpdateCardEnumAndView? = null

    /**
     * All arguments may be null. They are stored as given, and nothing else is set up before a
     * view is attached.
     */
    constructor(discount: PDiscountInformationModel?, cacheBean: PaymentCacheBean?,
                cardModel: CardViewPageModel?, operateEnum: PayCardOperateEnum?) : super() {
        mCacheBean = cacheBean
        mDiscount = discount
        mCardModel = cardModel
        mOperateEnum = operateEnum
    }

    /**
     * Returns silently when no view is attached or there is no cache bean. Each call uses its own
     * result model, so overlapping requests do not share result fields.
     */
    fun sendSmsCode() {
        if (!isViewAttached) {
            return
        }
        if (mCacheBean == null) {
            return
        }
        val result = PhoneVerifyCodeResultModel()
        PaySendMessageHTTP.requestSmsCode(mCacheBean, mCardModel, result,
                GetVerifyCodeServerInterface(result))
    }

    /**
     * Has effect only if it is set before a result 47 alert is confirmed.
     */
    fun setCardOutExpireDateCallbck(cardOutExpireDateToUpdateCard: IUpdateCardEnumAndView?) {
        mCardOutExpireDateToUpdateCard = cardOutExpireDateToUpdateCard
    }

    /**
     * Handles the SMS request outcome on behalf of the enclosing presenter and reads its fields
     * directly.
     */
    inner class GetVerifyCodeServerInterface(resultModel: PhoneVerifyCodeResultModel) : PayHttpCallback<SendMessageResponse> {
        private var mResult: PhoneVerifyCodeResultModel

        override fun onSucceed(response: SendMessageResponse?) {
            if (!isViewAttached || mCacheBean == null) {
                return
            }

            // Tests bit 0 of vCodeStatus. For example, 3 and 1 gives 1, so input may be skipped,
            // while 2 and 1 gives 0, so it may not.
            val canSkipInput = response?.vCodeStatus != null && response.vCodeStatus and (1 shl 0) == 1 shl 0
            if(canSkipInput){
                view?.clearSmsCode(true)
            }

            // A result that is not a discount result just starts the resend countdown. A discount
            // result stops the progress circle and reconciles the cached discounts.
            if (!PaymentUtil.isDiscountResult(mResult.result)) {
                view?.startCountdown()
            } else {
                view?.hideProgressCircle()
                // Only results 33 and 34 drop the current discount, and only when the cache has a
                // discountCacheModel and a discount was supplied.
                if (mResult != null && (mResult.result == 33 || mResult.result == 34)) {
                    if (mCacheBean != null && mCacheBean!!.discountCacheModel != null && mDiscount != null) {
                        DiscountUtils.removeDiscount(mCacheBean!!.discountCacheModel, mDiscount!!.discountKey)
                    }
                }
                DiscountUtils.handlenDisabledDiscountRC(response?.takeIf { it.head != null }?.head?.code,
                        mCacheBean, mDiscount?.discountKey)
                // Merges the server's discounts, converted to PayDiscountInfo, into the cached
                // discount list.
                mCacheBean!!.discountInfoList = PaymentUtil.unionList(mCacheBean!!.discountInfoList, mResult.discounts?.map {
                    PayDiscountTransUtils.discountTrans(it)
                }) as? ArrayList<PayDiscountInfo>
                // Each of the following checks updates the supported discount keys on the model
                // that matches the selected pay type. Flag 2 uses the selected credit card, then
                // third-party pay, then digital currency, and flag 512 uses the take-spend finance
                // model.
                if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 2)) {
                    PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCardModel?.selectCreditCard)
                }
                if (OrdinaryPayThirdUtils.isThirdPay(mCacheBean!!.selectPayInfo.selectPayType) && mCacheBean!!.selectThirdPayViewModel != null) {
                    PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCacheBean!!.selectThirdPayViewModel.infoModel)
                }
                if (OrdinaryPayThirdUtils.isDigitalCurrency(mCacheBean!!.selectPayInfo.selectPayType)) {
                    if (mCacheBean!!.selectDCPayViewModel != null) {
                        PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCacheBean!!.selectDCPayViewModel.infoModel)
                    }
                }
                if(PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 512)) {
                    PaymentUtil.updateSupportDiscountKeys(mResult.discounts, mCacheBean!!.takeSpendViewModel.financeExtendPayWayInformationModel)
                }
            }
            // record the referenceID
            if (mResult.result == 100000) {
                // The referenceID is stored only when a bank card page model exists. Result 100000
                // never detaches the view.
                if (mCardModel?.bankCardPageModel != null) mCardModel?.bankCardPageModel?.referenceID =
                        mResult.referenceID
            } else {
                // Result 2 moves focus to card input only when a card is selected and
                // needBankCardNO requires its number.
                if (mCardModel?.selectCreditCard != null && PayUtil.needBankCardNO(mCardModel?.selectCreditCard, mOperateEnum) && mResult.result == 2) {
                    view?.requestCardInputFocusIfNeeded()
                }
                // The coupons are filtered before any alert shows them.
                mResult.discounts = filterCouponsV2(mResult.discounts)

                // Stays true only on the 47 and 52 paths when the current activity is a
                // FragmentActivity. In those cases detachView is deferred to the alert button
                // instead of running below.
                var flag = true
                if (PaymentUtil.isDiscountResult(mResult.result)) { // 优惠券alert
                    view?.showDiscountAlert(mResult.reulstMessage, mResult.discounts, mResult.result)
                    flag = false
                } else if (mResult.result == 48) { //需要去关联
                    view?.associateWithBank(mResult.reulstMessage, mCardModel?.selectCreditCard?.bankCardInfo?.bankCode)
                    flag = false
                } else if (mResult.result == 47) { //卡过期
                    // For an expired card, the home half screen is hidden and loading stops while
                    // the alert is shown.
                    val activity = CtripPayInit.getCurrentActivity()
                    if (activity is FragmentActivity) {
                        hideHalfHomeFragment(activity.supportFragmentManager)
                        RichVerificationHelper.commonLoading(activity.supportFragmentManager, false)
                        AlertUtils.showSingleButtonExcute(activity, mResult.reulstMessage,
                                PayResourcesUtil.getString(R.string.pay_yes_i_know)
                        ) {
                            mCacheBean?.run {
                                cardViewPageModel?.run {
                                    bankCardPageModel?.run {
                                        // The stale referenceID is cleared so the next request
                                        // does not reuse it.
                                        referenceID = ""
                                    }
                                }
                            }
                            showHalfHomeFragment(activity.supportFragmentManager)
                            val alertFragment: Fragment? = activity.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                            if (alertFragment is PayCardHalfFragment) {
                                // With flags 0, popBackStack pops the entries above the card half
                                // fragment and leaves that fragment on top.
                                activity.supportFragmentManager?.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
                                // Clears the expiry field if the view has one. Otherwise the outer
                                // callback switches the card operation to UPDATE.
                                if (alertFragment.payCreditCardView?.mExpireDateViewHolder != null) {
                                    alertFragment.payCreditCardView?.mExpireDateViewHolder?.clearContent()
                                } else {
                                    mCardOutExpireDateToUpdateCard?.onUpdate(PayCardOperateEnum.UPDATE, 1)
                                }
                            } else {
                                // With no card half fragment, every half-screen fragment is
                                // removed and the view is told to update card info with false.
                                removeHalfScreenAllFragment(activity.supportFragmentManager)
                                view?.setCardInfo2Update(false)
                            }
                            detachView()
                        }
                    } else {
                        flag = false
                    }
                } else if (mResult.result == 52) {
                    // Mirrors the result 47 flow. The differences are that the card half fragment
                    // switches to ADD with 2, and the fallback passes true to setCardInfo2Update.
                    val activity = CtripPayInit.getCurrentActivity()
                    if (activity is FragmentActivity) {
                        hideHalfHomeFragment(activity.supportFragmentManager)
                        RichVerificationHelper.commonLoading(activity.supportFragmentManager, false)
                        AlertUtils.showSingleButtonExcute(activity, mResult.reulstMessage,
                                PayResourcesUtil.getString(R.string.pay_yes_i_know)
                        ) {
                            mCacheBean?.run {
                                cardViewPageModel?.run {
                                    bankCardPageModel?.run {
                                        referenceID = ""
                                    }
                                }
                            }
                            showHalfHomeFragment(activity.supportFragmentManager)
                            val alertFragment: Fragment? = activity.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                            if (alertFragment is PayCardHalfFragment) {
                                activity.supportFragmentManager?.popBackStack(HalfFragmentTag.payCardHalfFragment_TAG, 0)
                                alertFragment.updateCardEnumAndView(PayCardOperateEnum.ADD, 2)
                            } else {
                                removeHalfScreenAllFragment(activity.supportFragmentManager)
                                view?.setCardInfo2Update(true)
                            }
                            detachView()
                        }
                    } else {
                        flag = false
                    }
                } else { // 其他
                    // Any other result only shows the server message as a toast.
                    CommonUtil.showToast(mResult.reulstMessage)
                    flag = false
                }
                // Result 4 and discount results clear the entered code without the skip flag. All
                // others reset the countdown at once.
                if (mResult.result == 4 || PaymentUtil.isDiscountResult(mResult.result)) {
                    view?.clearSmsCode(false)
                } else {
                    view?.resetCountdownImmediately()
                }

                // Runs for every non-100000 result except the deferred alert cases.
                if (!flag) {
                    detachView()
                }
            }
        }

        /**
         * A failed request hides the progress circle and detaches. It neither starts nor resets
         * the countdown.
         */
        override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
            view?.run {
                hideProgressCircle()
            }
            detachView()
        }

        init {
            // Keeps the same model instance that sendSmsCode passed to the request.
            mResult = resultModel

        }
    }
}
