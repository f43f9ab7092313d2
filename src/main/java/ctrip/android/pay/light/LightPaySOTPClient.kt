/*
 * Sends two kinds of payment requests: a third-party quick-pay sign-or-query request built from a
 * PayAgreementSignedModel, and a status query built from plain arguments. Each method fills a
 * request bean, then passes it through an SOTPCreator builder chain together with the fragment
 * manager for the default loading view, the caller's main-thread callback and a loading text, and
 * ends with send(). Only the signing path adds a sub-thread callback. That callback writes trace
 * and file logs, and the caller's mainThreadCallBack is handed on unchanged.
 */
package ctrip.android.pay.light

import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.business.common.model.PayAgreementSignedModel
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.service.PaymentSignContractRequest
import ctrip.android.pay.foundation.server.service.PaymentSignContractResponse
import ctrip.android.pay.foundation.server.service.QueryThirdPayStatusRequest
import ctrip.android.pay.foundation.server.service.QueryThirdPayStatusResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayFileLogUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil

/**
 * 三方闪付客户端
 */
object LightPaySOTPClient {

    /**
     * 发起三方闪付
     */
    fun sendThirdSignOrQuery(payAgreementSignedModel: PayAgreementSignedModel?,
                             supportFragmentManager: FragmentManager?,
                             mainThreadCallBack: PaySOTPCallback<PaymentSignContractResponse>,
                             loadingText: String = "") {
        // A null model returns before any logging or request, so mainThreadCallBack is never
        // invoked in that case.
        if (payAgreementSignedModel == null) {
            return
        }
        PayUbtLogUtil.payLogTrace("o_pay_sendAgreementSigned_request", "${payAgreementSignedModel.orderId}", "",
                payAgreementSignedModel.busType.toString(), "", "")

        val signContractRequestModel = PaymentSignContractRequest().apply {
            serviceVersion = RequestUtils.getServiceVersion()
            platform = 2
            businessEType = payAgreementSignedModel.busType
            brandId = payAgreementSignedModel.brandId
            // requestId is copied only when non-empty, so an empty or null value leaves the
            // request bean's own default in place.
            if (!StringUtil.emptyOrNull(payAgreementSignedModel.requestId)) {
                requestId = payAgreementSignedModel.requestId
            }
            scheme = CtripPayInit.getAliScheme()
            orderID = payAgreementSignedModel.orderId
            subType = payAgreementSignedModel.subType
            // flag and cmdCode are set together and only when authCode is non-empty; without an
            // auth code, neither field is touched.
            if (!StringUtil.emptyOrNull(payAgreementSignedModel.authCode)) {
                flag = 1
                cmdCode = payAgreementSignedModel.authCode
            }
            bizParam = payAgreementSignedModel.bizParam
            subOrderType = payAgreementSignedModel.subOrderType
            extend = PayWechatUtil.getWechatAppid()
        }

        // This callback only records traces and logs, so callers must use mainThreadCallBack for
        // the response.
        val signContractSubCallBack = object : PaySOTPCallback<PaymentSignContractResponse> {
            override fun onSucceed(response: PaymentSignContractResponse) {
                // The success line goes to the payment file log only outside the production
                // environment, while the trace below is recorded in every environment.
                if (!Env.isProductEnv()) {
                    PayFileLogUtil.payFileWritePaymentLog("31003301，服务结果是：bussinessSuccess")
                }
                PayUbtLogUtil.payLogTrace("o_pay_sendAgreementSigned_zero_response", "${payAgreementSignedModel.orderId}", "",
                        payAgreementSignedModel.busType.toString(), "", "")
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                PayUbtLogUtil.payLogTrace("o_pay_sendAgreementSigned_nozero_response", "${payAgreementSignedModel.orderId}", "",
                        payAgreementSignedModel.busType.toString(), "", "")
                // The message interpolates the error object itself and then either its errorInfo
                // or the literal text "error is null", so a null error still produces a log line.
                PayFileLogUtil.payFileWritePaymentLog("31003301，服务结果是：bussinessFail；error.errorInfo：$error${if (error == null)
                        "error is null" else error.errorInfo}")
            }
        }

        // This request is built with create(false), while queryThirdPayStatus calls create() with
        // no argument; each uses its own cancelOtherSession tag.
        SOTPCreator.getInstance(PaymentSignContractResponse::class.java)
                .setRequestBean(signContractRequestModel)
                .setSubThreadCallBack(signContractSubCallBack)
                .setShowDefaultLoading(supportFragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
                .setLoadingText(loadingText)
                .cancelOtherSession("sendThirdSignOrQuery")
                .create(false)
                .send()
    }

    /**
     * 结果查询
     */
    fun queryThirdPayStatus(fragmentManager: FragmentManager?, busType: Int, brandId: String, orderId: Long,
                            collectionId: String, subType: Int?, loadingText: String = "",
                            mainThreadCallBack: PaySOTPCallback<QueryThirdPayStatusResponse>) {
        val requestModel = QueryThirdPayStatusRequest().apply {
            serviceVersion = RequestUtils.getServiceVersion()
            platform = 2
            businessEType = busType
            this.brandId = brandId
            this.orderID = orderId
            this.collectionId = collectionId
            extend = PayWechatUtil.getWechatAppid()
            // subType 最低位为 1 时，status 加上标志位 2
            if (subType != null && subType and 1 == 1) {
                status = status or 2
            }
        }

        SOTPCreator.getInstance(QueryThirdPayStatusResponse::class.java)
                .setRequestBean(requestModel)
                .setShowDefaultLoading(fragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
                .setLoadingText(loadingText)
                .cancelOtherSession("sendQueryThirdPayStatus")
                .create()
                .send()
    }
}
