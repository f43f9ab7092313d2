/*
 * Builds request bodies for the password, SMS and fingerprint verification services and sends each
 * one through the provider from PayPasswordUtil.getVerifyNetworkProvider(). If that provider is
 * null, the request is dropped and no callback fires. Every method fills a request model and
 * configures a PayRequest.Builder with a service name, numeric code, body, response class and
 * loading behaviour, then hands the built request to the provider. Some methods pass the caller's
 * callback straight through. Others wrap it so that only a head code of 100000 counts as success
 * and everything else goes to onFailed. The private convertDeviceInfo helper copies device fields
 * into the request models.
 */
package ctrip.android.pay.verifycomponent.http

import ctrip.android.pay.business.common.model.CtripPaymentDeviceInfosModel
import ctrip.android.pay.business.http.model.PayDeviceInformation
import ctrip.android.pay.business.verify.fingeridentify.FingerprintFacade
import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationRequestType
import ctrip.android.pay.verifycomponent.http.model.FingerPrintOperationResponseType
import ctrip.android.pay.verifycomponent.http.model.GuidanceCallbackRequestType
import ctrip.android.pay.verifycomponent.http.model.InitPwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.InitPwdAuthResponseType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthForgotPwdRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthForgotPwdResponseType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthLossSmsCodeRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthLossSmsCodeResponseType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthResponseType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthSendSmsRequestType
import ctrip.android.pay.verifycomponent.http.model.PwdAuthSendSmsResponseType
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.android.pay.view.fingeridentify.FingerSecurityUtil

/**
 * Holds no state of its own; each call builds a fresh request object and builder, so calls do not
 * depend on one another's order.
 */
object PayVerifyHttp {
    /**
     * Sends initPwdAuth with callback1 passed straight to the provider, so the callback receives
     * the raw response and must check the head code itself.
     */
    fun initVerifyData(loadingProgressListener: LoadingProgressListener?,
                       requestID: String,
                       sourceToken: String?,
                       source: String?,
                       authType: Int,
                       ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
                       token: String? = "",
                       callback1: PayHttpAdapterCallback<InitPwdAuthResponseType>?,
                       loadingStyle: Int = 1,
                       loadingText: String = "",
                       sendMsgChannel: String? = ""
    ) {
        val initPwdAuthRequestType = InitPwdAuthRequestType()
        // Null when ctripPaymentDeviceInfosModel is null, because convertDeviceInfo returns early
        // in that case.
        initPwdAuthRequestType.deviceInfo = convertDeviceInfo(ctripPaymentDeviceInfosModel)
        initPwdAuthRequestType.requestId = requestID
        // Read from the top-level mKeyGUID field, while convertDeviceInfo copies keyGUID from the
        // nested mPayDeviceInformationModel, so the request carries both values.
        initPwdAuthRequestType.keyGuid = ctripPaymentDeviceInfosModel?.mKeyGUID
        initPwdAuthRequestType.source = source
        initPwdAuthRequestType.sourceToken = sourceToken
        initPwdAuthRequestType.fingerPrintType = 0
        initPwdAuthRequestType.authType = authType
        initPwdAuthRequestType.token = ViewUtil.checkString(token)
        initPwdAuthRequestType.sendMsgChannel = ViewUtil.checkString(sendMsgChannel)
        // Set only when CtripPayInit.isZXAPP() is true; otherwise needConvertUid keeps whatever
        // value the model gives it by default.
        if (CtripPayInit.isZXAPP()) initPwdAuthRequestType.needConvertUid = "0"

        // loadingText and loadingStyle default to "" and 1 and go into PayLoading together with
        // the listener.
        val builder = PayRequest.Builder().serviceCode("initPwdAuth")
            .serviceNumCode("31001503")
            .setBodyData(initPwdAuthRequestType)
            .responseClass(InitPwdAuthResponseType::class.java)
            .setPayLoading(PayRequest.PayLoading(
                loadingText = loadingText,
                loadingStyle = loadingStyle,
                loadingListener = loadingProgressListener))

        // The safe call means a null provider skips the request silently, and callback1 is never
        // invoked.
        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), callback1)
    }

    /**
     * The caller builds the whole body, which may be null and is passed to setBodyData unchanged;
     * the response reaches callback1 with no code filtering.
     */
    fun verifyIdentity(verifyRequest: PwdAuthRequestType?,
                       loadingProgressListener: LoadingProgressListener?,
                       callback1: PayHttpAdapterCallback<PwdAuthResponseType>? ) {
        val builder = PayRequest.Builder().serviceCode("pwdAuth")
            .serviceNumCode("31001702")
            .setBodyData(verifyRequest)
            .responseClass(PwdAuthResponseType::class.java)
            .setPayLoading(PayRequest.PayLoading(loadingListener = loadingProgressListener))

        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), callback1)
    }

    /**
     * Registers fingerprint data with the server and, on success, persists the returned public key
     * and key GUID locally before reporting success to the caller.
     */
    fun operateFingerPrint(token:String,
                           sourceToken:String,
                           source:String?,
                           fingerPrintType:Int?,
                           sdata:String?,
                           nonce:String?,
                           pwdVerifyToken:String?,
                           ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
                           resultCallback: PayHttpAdapterCallback<FingerPrintOperationResponseType>?,
                           loadingProgressListener: LoadingProgressListener? = null) {

        val fpOpRequest = FingerPrintOperationRequestType()
        fpOpRequest.operateType = 1
        fpOpRequest.token = token
        fpOpRequest.sourceToken = sourceToken
        fpOpRequest.source = source
        // A null fingerPrintType is sent as 0.
        fpOpRequest.fingerPrintType = fingerPrintType ?: 0
        fpOpRequest.secretData = sdata
        fpOpRequest.nonce = nonce
        fpOpRequest.pwdVerifyToken = pwdVerifyToken
        fpOpRequest.pwdVersion = "2.0"
        // The host app decides this value: "QUNAR" when isQunarApp() is true, otherwise "CTRIP".
        fpOpRequest.pwdSource = if (CtripPayInit.isQunarApp()) "QUNAR" else "CTRIP"


        val builder = PayRequest.Builder().serviceCode("fingerPrintOperation")
            .serviceNumCode("31001504")
            .setBodyData(fpOpRequest)
            .setPayLoading(PayRequest.PayLoading(loadingListener = loadingProgressListener))
            .responseClass(FingerPrintOperationResponseType::class.java)

        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), object : PayHttpAdapterCallback<FingerPrintOperationResponseType> {
            // Transport failures are forwarded unchanged; only onSucceed applies extra checks.
            override fun onFailed(error: String?, errorCode: Int?) {
                resultCallback?.onFailed(
                    error,
                    errorCode
                )
            }
            override fun onSucceed(response: FingerPrintOperationResponseType?) {
                // Only code 100000 reaches the save path. Any other code, or a null response, goes
                // to onFailed with the head message and code, and both are null when the response
                // itself is null.
                if (response?.head?.code == 100000) {
                    // Failing to save the key info falls through to onFailed below
                    run save@{
                        try {
                            val publicKey = response.publicKey
                            val keyGUID = response.keyGuid
                            // Falls back to an empty string when the device model or its nested
                            // information model is null.
                            val deviceId = ctripPaymentDeviceInfosModel?.mPayDeviceInformationModel?.deviceGUID ?: ""
                            val files = FingerSecurityUtil.writeFinegerSecurityInfoToSdcard(publicKey, keyGUID, deviceId)
                            // 这里也更新一下fingeridentify的id
                            FingerprintFacade.updateFingerprintIds()
                            // This check runs after updateFingerprintIds, so the ids are refreshed
                            // even when the write returns false.
                            if (!files) return@save
                        } catch (e: Throwable) {
                            // Catches any Throwable, including one from updateFingerprintIds, logs
                            // it and then treats it like a failed write.
                            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_finger_save_error")
                            e.printStackTrace()
                            return@save
                        }
                        resultCallback?.onSucceed(
                            response
                        )
                        // Returns from onSucceed itself, not just from the labelled block; without
                        // it, a successful save would also reach the onFailed call below, and the
                        // caller would get both outcomes.
                        return
                    }
                    // Reached only when saving failed, so the caller gets onFailed with code
                    // 100000 and the server's message even though the server call succeeded.
                    resultCallback?.onFailed(
                        response.head?.message,
                        response.head?.code
                    )
                } else {
                    resultCallback?.onFailed(
                        response?.head?.message,
                        response?.head?.code
                    )
                }
            }
        })
    }

    /**
     * Requests a verification SMS; the wrapper callback turns any head code other than 100000 into
     * a failure.
     */
    fun sendVerifySms(requestId: String?,
                      sourceToken:String?,
                      source: String?,
                      merchantId: String?,
                      phoneNo:String?,
                      nonce:String?,
                      phoneCountryCode:String?,
                      resultCallback: PayHttpAdapterCallback<PwdAuthSendSmsResponseType>?,
                      loading: LoadingProgressListener?) {

        val reqObj = PwdAuthSendSmsRequestType()
        reqObj.requestId = requestId
        reqObj.source = source
        reqObj.sourceToken = sourceToken
        reqObj.merchantId = merchantId
        // A null phone number or nonce is sent as an empty string; phoneCountryCode is passed as
        // is and may be null.
        reqObj.phoneNo = phoneNo?:""
        reqObj.nonce = nonce?:""
        reqObj.phoneCountryCode = phoneCountryCode

        val builder = PayRequest.Builder().serviceCode("pwdAuthSendSms")
            .serviceNumCode("31001703")
            .setBodyData(reqObj)
            .responseClass(PwdAuthSendSmsResponseType::class.java)
            .setPayLoading(PayRequest.PayLoading(loadingListener = loading))

        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), object : PayHttpAdapterCallback<PwdAuthSendSmsResponseType>{
            override fun onSucceed(response: PwdAuthSendSmsResponseType?) {
                if (response?.head?.code == 100000) {
                    resultCallback?.onSucceed(response)
                }else{
                    // Calls this wrapper's own onFailed, so non-100000 codes and transport errors
                    // reach resultCallback through one path.
                    onFailed(response?.head?.message,response?.head?.code)
                }
            }

            override fun onFailed(message: String?, errorCode: Int?) {
                resultCallback?.onFailed(
                    message,
                    errorCode
                )
            }
        })
    }

    /**
     * resultCallback is non-null and is passed directly, so it receives the raw response whatever
     * its head code. No PayLoading is configured here.
     */
    fun sendForgotPwd(nonce:String?,
                      ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?,
                      resultCallback: PayHttpAdapterCallback<PwdAuthForgotPwdResponseType>) {

        val forgotPwdRequest = PwdAuthForgotPwdRequestType()
        forgotPwdRequest.deviceInfo = convertDeviceInfo(ctripPaymentDeviceInfosModel)
        forgotPwdRequest.nonce = nonce

        val builder = PayRequest.Builder().serviceCode("pwdAuthForgotPwd")
            .serviceNumCode("31001506")
            .setBodyData(forgotPwdRequest)
            .responseClass(PwdAuthForgotPwdResponseType::class.java)

        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), resultCallback)
    }

    fun sendLossSmsCodeRequset(payMethod: Int?,
                               nonce: String?,
                               infosModel: CtripPaymentDeviceInfosModel?,
                               resultCallback: PayHttpAdapterCallback<PwdAuthLossSmsCodeResponseType>?) {

        val lossSmsRequest = PwdAuthLossSmsCodeRequestType()
        lossSmsRequest.deviceInfo = convertDeviceInfo(infosModel)
        lossSmsRequest.nonce = nonce
        // A null payMethod is sent as 0.
        lossSmsRequest.payMethod = payMethod ?: 0

        val builder = PayRequest.Builder().serviceCode("pwdAuthLossSmsCode")
            .serviceNumCode("31001507")
            .setBodyData(lossSmsRequest)
            .responseClass(PwdAuthLossSmsCodeResponseType::class.java)

        // Same filtering as sendVerifySms: only head code 100000 reaches resultCallback.onSucceed,
        // and a null response counts as a failure with null message and code.
        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), object: PayHttpAdapterCallback<PwdAuthLossSmsCodeResponseType>{
            override fun onSucceed(response: PwdAuthLossSmsCodeResponseType?) {
                if (response?.head?.code == 100000){
                    resultCallback?.onSucceed(response)
                }else{
                    onFailed(response?.head?.message, response?.head?.code)
                }
            }
            override fun onFailed(message: String?, errorCode: Int?) {
                resultCallback?.onFailed(
                    message,
                    errorCode
                )
            }
        })
    }

    /**
     * Fire-and-forget: there is no caller callback, and the outcome is only written to the dev
     * trace log.
     */
    fun guidanceCallbackRequest(payToken: String? = "") {
        val guidanceCallbackRequestType = GuidanceCallbackRequestType()
        guidanceCallbackRequestType.payToken = ViewUtil.checkString(payToken)
        // Both operation values are fixed, so every call reports the same operation type and
        // status for the given payToken.
        guidanceCallbackRequestType.operationType = "2"
        guidanceCallbackRequestType.operationStatus = "cancel"
        // Unlike the other requests, this one disables the pay loading indicator and builds its
        // URL with PayGuidanceUrlGenerator.
        val builder = PayRequest.Builder().serviceCode("guidanceCallback")
            .serviceNumCode("31100310")
            .needPayLoading(false)
            .urlGenerator(PayGuidanceUrlGenerator())
            .setBodyData(guidanceCallbackRequestType)
            .responseClass(PayHttpBaseResponse::class.java)

        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(builder.build(), object : PayHttpAdapterCallback<PayHttpBaseResponse> {
            override fun onSucceed(response: PayHttpBaseResponse?) {
                // The code is logged as a string; a null response or head puts a null value under
                // "code".
                PayLogUtil.logDevTrace("o_pay_guidanceCallback", hashMapOf("code" to response?.head?.code?.toString()))
            }
            override fun onFailed(error: String?, errorCode: Int?) {
                // The error text and code are not logged, only the event name.
                PayLogUtil.payLogDevTrace("o_pay_guidanceCallback_fail")
            }
        })
    }

    /**
     * Copies the nested device information into the request model. The result is shared by
     * initVerifyData, sendForgotPwd and sendLossSmsCodeRequset.
     */
    private fun convertDeviceInfo(ctripPaymentDeviceInfosModel: CtripPaymentDeviceInfosModel?): PayDeviceInformation? {
        // A null model gives a null deviceInfo field in the request, not an empty object.
        ctripPaymentDeviceInfosModel ?: return null

        val information = PayDeviceInformation()
        // When mPayDeviceInformationModel is null, every copied field is null, but a non-null
        // PayDeviceInformation is still returned.
        information.devguid = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.deviceGUID
        information.devmod = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.deviceModel
        information.wifimac = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.wiFiMac
        information.imei = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.iMEI
        information.vendorid = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.vendorId
        information.keyguid = ctripPaymentDeviceInfosModel.mPayDeviceInformationModel?.keyGUID

        return information
    }

}
