/*
 * Builds a third-party payment submit request from a ThirdPaymentVO. makeRequest picks the unified
 * 311 request when isUnifiedParams is set and the 310 request otherwise. Both requests copy
 * identity, pay type and token fields straight from the VO, and both take their channel details
 * from buildThirdPartyInfoModel. The VO is only read, never changed, and each call builds a new
 * request object.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import ctrip.android.pay.foundation.server.model.PayThirdPartyInformationModel
import ctrip.android.pay.foundation.server.model.ScenarioInformationModel
import ctrip.android.pay.foundation.server.model.WhitePaymentWayEntityModel
import ctrip.android.pay.foundation.server.service.PaymentSubmitSearchRequest
import ctrip.android.pay.foundation.server.service.UnifiedPaymentSubmitSearchRequest
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.thirdpay.viewmodel.ThirdPaymentVO
import ctrip.business.CtripBusinessBean
import ctrip.business.handle.PriceType
import ctrip.foundation.util.StringUtil

class ThirdPaySubmitServiceOperator(private val mPaymentVO: ThirdPaymentVO) {

    fun makeRequest(): CtripBusinessBean {
        return if (mPaymentVO.isUnifiedParams) {
            make311Request()
        } else {
            make310Request()
        }
    }

    /**
     * 311支付提交Request
     */
    private fun make311Request(): UnifiedPaymentSubmitSearchRequest {
        val request = UnifiedPaymentSubmitSearchRequest()

        request.requestId = mPaymentVO.requestId
        request.foreignCardCharge = mPaymentVO.foreignCardCharge
        request.payEType = mPaymentVO.payEType
        request.orderId = mPaymentVO.orderId
        request.thirdPartyInfoModel = buildThirdPartyInfoModel()

        if (mPaymentVO.authInfo != null) {
            request.userAuthInfoList.add(mPaymentVO.authInfo)
        }

        // subtypeInfo is read without a null check, so it must be set whenever riskControl is set.
        if (mPaymentVO.riskControl != null) {
            request.riskVerifyCode = mPaymentVO.riskControl.subtypeInfo.verifyCodeFromInput
        }

        request.payToken = mPaymentVO.payToken
        // Client info comes from PaymentSubmitServiceOperator, so ordinary and third-party submits
        // describe the client in the same way.
        request.clientInfoModel = PaymentSubmitServiceOperator.buildClientInfo()
        request.vChainToken = mPaymentVO.vChainToken

        return request
    }

    /**
     * 310支付提交Request
     */
    private fun make310Request(): PaymentSubmitSearchRequest {
        val request = PaymentSubmitSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()

        request.platform = 2
        request.requestID = mPaymentVO.requestId

        request.operateType = mPaymentVO.operateType
        request.businessEType = mPaymentVO.busType
        request.useEType = mPaymentVO.useEType
        request.subUseEType = mPaymentVO.subUseEType
        request.subPayType = mPaymentVO.subPayType
        request.foreignCardCharge = mPaymentVO.foreignCardCharge
        request.payEType = mPaymentVO.payEType

        // The 310 request nests order data in orderInfoModel, while the 311 request carries only
        // orderId at the top level.
        request.orderInfoModel.orderIDExtend = mPaymentVO.orderId
        request.orderInfoModel.orderDesc = mPaymentVO.orderDesc
        request.orderInfoModel.currency = mPaymentVO.currency
        request.orderInfoModel.setOrderAmount(PriceType(mPaymentVO.orderAmount))

        request.thirdPartyInfoModel = buildThirdPartyInfoModel()

        // Account info takes precedence: when myAccountinfo is set, authInfo is not sent even if
        // it is present.
        if ((mPaymentVO.myAccountinfo != null)) {
            request.myAccoutInfoModel = mPaymentVO.myAccountinfo
        } else if ((mPaymentVO.authInfo != null)) {
            request.userAuthInfoList.add(mPaymentVO.authInfo)
        }

        if (mPaymentVO.riskControl != null) {
            request.riskVerifyCode = mPaymentVO.riskControl.subtypeInfo.verifyCodeFromInput
        }

        // Unlike buildThirdPartyInfoModel, this read does not guard thirdInfo against null, so the
        // 310 path needs thirdInfo to be set.
        val paymentWayId = mPaymentVO.thirdInfo.paymentWayId
        // A non-empty paymentWayId is added as the single entry this code puts in the white
        // payment-way list. A null or empty id adds nothing.
        if (!StringUtil.emptyOrNull(paymentWayId)) {
            val whitePayMentWay = WhitePaymentWayEntityModel()
            whitePayMentWay.whitePaymentWayID = paymentWayId
            request.payRestrictModel.whitePaymentWayIDList.add(whitePayMentWay)
        }

        // scenarioInfoModel is replaced with a fresh instance before its category is set.
        request.scenarioInfoModel = ScenarioInformationModel()
        request.scenarioInfoModel.category = mPaymentVO.category
        request.payToken = mPaymentVO.payToken

        return request
    }

    /**
     * When thirdInfo is null this returns an empty model, so both requests still receive a
     * non-null thirdPartyInfoModel.
     */
    private fun buildThirdPartyInfoModel(): PayThirdPartyInformationModel {
        val thirdPartyInfor = PayThirdPartyInformationModel()
        if (mPaymentVO.thirdInfo != null) {
            thirdPartyInfor.paymentWayID = mPaymentVO.thirdInfo.paymentWayId
            thirdPartyInfor.brandId = mPaymentVO.thirdInfo.brandId
            thirdPartyInfor.brandType = mPaymentVO.thirdInfo.brandType
            thirdPartyInfor.channelId = mPaymentVO.thirdInfo.channelId
            thirdPartyInfor.thirdTypeID = mPaymentVO.thirdInfo.thirdTypeId
            thirdPartyInfor.thirdSubTypeID = mPaymentVO.thirdInfo.thirdSubTypeId
            thirdPartyInfor.thirdTypeCode = mPaymentVO.thirdInfo.thirdTypeCode
            // thirdAmount is the full order amount, the same value the 310 request puts in
            // orderAmount.
            thirdPartyInfor.thirdAmount = PriceType(mPaymentVO.orderAmount)
            thirdPartyInfor.extendJson = mPaymentVO.extendJson
            // extend always carries the WeChat app id, whatever the channel.
            thirdPartyInfor.extend = PayWechatUtil.getWechatAppid()
            thirdPartyInfor.chargeMode = mPaymentVO.thirdInfo.chargeMode
        }
        return thirdPartyInfor
    }
}
