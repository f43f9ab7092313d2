/*
 * Turns the failure result of a submitted front-page payment into the next step on screen.
 * onFailure first clears any SMS code state and hides loading, then branches on the result code.
 * Depending on the code it shows an alert or toast, opens a card-update or discount dialog, or
 * hands the code to the caller's IProcessPayFail. Most branches report back through
 * IFrontResultView by calling onPayFail, asking for pay-type reselection, switching verification
 * or resubmitting through paySubmit, often after changing the shared PaymentCacheBean (selected
 * card, validatePolicy, password info). Code 36 starts an asynchronous second-route card lookup
 * whose callback rebinds the card and reopens the card half screen.
 */
package ctrip.android.pay.front.submit

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.constant.HalfFragmentTag
import ctrip.android.pay.business.bankcard.fragment.PayCardHalfFragment
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.presenter.PayDiscountPresenter
import ctrip.android.pay.presenter.PayDiscountUnavailablePresenter
import ctrip.android.pay.presenter.UsedCardSecondRoutePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.PayFaceVerify
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.component.IProcessPayFail
import ctrip.android.pay.view.iview.IUsedCardView
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.RichVerificationHelper
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment
import ctrip.android.pay.view.utils.showUpdateCardAlert
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

/**
 * Beyond the activity and cache taken from data, the only state is the face verifier, which is
 * built lazily, so one instance can handle several failures in a row.
 */
class PayFrontResultHandler(
    var data: IPayInterceptor.Data?,
    activity: FragmentActivity?,
    cacheBean: PaymentCacheBean?,
    private val iResultView: IFrontResultView
) {

    /**
     * Both fields are read once at construction from data, so reassigning the public data property
     * later does not change them, while the card callbacks read data itself afresh.
     */
    private var mActivity: FragmentActivity? = data?.fragmentActivity
    private var mCacheBean: PaymentCacheBean? = data?.paymentCacheBean

    /**
     * Created on first use by getPayFaceVerify and kept for the handler's lifetime.
     */
    private var mPayFaceVerify: PayFaceVerify? = null

    /**
     * 支付已提交，结果为失败
     * @param result 回包信息
     * @param failureProcessor 付款回调处理器
     * @return 回调是否已经处理
     */
    fun onFailure(result: Result<*>?, failureProcessor: IProcessPayFail): Boolean {
        // Runs before any branch, so a stale SMS code is cleared whatever the outcome.
        resetSmsCodeOperation()
        RichVerificationHelper.commonLoading(mActivity?.supportFragmentManager, false)
        // A null result becomes code -1 with an empty message, which matches no listed case and
        // falls through to the else branch.
        val code = result?.code ?: -1
        val message = result?.message ?: ""
        when (code) {
            8, 9 -> {
                failureProcessor.startPayFailProcssWithErrorCode(code, message)
                return false
            }
            4 -> {
                failureProcessor.startPayFailProcssWithErrorCode(code, message)
                return false
            }
            14 -> {
                // The failure is reported only after the user dismisses the dialog, yet the method
                // returns false at once.
                AlertUtils.showSingleButtonExcute(
                    mActivity,
                    message,
                    PayResourcesUtil.getString(R.string.pay_yes_i_know)
                ) {
                    iResultView?.onPayFail(code, message)
                }
                return false
            }
            31,
            32,
            33,
            34 -> {
                PayDiscountUnavailablePresenter(mCacheBean, mActivity).updataDiscountItem(false)
                // chooseInstallment is true when the selected credit card's installment count is
                // above zero, and isChoose0Installment only when it is exactly zero; with no card
                // or no installment model insNum is null, so both are false.
                onDiscountUnavailable(
                    code,
                    message,
                    CtripDialogHandleEvent { showHalfHomeFragment(mActivity?.supportFragmentManager) },
                    (mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum
                        ?: 0) > 0,
                    mCacheBean?.cardViewPageModel?.selectCreditCard?.cardInstallmentDetailModel?.insNum == 0
                )
                return true
            }
            48 -> {
                CommonUtil.showToast(message)
                // changePayType runs first and the pay-type page opens only in its callback.
                PayFrontUtil.changePayType(mActivity, mCacheBean) {
                    iResultView?.go2SelectPayTypePage()
                }
                return true
            }
            18, 25 -> {
                // A null bankListOfSelf yields null and therefore the generic text; e.g. three
                // entries of which two have payType 0 leave one, so the single-choice text is
                // used.
                val otherPayTypes = mCacheBean?.bankListOfSelf?.filter { it.payType != 0 }
                // with exactly one other pay type, the button offers it directly
                val positiveText = if (otherPayTypes != null && otherPayTypes.size == 1) {
                    R.string.payV2_front_choice_other_pay_text
                } else {
                    R.string.pay_change_paytype
                }
                // The confirm action opens pay-type selection with the error code, and the cancel
                // action reports the failure to the view.
                AlertUtils.showExcute(
                    mActivity,
                    message,
                    PayResourcesUtil.getString(positiveText),
                    PayResourcesUtil.getString(R.string.pay_cancel),
                    {
                        PayFrontUtil.changePayType(mActivity, mCacheBean) {
                            iResultView?.go2SelectPayTypePage(code)
                        }
                    },
                    {
                        iResultView?.onPayFail(code, message)
                    },
                    false,
                    "",
                    "pay_front"
                )
                return true
            }
            47 -> {
                // On confirm the card reference ID is emptied and the half screen is reopened. If
                // the card half fragment is present, the stack is popped back to it and the card
                // is either cleared of its expiry date or switched to UPDATE mode; otherwise the
                // interceptor gets setCardInfo2Update(false). On cancel the half screen is
                // reopened and pay-type selection follows.
                showUpdateCardAlert(
                    mActivity?.supportFragmentManager,
                    result?.message,
                    {
                        mCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
                        showHalfHomeFragment(mActivity?.supportFragmentManager)
                        val fragment =
                            mActivity?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                        if (fragment is PayCardHalfFragment) {
                            // With flag 0, popBackStack removes only the entries above the named
                            // one and keeps that entry itself.
                            mActivity?.supportFragmentManager?.popBackStack(
                                HalfFragmentTag.payCardHalfFragment_TAG, 0
                            )
                            // When the credit card view has an expiry-date holder, only its
                            // content is cleared; otherwise the fragment is switched to UPDATE
                            // with 1.
                            if (fragment.getPayCreditCardView()?.mExpireDateViewHolder != null) {
                                fragment.getPayCreditCardView()?.mExpireDateViewHolder?.clearContent()
                            } else {
                                fragment.updateCardEnumAndView(PayCardOperateEnum.UPDATE, 1)
                            }
                        } else {
                            data?.ordinaryPayCardInterceptor?.setCardInfo2Update(false)
                        }
                    },
                    {
                        showHalfHomeFragment(mActivity?.supportFragmentManager)
                        PayFrontUtil.changePayType(mActivity, mCacheBean) {
                            iResultView?.go2SelectPayTypePage()
                        }
                    }
                )
                return true
            }
            66 -> {
                CommonUtil.showToast(message)
                // Only the first risk-and-password entry counts. Its verifyCodeType "1" gives 2,
                // "2" and "3" give 1, and "5" gives 3. Any other type, or no entry, gives null, so
                // only the toast is shown and the verification is left as it was.
                val selectVerifyCode = mCacheBean?.riskVerifyViewModel?.riskAndPwdInfos?.firstOrNull()
                    ?.let { riskAndPwdInfo ->
                        when (riskAndPwdInfo.verifyCodeType) {
                            "1" -> 2
                            "2" -> 1
                            "3" -> 1
                            "5" -> 3
                            else -> null
                        }
                    }
                if (selectVerifyCode != null) {
                    mCacheBean?.validatePolicy = selectVerifyCode
                    // True only for policy 3, that is for verifyCodeType "5".
                    val faceFailed = selectVerifyCode == 3

                    iResultView?.changeVerify(selectVerifyCode, faceFailed)
                }
                return true
            }
            61 -> {
                // The stored password auth info is dropped before the failure is reported, so the
                // cache no longer holds it when the view handles the failure.
                mCacheBean?.passwordAuthInfo = null
                CommonUtil.showToast(message)
                iResultView?.onPayFail(code, message)
                return true
            }
            52 -> {
                // Shows the message with its asterisk-marked parts styled; see showChangeAlert.
                showChangeAlert(mActivity, message)
                return true
            }
            42 -> {
                // Uses the lazily built verifier and informs it before the view hears of the
                // failure.
                getPayFaceVerify().faceFailedOrCancel(false)
                iResultView?.onPayFail(code, message)
                return true
            }
            36 -> {
                // Confirm asks for a second route for the selected card, and cancel goes to
                // pay-type selection.
                showUpdateCardAlert(
                    mActivity?.supportFragmentManager,
                    result?.message,
                    {
                        getSecondRoute(code, message)
                    },
                    {
                        PayFrontUtil.changePayType(mActivity, mCacheBean) {
                            iResultView?.go2SelectPayTypePage()
                        }
                    }
                )
                return true
            }
            76, 13, 38, 39 -> {
                CommonUtil.showToast(message)
                iResultView?.onPayFail(code, message)
                return true
            }
            11 -> {
                // The values are built with string templates, so a missing order id or business
                // type is logged as the text null.
                PayUbtLogUtil.payLogAction(
                    "c_pay_bank_maintenance",
                    "${mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId}",
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    "${mCacheBean?.orderSubmitPaymentModel?.businessTypeEnum}"
                )
                AlertUtils.showSingleButtonExcute(
                    mActivity,
                    message,
                    PayResourcesUtil.getString(R.string.pay_yes_i_know)
                ) {
                    iResultView?.onPayFail(code, message)
                }
                return false
            }
            else -> {
                // Catches unlisted codes, including -1 from a null result.
                failureProcessor.startPayFailProcssWithErrorCode(code, message)
                return false
            }
        }
    }


    /**
     * Builds the verifier once and returns the same instance from then on. The store value is the
     * stage info's realSource only when PaymentType.containPayType finds 512 in the selected pay
     * type, and empty otherwise; a missing failure text becomes empty.
     */
    private fun getPayFaceVerify(): PayFaceVerify {
        if (mPayFaceVerify == null) {

            val needSaveCheckGuaranteeStore =
                        if(PaymentType.containPayType(mCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) (mCacheBean?.stageInfoModel?.realSource ?: "") else ""
                    mPayFaceVerify = PayFaceVerify(
                        mCacheBean?.riskVerifyViewModel,
                        mActivity,
                        mCacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                        needSaveCheckGuaranteeStore,
                        mCacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: "",
                        LogTraceUtil.getLogTraceViewModel(mCacheBean),
                        false,
                        false
                    )

        }
        // Non-null here because the block above assigns it whenever it was null.
        return mPayFaceVerify!!
    }

    /**
     * errorCode and errorMsg are the original submit failure, which is reported to the view on
     * every outcome except success.
     */
    private fun getSecondRoute(errorCode: Int, errorMsg: String) {
        val result = object : ResultCallback<BankCardItemModel, Void> {
            // Code 0 rebinds the returned card. Code -2 shows the server message and reports the
            // failure after acknowledgement, and -1 shows a network-unavailable toast. A null
            // result falls into the else branch.
            override fun onResult(result: Result<BankCardItemModel>?): Void? {
                when (result?.code) {
                    0 -> {
                        showPaymentCardViewSecondRoute(result)
                    }
                    -2 -> {
                        AlertUtils.showErrorInfo(
                            mActivity,
                            result?.message,
                            PayResourcesUtil.getString(R.string.pay_yes_i_know),
                            "PAY_SECOND_ROUTE_FAILED"
                        ) {
                            iResultView?.onPayFail(errorCode, errorMsg)
                        }
                    }
                    -1 -> {
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_foundation_network_unavailable))
                        iResultView?.onPayFail(errorCode, errorMsg)
                    }
                    else -> {
                        iResultView?.onPayFail(errorCode, errorMsg)
                    }
                }
                // The callback's type is Void, so null is the only value it can return.
                return null
            }
        }
        val usedCardSecondRoutePresenter = UsedCardSecondRoutePresenter(result)
        // The attached view supplies just the current activity.
        usedCardSecondRoutePresenter.attachView(object : IUsedCardView {
            override fun getFragmentActivity(): FragmentActivity? {
                return mActivity
            }
        })
        val paramsBuilder =
            UsedCardSecondRoutePresenter.ParamsBuilder()
                .setCardSecondRouteModel(
                    UsedCardSecondRoutePresenter.getCardSecondRouteModel(
                        mCacheBean
                    )
                )
                .setCardInfo(mCacheBean?.cardViewPageModel?.selectCreditCard)
        // The amount still to pay is the main order amount minus the travel money used without
        // service fee, formatted by PayAmountUtils; e.g. 10000 minus 2500 gives 7500 before
        // formatting. With no cache an empty amount is sent.
        val nowStillNeedToPay = if (mCacheBean != null) {
            PayAmountUtils.toDecimalString(mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue - mCacheBean!!.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
        } else {
            ""
        }
        usedCardSecondRoutePresenter.requestSecondRoute(
            paramsBuilder,
            amount = nowStillNeedToPay
        )
    }

    /**
     * Makes the second-route card the selected card, carrying over details from the card it
     * replaces.
     */
    private fun showPaymentCardViewSecondRoute(result: Result<BankCardItemModel>?) {
        if (result == null) {
            return
        }

        // The phone number is copied only when the old card has one, so an empty old number never
        // blanks the new card's number.
        if (!StringUtil.emptyOrNull(mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.phoneNum)) {
            result.data?.bankCardInfo?.phoneNum =
                mCacheBean?.cardViewPageModel?.selectCreditCard?.bankCardInfo?.phoneNum
        }
        // needPassword is computed from the old card before the next lines replace it; moving it
        // below them would evaluate the new card instead.
        result.data?.inputCtrl_RebindCard?.needPassword = PayUtil.needPassword(
            mCacheBean?.cardViewPageModel?.selectCreditCard,
            mCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum
        )
        mCacheBean?.selectPayInfo?.selectCardModel = result.data
        mCacheBean?.cardViewPageModel?.selectCreditCard = result.data
        showHalfHomeFragment(mActivity?.supportFragmentManager)
        val fragment = mActivity?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
        // If the card half fragment exists, it is brought back to the top and switched to
        // REBIND_CARD; otherwise the operate mode is set on the cache and the card screen is
        // opened through data.
        if (fragment is PayCardHalfFragment) {
            // pop back until the card fragment itself has been reached
            mActivity?.supportFragmentManager?.fragments?.let { fragments ->
                for (other_fragment in fragments) {
                    // Pops back to the fragment's tag once per list element, up to and including
                    // the element that is the card fragment itself.
                    mActivity?.supportFragmentManager?.popBackStack(
                        fragment.tagName, 0
                    )

                    if (other_fragment == fragment) {
                        break
                    }
                }
            }
            fragment.updateCardEnumAndView(PayCardOperateEnum.REBIND_CARD)
        } else {
            // Inside run, this is the cache bean, so the handler's data has to be named through
            // this@PayFrontResultHandler.
            mCacheBean?.run {
                PayOnBankSelectedListener(null).updateOperateEnum(
                    this,
                    PayCardOperateEnum.REBIND_CARD
                )
                // After updateOperateEnum, the selected card is copied into selectPayInfo and
                // given the page model's operate mode.
                mCacheBean?.selectPayInfo?.selectCardModel =
                    mCacheBean?.cardViewPageModel?.selectCreditCard
                mCacheBean?.cardViewPageModel?.selectCreditCard?.operateEnum =
                    mCacheBean?.cardViewPageModel?.operateEnum
                val payData = this@PayFrontResultHandler.data
                // A PayFrontInvocation reruns its own flow, and any other data asks its card
                // interceptor to open the card half fragment.
                if (payData is PayFrontInvocation) {
                    payData.invoke()
                } else {
                    payData?.ordinaryPayCardInterceptor?.go2CardHalfFragment(this@PayFrontResultHandler.data)
                }
            }
        }
    }

    private fun resetSmsCodeOperation() {
        // Acts only when the lowest bit of vCodeStatus is set; e.g. status 3 clears the codes,
        // while status 2 or null returns early.
        if (mCacheBean?.vCodeStatus?.and(1) != 1) {
            return
        }
        CardUtil.clearVerifyCode(mActivity?.supportFragmentManager, false, true)
        RichVerificationHelper.clearSmsCode(mActivity?.supportFragmentManager)
    }


    /**
     * 优惠不可用的回调
     * @param errorCode 错误码，可能有回包的，也可能是提交时的判断
     * @param errorMsg 错误信息，提交时判断可能有的
     * @param changeInstallmentCallback 点击选择分期的回调，用于更新半屏界面
     * @param chooseInstallment 点击选择分期时判断可不可以点击
     */
    private fun onDiscountUnavailable(
        errorCode: Int? = -1,
        errorMsg: String,
        changeInstallmentCallback: CtripDialogHandleEvent? = null,
        chooseInstallment: Boolean = false,
        isChoose0Installment: Boolean = false
    ) {
        // The half screen is hidden first, and the installment callback supplied for codes 31 to
        // 34 shows it again.
        hideHalfHomeFragment(mActivity?.supportFragmentManager)
        showDiscountAlert(
            object : PayDiscountPresenter.DiscountCallback{
                // Cancel recomputes the pay-type list discount for the amount still to pay (0 when
                // missing), applies it, refreshes the view and reports failure, using code 0 when
                // errorCode is null.
                override fun onCancel() {
                    val discount = DiscountUtils.getPayTypeListDiscount(
                        mCacheBean?.discountCacheModel?.discountModelList,
                        mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L,
                        mCacheBean?.selectPayInfo ?: PayInfoModel()
                    )
                    PayDiscountUnavailablePresenter(
                        mCacheBean, mActivity
                    ).updateCouponViews(
                        discount
                    )
                    PayLogUtil.payLogDevTrace("o_pay_discount_error_alert_cancel")
                    iResultView?.onUpdateDiscount()
                    iResultView?.onPayFail(errorCode ?: 0, errorMsg)
                }

                // Continue drops the discount, refreshes the view and resubmits.
                override fun onContinue() {
                    PayLogUtil.payLogDevTrace("o_pay_discount_error_alert_continue")
                    PayDiscountUnavailablePresenter(
                        mCacheBean, mActivity
                    ).gaveUpDiscount()
                    iResultView?.onUpdateDiscount()
                    autoPayOrGoBack()
                }

                // Choosing another discount applies it and resubmits straight away.
                override fun onChooseDiscount(discount: PayDiscountInfo?) {
                    PayDiscountUnavailablePresenter(
                        mCacheBean, mActivity
                    ).updateCouponViews(
                        discount
                    )
                    iResultView?.onUpdateDiscount()
                    autoPayOrGoBack()
                }
            },
            errorCode,
            changeInstallmentCallback,
            chooseInstallment,
            CtripDialogHandleEvent {
                // The change-pay-type action recomputes and applies the discount as cancel does,
                // then switches pay type instead of reporting failure.
                val discount = DiscountUtils.getPayTypeListDiscount(
                    mCacheBean?.discountCacheModel?.discountModelList,
                    mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L,
                    mCacheBean?.selectPayInfo ?: PayInfoModel()
                )
                PayDiscountUnavailablePresenter(
                    mCacheBean, mActivity
                ).updateCouponViews(discount)
                iResultView?.onUpdateDiscount()
                PayFrontUtil.changePayType(mActivity, mCacheBean) {
                    iResultView?.go2SelectPayTypePage()
                }
            }
        )
    }


    /**
     * 提示优惠不可用信息
     * @param callBack 点击回调
     * @param errorCode 错误码
     * @param changeInstallmentCallback 点击选择分期的回调
     * @param chooseInstallment 能不能点击选择分期
     */
    private fun showDiscountAlert(
        callBack: PayDiscountPresenter.DiscountCallback,
        errorCode: Int? = -1,
        changeInstallmentCallback: CtripDialogHandleEvent? = null,
        chooseInstallment: Boolean = false,
        changePayType: CtripDialogHandleEvent? = null
    ) {
        // errorCode must not be null here, because the !! throws a NullPointerException otherwise.
        PayDiscountUnavailablePresenter(mCacheBean, mActivity).showDiscountAlert(
            mCacheBean?.errorMessage,
            mCacheBean?.availableDiscount,
            callBack,
            1,
            errorCode!!,
            changeInstallmentCallback,
            chooseInstallment,
            changePayType
        )
    }

    private fun autoPayOrGoBack(){
        iResultView?.paySubmit()
    }

    /**
     * Message parts marked with asterisks get the pay_text_eb7c40_bold style. Confirm resets the
     * reference ID, reopens the half screen, then either pops back to the card fragment and
     * switches it to ADD with 2 or calls setCardInfo2Update(true) on the interceptor; cancel
     * changes pay type.
     */
    private fun showChangeAlert(activity: FragmentActivity?, discountMessage: String) {
        showUpdateCardAlert(
            activity?.supportFragmentManager,
            CharsHelper.formatTextWithAsterisk(discountMessage) { builder, _, sequence ->
                builder.appendAppearance(
                    sequence,
                    R.style.pay_text_eb7c40_bold
                )
            },
            {
                // Inside run, referenceID resolves on the bank card page model, and nothing
                // happens if any link in the chain is null.
                mCacheBean?.cardViewPageModel?.bankCardPageModel?.run {
                    referenceID = ""
                }
                showHalfHomeFragment(mActivity?.supportFragmentManager)
                val fragment =
                    mActivity?.supportFragmentManager?.findFragmentByTag(HalfFragmentTag.payCardHalfFragment_TAG)
                if (fragment is PayCardHalfFragment) {
                    mActivity?.supportFragmentManager?.popBackStack(
                        HalfFragmentTag.payCardHalfFragment_TAG, 0
                    )
                    fragment.updateCardEnumAndView(PayCardOperateEnum.ADD, 2)
                } else {
                    data?.ordinaryPayCardInterceptor?.setCardInfo2Update(true)
                }

            },
            {
                PayFrontUtil.changePayType(mActivity, mCacheBean) {
                    iResultView?.go2SelectPayTypePage()
                }
            }
        )
    }

}
