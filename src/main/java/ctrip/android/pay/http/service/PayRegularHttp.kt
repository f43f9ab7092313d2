/*
 * Sends three payment service requests through PayNetworkClient and writes two of the results back
 * into models the caller owns. Each method builds a request body from its arguments and wraps it
 * in a PayRequest with a service code and a response class. It may attach a loading indicator,
 * then hands the request to PayNetworkClient with the caller's callback. For the account and stage
 * queries, a second internal callback accepts only head code 100000 and copies the response into
 * the PayAccountInfoModel or StageInfoModel passed in, so those models change as a side effect.
 * The agreement query passes only the caller's callback and changes no model.
 */
package ctrip.android.pay.http.service

import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.common.model.PayAccountInfoModel
import ctrip.android.pay.business.http.model.GetAccountInfoRequestType
import ctrip.android.pay.business.http.model.GetAccountInfoResponseType
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.StageInfoModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.TagShowModel
import ctrip.android.pay.foundation.server.service.CommonQueryStageRequest
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.http.model.CTPQueryAgreementInfoRequest
import ctrip.android.pay.http.model.CTPQueryAgreementInfoResponse
import ctrip.android.pay.http.model.StageInfoQueryServiceRequestType
import ctrip.android.pay.http.model.StageInfoQueryServiceResponseType
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.business.handle.PriceType
import ctrip.business.util.ListUtil

/**
 * A stateless singleton: all mutable state lives in the models passed to each call.
 */
object PayRegularHttp {

    /**
     * Queries account status and records password and fingerprint state in payAccountInfoModel,
     * which is only updated after the response arrives.
     */
    fun sendGetAccountInfoRequest(
        supportFragmentManager: FragmentManager?,
        ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
        payAccountInfoModel: PayAccountInfoModel?,
        isQueryHavePwd: Boolean,
        payOrderCommonModel: PayOrderCommModel?,
        mainThreadCallBack: PayHttpCallback<GetAccountInfoResponseType>
    ) {
        // Internal callback given to sendRequest beside mainThreadCallBack; it is the only code
        // here that mutates payAccountInfoModel.
        val subCallback =
            object : PayHttpCallback<GetAccountInfoResponseType> {
                override fun onSucceed(response: GetAccountInfoResponseType?) {
                    // A null response or any head code other than 100000 goes to this callback's
                    // own onFailed. A success code with a null accountInfo changes nothing, logs
                    // nothing and leaves isHasRequestSucceed as it was.
                    if (response?.head?.code != 100000) {
                        onFailed(null)
                        return
                    }
                    if (response?.accountInfo != null) {
                        if (isQueryHavePwd) {
                            val isSetOldPassword = (response.accountInfo?.status?.contains("1") == true)
                            payAccountInfoModel?.let {
                                //status 包含 1 代表已设置密码
                                it.hasSetTicketPassword = isSetOldPassword
                            }
                        }
                        // Fingerprint state is read only when the device supports it natively; the
                        // == true check also smart-casts payAccountInfoModel to non-null below.
                        if (payAccountInfoModel?.isNativeSupportFinger == true) {
                            val isOpenNewFinger =
                                response.accountInfo?.status?.contains("2") == true
                            if (isOpenNewFinger) {
                                payAccountInfoModel.hasOpenFingerPay = true
                                // A missing touchPayToken is stored as an empty string; when
                                // fingerprint is not open, payToken keeps its earlier value.
                                payAccountInfoModel.payToken = response.touchPayToken ?: ""
                            } else {
                                payAccountInfoModel.hasOpenFingerPay = false
                            }
                        }
                        // Set only on the success path with accountInfo present; onFailed resets
                        // it to false.
                        payAccountInfoModel?.isHasRequestSucceed = true
                        PayLogUtil.logDevTrace(
                            "o_pay_sendGetAccountInfo_31001501_success",
                            PayLogUtil.getTraceExt(payOrderCommonModel),
                        )
                    }
                }

                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    // Marks the account query as failed for both network errors and non-100000
                    // head codes.
                    payAccountInfoModel?.isHasRequestSucceed = false
                    PayLogUtil.logDevTrace(
                        "o_pay_sendGetAccountInfo_31001501_fail",
                        PayLogUtil.getTraceExt(payOrderCommonModel),
                    )
                }
            }

        val type = GetAccountInfoRequestType()
        type.payToken = payOrderCommonModel?.payToken
        type.keyGUID = ctripPaymentDeviceInfosModel?.mKeyGUID
        type.deviceInfo = ctripPaymentDeviceInfosModel?.mPayDeviceInformationModel?.clone()
        // opBitMap tells the service what to return: "2" when the password flag is wanted, "4"
        // when native fingerprint is supported. With both true it is ["2","4"]; with neither it is
        // empty.
        type.opBitMap = ArrayList<String>()
        if (isQueryHavePwd) type.opBitMap.add("2")
        // orderId falls back to 0L, and a null model logs the finger flag as the text "null".
        PayLogUtil.logDevTrace(
            "o_pay_isNativeSupportFinger",
            payOrderCommonModel?.orderId ?: 0L,
            payOrderCommonModel?.requestId,
            payOrderCommonModel?.merchantId,
            payOrderCommonModel?.payToken,
            payAccountInfoModel?.isNativeSupportFinger.toString()
        )
        if (payAccountInfoModel != null && payAccountInfoModel.isNativeSupportFinger) {
            type.opBitMap.add("4")
        }

        val request =
            PayRequest.Builder().setBodyData(type).serviceCode("getAccountInfo")
                .setPayLoading(PayRequest.PayLoading(supportFragmentManager))
                .responseClass(GetAccountInfoResponseType::class.java).build()
        // Both callbacks are passed so the caller still receives the raw response while
        // subCallback updates the model.
        PayNetworkClient.sendRequest(request, mainThreadCallBack, subCallback)
    }

    /**
     * Loads agreement details for mAgreementID. Nothing is written to any model here; the result
     * goes only to mainThreadCallBack.
     */
    fun agreementInfoRequest( mPayToken: String,
        mAgreementID: String,
        agreementType:Int,
        showLoading: Boolean, mainThreadCallBack: PayHttpCallback<CTPQueryAgreementInfoResponse>?) {
        // With an empty agreement ID no request is sent and mainThreadCallBack is never called.
        if (TextUtils.isEmpty(mAgreementID)) {
            return
        }
        // The loading text doubles as the flag checked below: showLoading false yields "".
        val loadingStr = if(showLoading) PayResourcesUtil.getString(R.string.pay_loading_default_text) else ""
        val request = CTPQueryAgreementInfoRequest()
        request.payToken = mPayToken
        request.agreeNo = mAgreementID
        request.agreeScene = agreementType
        val payRequest = PayRequest.Builder().setBodyData(request).serviceCode("queryAgreementInfo").responseClass(CTPQueryAgreementInfoResponse::class.java).build()
        // needPayLoading and the loading text are set only when a non-empty text was produced,
        // with no fragment manager supplied.
        if(!TextUtils.isEmpty(loadingStr)){
            payRequest.needPayLoading(true)
            payRequest.setPayLoading(PayRequest.PayLoading(null,loadingStr))
        }
        PayNetworkClient.sendRequest(payRequest,mainThreadCallBack)
    }

    /**
     * Queries instalment (stage) information and fills stageInfoModel on success; a null
     * stageRequest still sends a request with empty fields.
     */
    fun sendQueryStageInfo(
        stageRequest: CommonQueryStageRequest?,
        stageInfoModel: StageInfoModel?,
        needLoading: Boolean,
        mStatus: MutableList<String>?,
        mainThreadCallBack: PayHttpCallback<StageInfoQueryServiceResponseType>?
    ) {
        val type = StageInfoQueryServiceRequestType()
        type.payToken = stageRequest?.payToken
        type.payAmount = stageRequest?.payBalance?.priceValueForDisplay
        type.callType = stageRequest?.calType
        type.couponInfoList = stageRequest?.couponInfoList
        val calType = stageRequest?.calType
        // Only TERM and COUPON recalculations forward changeTerm. NORMAL, unknown or null call
        // types send "". For example, calType "COUPON" with changeTerm "6" sends "6".
        val term: String = if (stageRequest == null || calType == null) {
            ""
        } else when (calType) {
            "TERM" -> stageRequest.changeTerm
            "COUPON" -> stageRequest.changeTerm
            "NORMAL" -> ""
            else -> ""
        }
        type.changeTerm = term
        type.qunarExtendInfo = stageRequest?.qunarExtendInfo
        // A missing stageCount becomes -1 here and then falls to the last branch. Non-negative
        // counts pass through, -1028 maps to -1, and every other negative value, including the
        // missing case, is sent as 0.
        val stageCount = stageRequest?.stageCount ?: -1
        if (stageCount >= 0) {
            type.stageCount = stageRequest?.stageCount
        } else if (stageCount == -1028) {
            type.stageCount = -1
        } else {
            type.stageCount = 0
        }
        // Without mStatus the request keeps whatever status its type defaults to.
        if (mStatus != null) {
            type.status = mStatus
        }

        val subCallback =
            object : PayHttpCallback<StageInfoQueryServiceResponseType> {
                override fun onSucceed(responseType: StageInfoQueryServiceResponseType?) {
                    // A null response or a non-100000 code leaves stageInfoModel untouched.
                    if (responseType?.head?.code != 100000) {
                        return
                    }
                    stageInfoModel?.let {
                        // shouldSMSVerify is only refreshed when the init flag allows it, and it
                        // is false when status is null.
                        it.available = responseType?.status?.contains("1") == true
                        if (CtripPayInit.isSupportSMSVerifyWithTakeSpend()) {
                            it.shouldSMSVerify = responseType?.status?.contains("3") == true
                        }
                        // The phone number is only taken from the first, NORMAL, query.
                        if ("NORMAL" == stageRequest?.calType) {
                            it.payPhone = responseType?.phoneNum
                        }
                        // Amount, stage list and coupons are refreshed only when the service
                        // reports the product available; otherwise the previous values stay.
                        if (it.available) {
                            it.payCurrency = responseType?.currency
                            // The response amount goes through PayAmountUtils.formatY2F before
                            // being wrapped in PriceType.
                            it.payBalance = PriceType(PayAmountUtils.formatY2F(responseType?.amount))
                            it.stageInformationList =
                                ListUtil.cloneList(
                                    TakeSpendUtilsV2.convertToStageInfoModel(
                                        responseType?.stageInfoList
                                    )
                                )
                            it.allCoupons = ListUtil.cloneList(responseType?.couponInfoList)
                            // Both searches run on the freshly cloned allCoupons, so allCoupons
                            // must be assigned first.
                            it.coupons = ArrayList(TakeSpendUtils.searchSelectedFncCouponInfoModel(it.allCoupons))
                            it.recommendCouponInfoModel =
                                TakeSpendUtils.searchDefaultRecommendFncCouponInfoModel(it.allCoupons)
                            // A NORMAL load marks the model as loaded and first-loaded. TERM or
                            // COUPON recalculations clear isFirstLoad but leave hasLoadedStageAgo
                            // as it was.
                            if ("NORMAL"== stageRequest?.calType) {
                                it.hasLoadedStageAgo = true
                                it.isFirstLoad = true
                            } else {
                                it.isFirstLoad = false
                            }
                        }

                        // These fields are copied whether or not the product is available, so
                        // absent values overwrite earlier ones with null.
                        it.userName = responseType?.userName
                        it.verifySerialNo = responseType?.verifySerialNo
                        it.cid = responseType?.cid
                        it.contractMobile = responseType?.contractMobile
                        it.contractIdentityCode = responseType?.contractIdentityCode
                        it.contracUserName = responseType?.contracUserName
                        it.pID = responseType?.pid
                        it.idCardWithMask = responseType?.idNum
                        // A missing selectedTermStatus is stored as 0.
                        it.selectedtermstatus = responseType?.selectedTermStatus?: 0
                        it.selectedtermtip = responseType?.selectedTermTip
                        it.deductionPrompt = responseType?.deductionPrompt
                        it.selectedCouponTip = responseType?.couponTip

                        it.instalmentAmountDesc = responseType?.instalmentAmountDesc
                        it.fundDescInfo = responseType?.fundDescInfo
                        it.logo = responseType?.logo
                        it.loadingLogo = responseType?.loadingLogo
                        it.fundChangeToast = responseType?.fundChangeToast
                        it.fullName = responseType?.fullName
                        it.shortName = responseType?.shortName
                        it.fundTitle = responseType?.fundTitle
                        it.payLoadingToast = responseType?.payLoadingToast
                        it.payLoadingSmallToast = responseType?.payLoadingSmallToast
                        it.loanPaymentStyle = responseType?.loanPaymentStyle
                        val resourceTag = responseType?.resourceTag
                        // tagShowList is replaced only when a resourceTag is present, mapping its
                        // key to text and its value to url.
                        if(resourceTag != null){
                            it.tagShowList = TagShowModel().apply {
                                this.text = resourceTag.key
                                this.url = resourceTag.value
                            }
                        }
                    }
                }

                // Failures do nothing here, so stageInfoModel keeps its earlier values.
                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                }
            }
        val request = PayRequest.Builder().serviceCode("stageInfoQueryService")
            .setBodyData(type)
            .responseClass(StageInfoQueryServiceResponseType::class.java).build()
        // needLoading both switches the loading indicator and, when true, sets the stage loading
        // text.
        request.needPayLoading(needLoading)
        if(needLoading){
            request.setPayLoading(PayRequest.PayLoading(null, PayResourcesUtil.getString(R.string.pay_loading_stage_text)))
        }
        // As with the account query, the caller's callback and the model-updating subCallback are
        // both passed to sendRequest.
        PayNetworkClient.sendRequest(request, mainThreadCallBack,subCallback)
    }
}
