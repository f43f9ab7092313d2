/*
 * Sends two certificate-related service calls through PayNetworkClient: a security verification
 * built from a cached HKEApiCacheModel, and a save of digital certificate details read from a
 * CFCACertificate. Each method fills a request model, then builds a PayRequest with its own
 * service code, PayCftUrlGenerator for the address and no global loading dialog. It then maps the
 * PayHttpCallback result onto a PayHttpAdapterCallback. Both methods use the same rule: only a
 * reply whose head code equals 100000 reaches onSucceed, and anything else goes to onFailed. The
 * object keeps no state, so the calls are independent of each other.
 */
package ctrip.android.pay.common.cft.net

import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.common.cft.HKEApiCacheModel
import ctrip.android.pay.common.cft.net.model.SaveDigitalCertificateInfoRequest
import ctrip.android.pay.common.cft.net.model.SecurityVerificationRequest
import ctrip.android.pay.common.cft.net.model.SecurityVerificationResponse
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.PayNetworkClient
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.ViewUtil
import java.text.SimpleDateFormat

/**
 * 使用PayNetworkClient
 */
object PayCftHttpRequest {
    fun sendSecurityVerification(
        cacheModel: HKEApiCacheModel?,
        resultCallback: PayHttpAdapterCallback<SecurityVerificationResponse>?
    ) {
        val requestBody = SecurityVerificationRequest()
        requestBody.requestId = ViewUtil.checkString(cacheModel?.requestId)
        requestBody.certificateRandom = ViewUtil.checkString(cacheModel?.certificateRandom)
        requestBody.vChainToken = ViewUtil.checkString(cacheModel?.vChainToken)
        // toMutableList makes a new list, so the request does not share the cache model's list; a
        // null cache or list leaves this null, not empty.
        requestBody.riskAndPwdInfos = cacheModel?.riskAndPwdInfos?.toMutableList()
        requestBody.cacheUniqueId = ViewUtil.checkString(cacheModel?.cacheUniqueId)
        val request = PayRequest.Builder()
            .serviceCode("securityVerification")
            .serviceNumCode("31303605")
            .urlGenerator(PayCftUrlGenerator())
            .setBodyData(requestBody)
            .needPayLoading(false) //不需要全局load框
            .responseClass(SecurityVerificationResponse::class.java)
            .build()
        PayNetworkClient.sendRequest(request, object : PayHttpCallback<SecurityVerificationResponse> {
            override fun onSucceed(response: SecurityVerificationResponse?) {
                // A transport success is not enough: a missing response, head or code, or any
                // other code, is sent to onFailed. For example, head code 100001 arrives there
                // with its head message.
                if (response != null && response.head != null && response.head.code != null && response.head.code == 100000) {
                    resultCallback?.onSucceed(response)
                } else {
                    // When the response itself is null, both message and code are passed on as
                    // null.
                    resultCallback?.onFailed(response?.head?.message, response?.head?.code)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                // Network-level errors report the exception's message and error code instead of a
                // server head; both are null if the error or its exception is missing.
                resultCallback?.onFailed(error?.exception?.message, error?.exception?.errorCode)
            }
        })
    }

    fun saveDigitalCertificateInfo(
        requestId: String?,
        info: CFCACertificate?,
        resultCallback: PayHttpAdapterCallback<PayHttpBaseResponse>?
    ) {
        val requestBody = SaveDigitalCertificateInfoRequest()
        // The pattern yields a 14-digit year-to-second string in the device's default time zone.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss")
        requestBody.requestId = requestId
        // With a null certificate only requestId is sent, and the validity, digest and type fields
        // stay null.
        if (info != null) {
            val startDate = formatter.format(info.notBefore)
            val endDate = formatter.format(info.notAfter)
            requestBody.certStartTime = startDate
            requestBody.certEndTime = endDate
            requestBody.digestInfo = info.serialNumber
            requestBody.certType = info.cert.name
        }

        val request = PayRequest.Builder()
            .serviceCode("saveDigitalCertificateInfo")
            .serviceNumCode("31303604")
            .urlGenerator(PayCftUrlGenerator())
            .setBodyData(requestBody)
            .needPayLoading(false)
            .responseClass(PayHttpBaseResponse::class.java)
            .build()
        PayNetworkClient.sendRequest(request, object : PayHttpCallback<PayHttpBaseResponse> {
            override fun onSucceed(response: PayHttpBaseResponse?) {
                // Applies the same acceptance rule as the verification call.
                if (response != null && response.head != null && response.head.code != null && response.head.code == 100000) {
                    resultCallback?.onSucceed(response)
                } else {
                    resultCallback?.onFailed(response?.head?.message, response?.head?.code)
                }
            }

            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                resultCallback?.onFailed(error?.exception?.message, error?.exception?.errorCode)
            }
        })
    }
}
