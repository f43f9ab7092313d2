/*
 * Applies the server's reply to a payment submit to the shared PaymentCacheBean and
 * OrderSubmitPaymentModel held by the constructor. handlePaymentSubmitSucceed clears per-attempt
 * state, then takes one of two branches: head codes 100000 and 12 store timing, third-party jump
 * data and the bill number, while any other code stores error, risk and discount data. After the
 * branch, both paths write verify-code, bind-card, vChain and front risk data to the cache.
 * handlePaymentSubmitFailure covers the case where the request itself failed, and records a fixed
 * error code instead.
 */
package ctrip.android.payv2.view.sdk.ordinarypay

import android.util.Pair

import androidx.fragment.app.FragmentActivity

import ctrip.android.bus.Bus
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.utils.PayDiscountCommonUtil
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayResult
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.business.viewmodel.ThirdPayRequestViewModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.enumModel.BasicBusinessTypeEnum
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel
import ctrip.android.payv2.http.model.SubmitPaymentResponse
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.success.SuccessProcess
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.utils.PayDiscountTransUtils
import ctrip.android.payv2.view.utils.PaymentUtil
import ctrip.android.payv2.view.utils.filterCoupons
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.business.util.ListUtil
import ctrip.foundation.util.CtripTime

/**
 * support orderInfo 模块《订单填写页》
 * its submit response call back
 */
class PaymentSubmitResponseHandler(private val mOrderSubmitModel: OrderSubmitPaymentModel?, private val mCacheBean: PaymentCacheBean?) {
    /**
     * Runs only when the cache, the order model and the response are all non-null; otherwise it
     * returns without touching any state.
     */
    public fun handlePaymentSubmitSucceed(fragmentActivity: FragmentActivity?, response: SubmitPaymentResponse?, startTime: Long) {
        if (null != mCacheBean && null != mOrderSubmitModel && null != response) {
            // The elapsed time is measured from the caller's startTime. For example, a start at
            // 1000 ms and a reply at 1450 ms logs "450".
            PayUbtLogUtil.payLogTraceTimeCost("o_pay_timecost_303", mOrderSubmitModel.orderID.toString(), mCacheBean.orderInfoModel.payOrderCommModel.requestId.toString(),
                    mCacheBean.busType.toString(),
                    (System.currentTimeMillis() - startTime).toString())
            // Clears the values a previous submit may have set, so that a reply lacking these
            // fields cannot leave stale ones behind. A missing head stores -1 as the errorCode.
            mCacheBean.seqId = ""
            mCacheBean.errorCode = response.head?.code ?: -1
            mCacheBean.passwordAuthInfo = null
            mCacheBean.riskVerifyViewModel?.riskAndPwdInfos = null
            mCacheBean.isPwdGuide = false
            mCacheBean.isSaveCardGuide = false
            mCacheBean.identityVerify = 0
            mCacheBean.pwdSetToken = ""
            mCacheBean.weChatMiniProgramUrl = ""
            mCacheBean.payDiscountGuideInfo = null
            var errorCode = ""
            // Both 100000 and 12 take the success branch. Only 12 later sets errorCode, which
            // routes its log to the nozero event at the end of the method.
            if (response.head?.code == 100000 || response.head?.code == 12) {
                //1、赋值给全局变量
                //替换支付后的成功页的引导信息
                mCacheBean.guideTasks = SuccessProcess(fragmentActivity, mCacheBean, null).buildGuideTasks(response.guideInfos)
                // currentTime is captured next to effectiveTime and minTime, which default to 0
                // when the reply omits them.
                mCacheBean.currentTime = CtripTime.getCurrentCalendar().timeInMillis
                mCacheBean.effectiveTime = response.orderLeftTime ?: 0
                mCacheBean.minTime = response.thresholdTime ?: 0
                if (response.head?.code == 12) {
                    errorCode = response.head?.code.toString()
                }
                // The jump data is built only when the reply carries thirdPartyInfo and the order
                // was submitted for third-party pay.
                if (response.thirdPartyInfo != null && mOrderSubmitModel.isUseThirdPay) {//返回跳转的URL
                    val viewModel = ThirdPayRequestViewModel(LogTraceUtil.getLogTraceViewModel(mCacheBean))
                    mCacheBean.thirdPayRequestViewModel = viewModel
                    val subPayType = mCacheBean.selectThirdPayViewModel.thirdSubPayType//是否为原来微信代付的链接
                    // For example, a subPayType of 4 gives 4 and 0xb = 0, so sig is used. A
                    // subPayType of 1 gives 1, so weixinDaifuUrl is used.
                    val urlString = if ((subPayType and 0xb) == 0) {
                        response.thirdPartyInfo?.sig.orEmpty()
                    } else {//如果为微信代付则获取微信代付url
                        response.weixinDaifuUrl.orEmpty()
                    }
                    viewModel.jumpUrl = urlString
                    viewModel.urlType = response.thirdPartyInfo?.type ?: -1
                    viewModel.referenceNo = response.thirdPartyInfo?.referenceno.orEmpty()
                    viewModel.payToken = mCacheBean.orderInfoModel.payOrderCommModel.payToken
                    viewModel.tripCouponAmount = response.discountAmount.orEmpty()
                    viewModel.billNo = response.payNo.orEmpty()
                }
                mOrderSubmitModel.billNO = response.payNo.orEmpty()
                mCacheBean.payResultModel?.billNo = response.payNo.orEmpty()
                val orderId = response.orderIdExtend
                // A null or zero orderIdExtend keeps the order ID already on the model.
                if (orderId != null && orderId != 0L) {
                    mOrderSubmitModel.orderID = orderId
                }
                mOrderSubmitModel.payResult = PayResult()
                // Code 12 stores payStatusBitMap 2; code 100000 stores 1.
                if (response.head?.code == 12) {
                    mOrderSubmitModel.payResult.payStatusBitMap = 2
                } else {
                    mOrderSubmitModel.payResult.payStatusBitMap = 1
                }
                // Train and both flight business types post the same bus call; other types post
                // nothing.
                if (BasicBusinessTypeEnum.Train.value == mOrderSubmitModel.businessTypeEnum) {
                    Bus.callData(null, "schedule/order_complete")
                } else if ((BasicBusinessTypeEnum.FlightInland.value == mOrderSubmitModel.businessTypeEnum) || (BasicBusinessTypeEnum.FlightInternational.value == mOrderSubmitModel.businessTypeEnum)) {
                    Bus.callData(null, "schedule/order_complete")
                }
                mCacheBean.cardInfoId = response.cardInfoId.orEmpty()
                mCacheBean.discountAmount = PayAmountUtils.formatString2Long(response.discountAmount)
            } else {
                // On the failure branch, risk-control data and the face token are reset so the
                // next attempt starts without them.
                mCacheBean.riskCtrlInfo.reset()
                mCacheBean.riskVerifyViewModel?.faceToken = ""
                mCacheBean.errorMessage = response.head?.message.orEmpty()
                // Only codes 16, 17 and 66 copy sendPhone into the risk view model.
                if (response.head?.code == 16 || response.head?.code == 17 || response.head?.code == 66) {
                    mCacheBean.riskVerifyViewModel?.riskShowPhoneNumber = response.sendPhone
                }
                mOrderSubmitModel.billNO = response.payNo.orEmpty()
                val orderId = response.orderIdExtend
                if (orderId != null && orderId != 0L) {
                    mOrderSubmitModel.orderID = orderId
                }
                mOrderSubmitModel.payResult = PayResult()
                // The failure branch also sets payStatusBitMap to 1, the same value as the 100000
                // success.
                mOrderSubmitModel.payResult.payStatusBitMap = 1
                //解析返回的优惠信息
                val discounts = ArrayList<PDiscountInformationModel>()
                val discountInfos = ArrayList<PayDiscountInfo>()
                val responseDiscounts = response.discountInfos
                if (!responseDiscounts.isNullOrEmpty()) {
                    for (info in responseDiscounts) {
                        // Each reply discount is converted, then parsed. Entries that parse to
                        // null are dropped from both lists, so the two lists stay the same length.
                        val model = PayDiscountCommonUtil.parseDiscountBackExtend(PayDiscountTransUtils.discountTrans(info))
                        if (model != null) {
                            discounts.add(model)
                            discountInfos.add(PayDiscountTransUtils.discountTrans(model))
                        }
                    }
                }
                // The parsed discounts are cloned, sorted, converted back to PayDiscountInfo and
                // then filtered before being stored as the available discounts.
                mCacheBean.availableDiscount = filterCoupons(PayDiscountCommonUtil.sortDiscountList(ListUtil.cloneList(discounts))
                        .map { PayDiscountTransUtils.discountTrans(it) } as ArrayList<PayDiscountInfo>)
                // New discount infos are merged into the existing cached list rather than
                // replacing it.
                mCacheBean.discountInfoList = PaymentUtil.unionList(mCacheBean.discountInfoList, discountInfos) as? ArrayList<PayDiscountInfo>
                // The supported discount keys go to the first pay method that matches, checked in
                // this order: third-party, take-spend, credit card, DC pay. If none match, no keys
                // are updated.
                if (mOrderSubmitModel.isUseThirdPay) {
                    PaymentUtil.updateSupportDiscountKeys(discounts, mCacheBean.selectThirdPayViewModel.infoModel)
                } else if (mOrderSubmitModel.isUseTakeSpend) {
                    PaymentUtil.updateSupportDiscountKeys(discounts, mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
                } else if (mOrderSubmitModel.isUseCreditCard) {
                    PaymentUtil.updateSupportDiscountKeys(discounts, mCacheBean.cardViewPageModel?.selectCreditCard)
                } else if (PayUtil.isUseDCPay(mOrderSubmitModel.payEType)) {
                    PaymentUtil.updateSupportDiscountKeys(discounts, mCacheBean.selectDCPayViewModel.infoModel)
                }
                if (response.head?.code == 9) {
                    mCacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay = false
                }
                // Codes 33 and 34 remove the submitted discount from the cached discounts, and
                // only when a cache model exists.
                if (response.head?.code == 33 || response.head?.code == 34) {
                    if (mCacheBean.discountCacheModel != null) {
                        DiscountUtils.removeDiscount(mCacheBean.discountCacheModel, mOrderSubmitModel.discount?.discountKey)
                    }
                }
                DiscountUtils.handlenDisabledDiscountRC(response.head?.code, mCacheBean, mOrderSubmitModel.discount?.discountKey)
                PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_nozero_response",
                        "${mOrderSubmitModel.orderID}", "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}",
                        "${mCacheBean.busType}", "${response.head?.code}", "${response.head?.message}")
                // The failure path leaves errorCode empty, so the check below adds no second
                // entry for it.
                errorCode = ""
            }
            // Rate information is replaced only when the reply carries dccInfos; a null value
            // leaves the previous list in place.
            response.dccInfos?.let {
                mCacheBean.paymentRateInfoModel.payTransInformationList = it
            }
            //1、vCode逻辑
            mCacheBean.vCodeStatus = response.vCodeStatus ?: 0
            mCacheBean.notifyOptType = response.notifyOptType ?: 0
            val bindCardModel = mCacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel
            // The bind-card reply data is stored only for a wallet-bound card on the current
            // selection.
            if ((null != mCacheBean.selectPayInfo?.selectCardModel) && bindCardModel != null) {
                if (bindCardModel.isWalletBindCard) {
                    mCacheBean.selectPayInfo.selectCardModel.serverResponsedBindCardDataModel = getServerResponsedBindCardDataModel(response)
                }
            }
            //重置数字货币设置密码标识
            mCacheBean.digitalCurrencyViewModel?.digitalCurrencyHasPassword = false
            if (errorCode.isEmpty() && response.head?.code == 100000) {
                PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_zero_response",
                        "${mOrderSubmitModel.orderID}", "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}",
                        "${mCacheBean.busType}", errorCode, "")
            } else if (errorCode.isNotEmpty()) {
                PayUbtLogUtil.payLogTrace("o_pay_verify_payinfo_nozero_response",
                        "${mOrderSubmitModel.orderID}", "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}",
                        "${mCacheBean.busType}", errorCode, "")
            }

            var vChainKey: Pair<String, String?>? = null
            // A null or blank token leaves vChainKey null, so the assignment below clears any
            // token from an earlier submit.
            if (!response.vChainToken.isNullOrBlank()) {
                val type = getVChainKey(mCacheBean.selectPayInfo)
                vChainKey = Pair(type, response.vChainToken)
            }
            mCacheBean.vChainToken = vChainKey

            ///前置风控返回
            if (response.head?.code == 66) {
                // The list is copied only when non-empty. Otherwise riskAndPwdInfos stays null, as
                // cleared at the start of the method.
                if (response.riskAndPwdInfos != null && response.riskAndPwdInfos!!.isNotEmpty()) {
                    mCacheBean.riskVerifyViewModel?.riskAndPwdInfos = response.riskAndPwdInfos?.let { ArrayList(it) }
                }
            }

        }
    }

    /**
     * 获取 vChain 参数
     */
    fun getVChainKey(infoModel: PayInfoModel?): String {
        // A null selection yields an empty key.
        if (infoModel == null) {
            return ""
        }
        // When containPayType reports no type 2 in selectPayType, the type number itself is the
        // key. For example, a selectPayType of 8 gives "8".
        if (!PaymentType.containPayType(infoModel.selectPayType, 2)) {
            return "${infoModel.selectPayType}"
        } else {
            // With type 2, a wallet-bound card supplies its token-payment token; any other card
            // supplies its bank card paymentWayToken. Either value becomes "" when absent.
            val isBindCard = infoModel.selectCardModel?.walletBindCardModel?.isWalletBindCard == true
            if (isBindCard) {
                return infoModel.selectCardModel!!.walletBindCardModel?.tokenPaymentInfoModel?.token.orEmpty()
            } else {
                return infoModel.selectCardModel?.bankCardInfo?.paymentWayToken.orEmpty()
            }
        }
    }

    /**
     * Carries the card info ID from the reply and whether the head code allows points; a missing
     * head counts as -1.
     */
    private fun getServerResponsedBindCardDataModel(response: SubmitPaymentResponse): ServerResponsedBindCardDataModel {
        val datamodel = ServerResponsedBindCardDataModel()
        datamodel.cardInfoId = response.cardInfoId
        val errorCode = response.head?.code ?: -1
        datamodel.isSupportPoint = isSupportPoint(errorCode)
        return datamodel
    }

    /**
     * Records a failed HTTP request as errorCode 1, taking the message from the error's exception;
     * a null error stores a null message. Risk-control data, seqId and the face token are reset as
     * on the failure branch. It does nothing when the cache is null.
     */
    public fun handlePaymentSubmitFailure(error: CTHTTPError<out CTHTTPRequest<*>>?) {
        //1、赋值给全局变量
        mCacheBean?.run {
            this.errorCode = 1
            this.errorMessage = error?.exception?.message
            this.riskCtrlInfo.reset()
            this.seqId = ""
            riskVerifyViewModel?.faceToken = ""
        }
    }

    /**
     * Only codes 58 and 59 return true.
     */
    private fun isSupportPoint(errorCode: Int): Boolean {
        return errorCode == 58 || errorCode == 59
    }
}
