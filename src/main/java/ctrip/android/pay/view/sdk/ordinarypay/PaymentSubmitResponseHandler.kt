/*
 * Applies the outcome of a payment-submit call to shared payment state, held in an
 * OrderSubmitPaymentModel and a PaymentCacheBean that the caller supplies. On a response,
 * handlePaymentSubmitSucceed first clears state left by the previous submit. It then splits on the
 * head code: either it records the bill, order and third-party jump data, or it records the error,
 * phone and discount data. Last come the updates that apply to every code. A network error goes to
 * handlePaymentSubmitFailure instead, which only marks the cache bean as failed. The private
 * helpers parse the extend JSON, build the vChain key and build the bound-card model.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.text.TextUtils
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
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.ServerResponsedBindCardDataModel
import ctrip.android.pay.http.model.SubmitPaymentResponse
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.success.SuccessProcess
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.utils.filterCoupons
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.business.util.ListUtil
import ctrip.foundation.util.CtripTime

import org.json.JSONObject

/**
 * Both constructor values may be null. The success handler does nothing unless both are present,
 * while the failure handler needs only the cache bean.
 */
class PaymentSubmitResponseHandler constructor(
    private val mOrderSubmitModel: OrderSubmitPaymentModel?,
    private val mCacheBean: PaymentCacheBean?
) {

    /**
     * 请求成功，更新数据
     */
    fun handlePaymentSubmitSucceed(
        activity: FragmentActivity?,
        result: SubmitPaymentResponse?,
        startTime: Long
    ) {
        // cachebean非空判断
        if (mCacheBean == null || mOrderSubmitModel == null) {
            return
        }

        // 非空判断
        if (result == null) {
            return
        }

        // 埋点记录付款接口耗时（用时）
        val timeCost = System.currentTimeMillis() - startTime
        PayUbtLogUtil.payLogTraceTimeCost(
            "o_pay_timecost_303", "${mOrderSubmitModel.orderID}",
            "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}", "${mCacheBean.busType}",
            "$timeCost"
        )
        // The per-submit fields are reset before the new response is applied, so tokens, guides
        // and verify data from an earlier attempt cannot carry over into this one.
        mCacheBean.seqId = ""
        // A missing head or code is stored as -1.
        mCacheBean.errorCode = result.head?.code ?: -1
        mCacheBean.passwordAuthInfo = null
        // Risk and password infos are cleared only when isPayFront is false. In pay-front mode
        // they survive unless code 66 below replaces them.
        if (!mCacheBean.isPayFront) {
            mCacheBean.riskVerifyViewModel?.apply {
                riskAndPwdInfos = null
            }
        }
        mCacheBean.isPwdGuide = false
        mCacheBean.isSaveCardGuide = false
        mCacheBean.identityVerify = 0
        mCacheBean.pwdSetToken = ""
        mCacheBean.weChatMiniProgramUrl = ""
        //清空营销数据
        mCacheBean.payDiscountGuideInfo = null
        mCacheBean.guideTasks = null

        // Code 203 stores payNo here, ahead of the branch below, which also copies payNo into the
        // order model.
        if (result.head?.code == 203) {
            mCacheBean?.payNo = result.payNo ?: ""
        }

        // This stays empty unless code 12 sets it. It decides which verify trace is logged after
        // the branch.
        var verifyErrorCode = ""
        mCacheBean.run {
            var notifyExtendInfo: String
            result.apply {
                // The extend string is read as JSON for its notifyExtendInfo key. If it is absent
                // or unparsable, the result is "" and payResultModel.extend is left unchanged.
                notifyExtendInfo = jsonExtend(this.extend, "notifyExtendInfo")
            }
            if (!TextUtils.isEmpty(notifyExtendInfo)) {
                payResultModel?.apply {
                    extend = notifyExtendInfo
                }
            }
            payResultModel?.tradeNo = result.tradeNo ?: ""
            mOrderSubmitModel.tradeNo = result.tradeNo ?: ""
            if (mCacheBean.riskVerifyViewModel != null) {
                mCacheBean.riskVerifyViewModel.threedsInfos = null
            }
            // Codes 100000 and 12 both take this path. Any other code, including a missing one,
            // falls to the else branch.
            if (result.head?.code == 100000 || result.head?.code == 12) {
                guideTasks = SuccessProcess(activity, this, null).buildGuideTasks(result.guideInfos)
                currentTime = CtripTime.getCurrentCalendar().timeInMillis
                // A missing orderLeftTime or thresholdTime becomes 0.
                effectiveTime = result.orderLeftTime ?: 0
                minTime = result.thresholdTime ?: 0
                if (result.head?.code == 12) {
                    verifyErrorCode = "${result.head?.code}"
                }
                // A jump request is built only when the server returned thirdPartyInfo and the
                // order is paid through a third party. Otherwise thirdPayRequestViewModel keeps
                // its previous value.
                if (result.thirdPartyInfo != null && mOrderSubmitModel.isUseThirdPay) {
                    thirdPayRequestViewModel =
                        ThirdPayRequestViewModel(LogTraceUtil.getLogTraceViewModel(mCacheBean))
                    // The infix and binds tighter than ==, so thirdSubPayType is masked with 0xb.
                    // For example, 4 gives 0 and uses thirdPartyInfo.sig, while 1 gives 1 and uses
                    // weixinDaifuUrl.
                    thirdPayRequestViewModel.jumpUrl =
                        if (selectThirdPayViewModel.thirdSubPayType and 0xb == 0) result.thirdPartyInfo?.sig
                            ?: "" else result.weixinDaifuUrl ?: ""
                    thirdPayRequestViewModel.urlType = result.thirdPartyInfo?.type ?: -1
                    thirdPayRequestViewModel.referenceNo = result.thirdPartyInfo?.referenceno ?: ""
                    thirdPayRequestViewModel.payToken = orderInfoModel.payOrderCommModel.payToken
                    thirdPayRequestViewModel.tripCouponAmount = result.discountAmount ?: ""
                    thirdPayRequestViewModel.billNo = result.payNo ?: ""
                }
                mOrderSubmitModel.billNO = result.payNo ?: ""
                payResultModel?.billNo = result.payNo ?: ""
                // The server order id replaces the local one only when it is present and non-zero.
                // A value of 0 keeps the submitted id.
                if (result.orderIdExtend != null && result.orderIdExtend != 0L) {
                    mOrderSubmitModel.orderID = result.orderIdExtend ?: 0
                }

                // A new PayResult is created on every success, with a bitmap of 2 for code 12 and
                // 1 for code 100000.
                mOrderSubmitModel.payResult = PayResult()
                if (result.head?.code == 12) {
                    mOrderSubmitModel.payResult.payStatusBitMap = 2
                } else {
                    mOrderSubmitModel.payResult.payStatusBitMap = 1
                }

                // Train and both flight business types post the same order_complete bus event.
                // Other business types post nothing.
                if (BasicBusinessTypeEnum.Train.value == mOrderSubmitModel.businessTypeEnum) {
                    // 火车票通知订单完成
                    Bus.callData(null, "schedule/order_complete")
                } else if (BasicBusinessTypeEnum.FlightInland.value == mOrderSubmitModel.businessTypeEnum || BasicBusinessTypeEnum.FlightInternational.value == mOrderSubmitModel.businessTypeEnum) {
                    // 机票通知订单完成
                    Bus.callData(null, "schedule/order_complete")
                }
                cardInfoId = result.cardInfoId ?: ""
                discountAmount = PayAmountUtils.formatString2Long(result.discountAmount)
            } else {
                // On a failure code, risk-control data and the face token are reset and the server
                // message is kept for display. A missing message is stored as "".
                mCacheBean.riskCtrlInfo.reset()
                mCacheBean.riskVerifyViewModel?.faceToken = ""
                mCacheBean.errorMessage = result.head?.message ?: ""
                // Only codes 16, 17 and 66 copy the phone numbers used by the verify screen.
                if (result.head?.code == 16 || result.head?.code == 17 || result.head?.code == 66) {
                    mCacheBean.riskVerifyViewModel?.riskShowPhoneNumber = result.sendPhone
                    mCacheBean.riskVerifyViewModel?.sendPhoneAreaCode = result.sendPhoneAreaCode
                    mCacheBean.riskVerifyViewModel?.showPhoneNo = result.showPhoneNo
                }
                mOrderSubmitModel.billNO = result.payNo ?: ""
                if (result.orderIdExtend != null && result.orderIdExtend != 0L) {
                    mOrderSubmitModel.orderID = result.orderIdExtend ?: 0
                }
                mOrderSubmitModel.payResult = PayResult()
                // The bitmap is also set to 1 here, so it matches the value used for code 100000.
                mOrderSubmitModel.payResult.payStatusBitMap = 1

                val discountList: ArrayList<PDiscountInformationModel> = ArrayList()

                val discountListDTO = mutableListOf<PayDiscountInfo>()
                // Each server discount is converted, then parsed. Entries that parse to null are
                // dropped, and the survivors go into two matching lists: the business models and
                // their DTO forms.
                if (!result.discountInfos.isNullOrEmpty()) {
                    result.discountInfos?.forEach { discountinfo ->
                        val discountInfo =
                            PayDiscountCommonUtil.parseDiscountBackExtend(PayDiscountTransUtils.discountTrans(
                                discountinfo))
                        if (discountInfo != null) {
                            discountList.add(discountInfo)
                            discountListDTO
                                .add(PayDiscountTransUtils.discountTrans(discountInfo))
                        }
                    }
                }
                // Sorting is applied to the clone, so discountList, which is passed to
                // updateSupportDiscountKeys below, is not the list given to sortDiscountList.
                val tempList = ListUtil.cloneList(discountList)

                mCacheBean.availableDiscount = (PayDiscountCommonUtil.sortDiscountList(tempList)
                    .map { discountBusinessModel ->
                        PayDiscountTransUtils.discountTrans(discountBusinessModel)
                    } as ArrayList<PayDiscountInfo>).filterCoupons()
                // The new DTOs are merged into the existing discountInfoList through unionList
                // rather than replacing it.
                mCacheBean.run {

                    discountInfoList =
                        PaymentUtil.unionList(discountInfoList, discountListDTO) as? ArrayList<PayDiscountInfo>
                }

                // The supported discount keys are updated on the first matching method, checked in
                // this order: third party, take-spend, credit card, DC pay. If none matches, no
                // keys are updated.
                if (mOrderSubmitModel.isUseThirdPay) {
                    PaymentUtil.updateSupportDiscountKeys(discountList, mCacheBean.selectThirdPayViewModel.infoModel)
                } else if (mOrderSubmitModel.isUseTakeSpend) {
                    PaymentUtil.updateSupportDiscountKeys(discountList, mCacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
                } else if (mOrderSubmitModel.isUseCreditCard) {
                    PaymentUtil.updateSupportDiscountKeys(discountList, mCacheBean.cardViewPageModel?.selectCreditCard)
                } else if (PayUtil.isUseDCPay(mOrderSubmitModel.payEType)) {
                    PaymentUtil.updateSupportDiscountKeys(discountList, mCacheBean.selectDCPayViewModel.infoModel)
                }

                // Code 9 marks fingerprint pay as not open on the account.
                if (result.head?.code == 9) {
                    mCacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay = false
                }
                // For codes 33 and 34, the discount key that was submitted is removed from the
                // discount cache, when that cache exists.
                if (result.head?.code == 33 || result.head?.code == 34) {
                    if (mCacheBean.discountCacheModel != null) {
                        DiscountUtils.removeDiscount(
                            mCacheBean.discountCacheModel, mOrderSubmitModel.discount?.discountKey
                        )
                    }
                }
                // This runs for every failure code, along with the submitted discount key, which
                // may be null.
                DiscountUtils.handlenDisabledDiscountRC(
                    result.head?.code, mCacheBean, mOrderSubmitModel?.discount?.discountKey
                )

                PayUbtLogUtil.payLogTrace(
                    "o_pay_verify_payinfo_nozero_response", "${mOrderSubmitModel.orderID}",
                    "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}", "${mCacheBean.busType}", "${result.head?.code}", "${result.head?.message}"
                )
            }
        }

        // The rate list is replaced only when dccInfos is present. A null value keeps the earlier
        // list.
        result.dccInfos?.let {
            mCacheBean.paymentRateInfoModel.payTransInformationList = it

        }

        // These fields take the response values on every code, with 0 or "" when absent.
        mCacheBean.vCodeStatus = result.vCodeStatus ?: 0
        mCacheBean.notifyOptType = result.notifyOptType ?: 0
        mCacheBean.rcErrorType = result.rcErrorType ?: 0
        mCacheBean.jsonExtend = result.jsonExtend ?: ""

        //根据实际支付方式获取是否钱包卡
        val isWalletBindCard = mCacheBean.selectPayInfo?.selectCardModel?.walletBindCardModel?.let {
            it.isWalletBindCard
        } ?: false

        //钱包卡才走这里的业务
        if (isWalletBindCard) {
            mCacheBean.selectPayInfo.selectCardModel.serverResponsedBindCardDataModel = getServerResponsedBindCardDataModel(result)
        }
        mCacheBean?.digitalCurrencyViewModel?.digitalCurrencyHasPassword = false

        // verifyErrorCode is set only for code 12. Only code 100000 reaches the zero_response
        // trace here; a failure was already traced as nozero_response above.
        if (!TextUtils.isEmpty(verifyErrorCode)) {
            PayUbtLogUtil.payLogTrace(
                "o_pay_verify_payinfo_nozero_response", "${mOrderSubmitModel.orderID}",
                "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}",
                "${mCacheBean.busType}", verifyErrorCode, ""
            )
        } else if (result.head?.code == 100000) {
            PayUbtLogUtil.payLogTrace(
                "o_pay_verify_payinfo_zero_response", "${mOrderSubmitModel.orderID}",
                "${mCacheBean.orderInfoModel.payOrderCommModel.requestId}",
                "${mCacheBean.busType}", "", ""
            )
        }

        // The token is stored with the key of the selected payment. A null or blank token, such as
        // "  ", clears vChainToken.
        mCacheBean.vChainToken =
            if (null != result.vChainToken && !result.vChainToken!!.isNullOrBlank()) {
                Pair(getVChainKey(mCacheBean.selectPayInfo), result.vChainToken)
            } else {
                null
            }

        // For code 66, a non-empty riskAndPwdInfos is copied into a new list. An empty or null one
        // leaves the value as set earlier.
        if (result.head?.code == 66) {
            if (!result.riskAndPwdInfos.isNullOrEmpty()) {
                mCacheBean.riskVerifyViewModel?.apply {
                    riskAndPwdInfos = ArrayList(result.riskAndPwdInfos!!)
                }
            }
        }

        // When containPayType reports type 512, the first riskAndPwdInfos entry's extend JSON may
        // hold a buttonText for the take-spend button. An empty list or bad JSON throws, and the
        // catch logs it so the remaining updates still run.
        if (PaymentType.containPayType(mCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {
            try {
                result.riskAndPwdInfos?.let {
                    val jsonObject = JSONObject(ViewUtil.checkString(it[0].extend))
                    val buttonDesc = jsonObject.optString("buttonText", "")
                    if (!TextUtils.isEmpty(buttonDesc)) {
                        mCacheBean.takeSpendViewModel?.financeExtendPayWayInformationModel?.buttonDesc = buttonDesc
                    }
                }
            } catch (e: Exception) {
                PayLogUtil.logExceptionWithDevTrace(e, "o_pay_riskAndPwdInfos_buttonText_parse_error")
                e.printStackTrace()
            }
        }

        // 分批汇款
        val infoList = result.largeRemittanceInfos
        // Only orders using large remittance read these entries. The key match ignores case, and
        // if several keys match, the last one wins.
        if (mOrderSubmitModel.isUseLargeRemittance && infoList != null && infoList.isNotEmpty()) {
            infoList.forEach {
                if ("pageUrl".equals(it.key, true)) {
                    mCacheBean.largeRemittancePageUrl = it.value
                }
            }
        }

        // For codes 21 and 43, the 3DS infos cleared earlier are refilled from the response when
        // present.
        if (result.head?.code == 21 || result.head?.code == 43) {
            mCacheBean.riskVerifyViewModel?.apply {
                result.threedsInfos?.let {
                    this.threedsInfos = ArrayList(it)
                }
            }
        }
    }

    /**
     * Returns "" when the input or the key is empty, when the JSON cannot be parsed, or when the
     * key is absent. For example, {"notifyExtendInfo":"abc"} with key notifyExtendInfo gives
     * "abc".
     */
    private fun jsonExtend(jsonString: String?, key: String): String {
        var result = ""
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(key)) {
            return result
        }
        try {
            val jsonObj = JSONObject(jsonString)
            result = jsonObj.optString(key, "")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Builds the key stored with vChainToken. When containPayType reports type 2, the key is the
     * wallet token for a wallet-bound card, otherwise the bank card's paymentWayToken. For any
     * other type it is the type number as text: 512 gives "512". A null model gives "".
     */
    fun getVChainKey(infoModel: PayInfoModel?): String {
        if (infoModel == null) {
            return ""
        }
        if (PaymentType.containPayType(infoModel.selectPayType, 2)) {
            var isWalletBindCard =
                infoModel.selectCardModel?.let { it.walletBindCardModel?.let { it.isWalletBindCard } }
                    ?: false
            return if (isWalletBindCard) {
                infoModel.selectCardModel?.walletBindCardModel?.tokenPaymentInfoModel?.token ?: ""
            } else {
                infoModel.selectCardModel?.bankCardInfo?.paymentWayToken ?: ""
            }
        } else {
            return "${infoModel.selectPayType}"
        }
    }

    /**
     * Used only for wallet-bound cards. It copies cardInfoId and marks points support from the
     * head code, where a missing code counts as -1.
     */
    private fun getServerResponsedBindCardDataModel(result: SubmitPaymentResponse):ServerResponsedBindCardDataModel {
        return ServerResponsedBindCardDataModel().apply {
            cardInfoId = result.cardInfoId
            isSupportPoint = isSupportPoint(result.head?.code ?: -1)
        }
    }

    /**
     * Only head codes 58 and 59 report points support. Every other value, including -1, gives
     * false.
     */
    private fun isSupportPoint(result: Int): Boolean {
        return when (result) {
            58, 59 -> true
            else -> false
        }
    }

    /**
     * 请求失败，更新数据
     */
    fun handlePaymentSubmitFailure(error: CTHTTPError<out CTHTTPRequest<*>>?) {
        // A network failure is recorded as error code 1, with the exception message, or null when
        // the error or its exception is null. Risk, seqId, face token and guide state are cleared
        // as on a failure response. Nothing happens when the cache bean is null.
        if (mCacheBean != null) {
            mCacheBean.errorCode = 1
            mCacheBean.errorMessage = error?.exception?.message
            mCacheBean.riskCtrlInfo.reset()
            mCacheBean.seqId = ""
            mCacheBean.riskVerifyViewModel?.faceToken = ""
            mCacheBean.guideTasks = null
        }
    }

}
