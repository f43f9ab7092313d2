package ctrip.android.pay.business.server

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.business.CtripBusinessBean
import ctrip.android.pay.foundation.server.service.CustomerTicketVerifyRequest
import ctrip.android.pay.foundation.server.service.CustomerTicketVerifyResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.business.comm.SOTPClient

/**
 *  用来做业务调用的，现在调用一个校验去程卡的
 */
object PayBusinessSOTPClient {


    /**
     * 用支付密码校验去程卡
     */
    fun sendVerifyTravelTicket(paymentPassword: String, supportFragmentManager: FragmentManager?,
                               mainThreadCallBack: PaySOTPCallback<CustomerTicketVerifyResponse>, loadingText: String) {
        val request = CustomerTicketVerifyRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        // 密码
        request.paymentPassword = paymentPassword
        PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket")
        // The sub-thread callback only writes trace logs; the caller gets the response through
        // mainThreadCallBack.
        SOTPCreator.getInstance(CustomerTicketVerifyResponse::class.java).setRequestBean(request).setSubThreadCallBack(object : PaySOTPCallback<CustomerTicketVerifyResponse> {
            override fun onSucceed(response: CustomerTicketVerifyResponse) {
                // Only result true together with resultCode 0 logs the zero trace; any other
                // response logs nozero.
                if (response.result && response.resultCode == 0) {
                    PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_zero_response")
                } else {
                    PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_nozero_response")
                }
            }

            // Request failures share the nozero trace key with unsuccessful responses, so the two
            // cannot be told apart in the logs.
            override fun onFailed(error: SOTPClient.SOTPError?) {
                PayLogUtil.payLogDevTrace("o_pay_sendVerifyTravelTicket_nozero_response")
            }
        }).setShowDefaultLoading(supportFragmentManager).setMainThreadCallBack(mainThreadCallBack).setLoadingText(loadingText).cancelOtherSession("sendVerifyTravelTicket").create().send()
    }

    /**
     * Sends a send-SMS-code request (risk control, installment or bank card) and copies the
     * answer (result, message, reference id) into resultModel before the caller's callback runs.
     */
    @JvmStatic
    fun requestSmsCode(request: CtripBusinessBean?, resultModel: PhoneVerifyCodeResultModel?,
                       mainThreadCallBack: PaySOTPCallback<SendVerificationCodeResponse>) {
        if (request == null) {
            PayLogUtil.payLogDevTrace("o_pay_requestSmsCode_request_null")
            return
        }
        SOTPCreator.getInstance(SendVerificationCodeResponse::class.java).setRequestBean(request)
            .setSubThreadCallBack(object : PaySOTPCallback<SendVerificationCodeResponse> {
                override fun onSucceed(response: SendVerificationCodeResponse) {
                    resultModel?.result = response.result ?: 0
                    resultModel?.reulstMessage = response.resultMessage ?: ""
                    resultModel?.referenceID = response.referenceID ?: ""
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_requestSmsCode_failed")
                }
            }).setMainThreadCallBack(mainThreadCallBack).cancelOtherSession("requestSmsCode").create().send()
    }
}
