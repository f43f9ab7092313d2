/*
 * Sends the scan-to-pay service calls (domain list, payment info, per-card coupons, payment submit
 * and auth code) through the SOTPCreator builder chain. Each method fills a request bean with
 * platform 2 and the current service version. It attaches a sub-thread callback that writes dev
 * traces and, outside the production environment, a payment-log line. Every method except
 * requestDomainList also passes the caller's callback to setMainThreadCallBack. Requests read
 * source and device info from GlobalDataStore, and getPaymentInfo writes
 * GlobalDataStore.logTraceViewModel from its response.
 */
package ctrip.android.pay.scan.sender

import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.service.GetQRCodeDomainRequest
import ctrip.android.pay.foundation.server.service.GetQRCodeDomainResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.payFileWritePaymentLog
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.payLogTrace
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.scan.sender.service.GetAutherCodeRequest
import ctrip.android.pay.scan.sender.service.GetAutherCodeResponse
import ctrip.android.pay.scan.sender.service.QRCodeCouponRequest
import ctrip.android.pay.scan.sender.service.QRCodeCouponResponse
import ctrip.android.pay.scan.sender.service.QRCodePayListRequest
import ctrip.android.pay.scan.sender.service.QRCodePayListResponse
import ctrip.android.pay.scan.sender.service.QRCodeSubmitRequest
import ctrip.android.pay.scan.sender.service.QRCodeSubmitResponse
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.viewmodel.PaywayInfo
import ctrip.android.pay.scan.viewmodel.ScanPayRequest
import ctrip.android.pay.scan.viewmodel.SubmitInfo
import ctrip.business.comm.SOTPClient

import java.util.ArrayList

/**
 * Stateless singleton; each method builds and sends one request, and each passes a tag named after
 * itself to cancelOtherSession.
 */
object ScanPaySOTPClient {

    /**
     * Unlike the other methods, this one has no main-thread callback: results reach the caller
     * only through the proxy, from the sub-thread callback. With a null proxy the outcome is only
     * traced.
     */
    fun requestDomainList(
        subThreadCallbackProxy: PaySOTPCallback<GetQRCodeDomainResponse>?,
        loadingManager: FragmentManager? = null,
        loadingText: String? = null
    ) {
        SOTPCreator.getInstance(GetQRCodeDomainResponse::class.java)
            .setRequestBean(GetQRCodeDomainRequest().apply {
                platform = 2
                serviceVersion = RequestUtils.getServiceVersion()
            })
            .setSubThreadCallBack(object : PaySOTPCallback<GetQRCodeDomainResponse> {
                override fun onSucceed(response: GetQRCodeDomainResponse) {
                    // A result of 0 is the only success. Any other value, for example 5, is turned
                    // into SOTPError(5, resultMessage), so the caller handles a business rejection
                    // on the same onFailed path as a transport error.
                    if (response.result == 0) {
                        PayLogUtil.payLogDevTrace("o_pay_4402_success", "rc=${response.result}")
                        subThreadCallbackProxy?.onSucceed(response)
                    } else {
                        PayLogUtil.payLogDevTrace("o_pay_4402_fail", "rc=${response.result}")
                        subThreadCallbackProxy?.onFailed(SOTPClient.SOTPError(response.result, response.resultMessage))
                    }
                }

                // Transport-level failure; the error may be null and is forwarded unchanged.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    payLogTrace("o_pay_4402_fail")
                    subThreadCallbackProxy?.onFailed(error)
                }
            })
            .cancelOtherSession("requestDomainList")
            .setShowDefaultLoading(loadingManager)
            .setLoadingText(loadingText ?: "")
            .create()
            .send()

    }

    /**
     * Builds the pay-list request from the scanned request URL and card record ID; the caller's
     * callback receives the response on the main thread.
     */
    fun getPaymentInfo(loadingManager: FragmentManager?, requestData: ScanPayRequest,
                       callback: PaySOTPCallback<QRCodePayListResponse>) {
        PayLogUtil.payLogDevTrace("o_pay_31000320_sender")
        SOTPCreator.getInstance(QRCodePayListResponse::class.java)
            .setRequestBean(QRCodePayListRequest().apply {
                platform = 2
                serviceVersion = RequestUtils.getServiceVersion()
                source = GlobalDataStore.source
                url = requestData.requestURL
                cardRecordID = requestData.cardRecordID
                // When GlobalDataStore.deviceInfo is null, the safe call leaves deviceInfoModel
                // null.
                deviceInfoModel = GlobalDataStore.deviceInfo?.mPayDeviceInformationModel
            })
            .setSubThreadCallBack(object : PaySOTPCallback<QRCodePayListResponse> {
                override fun onSucceed(response: QRCodePayListResponse) {
                    if (!Env.isProductEnv()) {
                        "31000320，服务结果是：bussinessSuccess".payFileWritePaymentLog()
                    }
                    // orderID defaults to 0 so a trace model is still built when parsing fails.
                    var orderID = 0L
                    try {
                        // A numeric string such as "123" gives 123L. A non-numeric value throws
                        // NumberFormatException, which is caught, so orderID stays 0.
                        orderID = response.orderInfoModel.orderID.toLong()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // Replaces the shared trace model on every successful pay-list response; later
                    // traces read it from GlobalDataStore.
                    GlobalDataStore.logTraceViewModel = LogTraceViewModel(orderID, response.orderInfoModel.requestID, 0)
                    PayLogUtil.payLogDevTrace("o_pay_31000320_success", "rc=${response.resultCode}")
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_0320_fail")
                    // The failure detail is written to the payment log only when an error object
                    // exists and the app is not in the production environment.
                    if (error != null && !Env.isProductEnv()) {
                        "31000320，服务结果是：bussinessFail；responseEntity.getErrorInfo()：${error.errorInfo}".payFileWritePaymentLog()
                    }
                }
            }).setMainThreadCallBack(callback)
            .cancelOtherSession("getPaymentInfo")
            .setShowDefaultLoading(loadingManager)
            .create()
            .send()
    }

    /**
     * Asks for coupons of the single card the user selected; the request URL comes from the same
     * PaywayInfo.
     */
    fun getPaywayCoupon(loadingManager: FragmentManager?, paywayInfo: PaywayInfo,
                        callback: PaySOTPCallback<QRCodeCouponResponse>) {
        PayLogUtil.payLogDevTrace("o_pay_31000322_sender")
        SOTPCreator.getInstance(QRCodeCouponResponse::class.java)
            .setRequestBean(QRCodeCouponRequest().apply {
                platform = 2
                serviceVersion = RequestUtils.getServiceVersion()
                source = GlobalDataStore.source
                url = paywayInfo.requestURL
                // The card list is rebuilt for each request and always holds exactly one entry,
                // the selected card.
                bankCardList = ArrayList()
                bankCardList.add(paywayInfo.selectCard)
            })
            .setSubThreadCallBack(object : PaySOTPCallback<QRCodeCouponResponse> {
                override fun onSucceed(response: QRCodeCouponResponse) {
                    if (!Env.isProductEnv()) {
                        "31000322，服务结果是：bussinessSuccess".payFileWritePaymentLog()
                    }
                    PayLogUtil.payLogDevTrace("o_pay_31000322_success", "rc=${response.resultCode}")
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_0322_fail")
                    if (error != null && !Env.isProductEnv()) {
                        "31000322，服务结果是：bussinessFail；responseEntity.getErrorInfo()：${error.errorInfo}".payFileWritePaymentLog()
                    }
                }
            }).setMainThreadCallBack(callback)
            .cancelOtherSession("getPaywayCoupon")
            .setShowDefaultLoading(loadingManager)
            .create()
            .send()
    }

    /**
     * Submits the final payment with the passport model, selected card, optional coupon and the
     * refId/rvCode pair from SubmitInfo.
     */
    fun submitPayment(loadingManager: FragmentManager?, submitInfo: SubmitInfo?,
                      callback: PaySOTPCallback<QRCodeSubmitResponse>) {
        PayLogUtil.payLogDevTrace("o_pay_31000321_sender")
        // A null SubmitInfo ends the call after the sender trace: no request is sent, no loading
        // is shown and the callback is never invoked.
        if (submitInfo == null) {
            return
        }
        SOTPCreator.getInstance(QRCodeSubmitResponse::class.java)
            .setRequestBean(QRCodeSubmitRequest().apply {
                platform = 2
                serviceVersion = RequestUtils.getServiceVersion()
                source = GlobalDataStore.source
                url = submitInfo.requestURL
                passPortModel = submitInfo.passPortModel
                bankCardList = ArrayList()
                bankCardList.add(submitInfo.selectCard)
                // The coupon list is always sent; it is empty when no coupon is selected and holds
                // one entry otherwise.
                couponList = ArrayList()
                if (submitInfo.selectCoupon != null) {
                    couponList.add(submitInfo.selectCoupon)
                }
                refId = submitInfo.refId
                rvCode = submitInfo.rvCode
            })
            .setSubThreadCallBack(object : PaySOTPCallback<QRCodeSubmitResponse> {
                override fun onSucceed(response: QRCodeSubmitResponse) {
                    if (!Env.isProductEnv()) {
                        "31000321，服务结果是：bussinessSuccess".payFileWritePaymentLog()
                    }
                    PayLogUtil.payLogDevTrace("o_pay_31000321_success", "rc=${response.resultCode}")
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    // Uses payLogTrace rather than the dev-trace helper the sibling failure
                    // handlers use.
                    payLogTrace("o_pay_0321_fail")
                    if (error != null && !Env.isProductEnv()) {
                        "31000321，服务结果是：bussinessFail；responseEntity.getErrorInfo()：${error.errorInfo}".payFileWritePaymentLog()
                    }
                }
            }).setMainThreadCallBack(callback)
            .cancelOtherSession("submitPayment")
            .setShowDefaultLoading(loadingManager)
            .create()
            .send()
    }

    /**
     * Requests an auth code for the given URL. No FragmentManager is taken, so no default loading
     * is set up for this call.
     */
    fun getAuthCode(url: String, callback: PaySOTPCallback<GetAutherCodeResponse>) {
        PayLogUtil.payLogDevTrace("o_pay_31001502_sender")
        SOTPCreator.getInstance(GetAutherCodeResponse::class.java)
            .setRequestBean(GetAutherCodeRequest().apply {
                platform = 2
                serviceVersion = RequestUtils.getServiceVersion()
                // Inside apply, a bare url would resolve to the function parameter, not the
                // receiver's property, so this.url is needed to assign the request field.
                this.url = url
            })
            .setSubThreadCallBack(object : PaySOTPCallback<GetAutherCodeResponse> {
                override fun onSucceed(response: GetAutherCodeResponse) {
                    if (!Env.isProductEnv()) {
                        "31001502，服务结果是：bussinessSuccess".payFileWritePaymentLog()
                    }
                    // Traces response.result, not resultCode as the pay-list, coupon and submit
                    // handlers do.
                    PayLogUtil.payLogDevTrace("o_pay_31001502_success", "rc=${response.result}")
                }

                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayLogUtil.payLogDevTrace("o_pay_1502_fail")
                    if (error != null && !Env.isProductEnv()) {
                        "31001502，服务结果是：bussinessFail；responseEntity.getErrorInfo()：${error.errorInfo}".payFileWritePaymentLog()
                    }
                }
            }).setMainThreadCallBack(callback)
            .cancelOtherSession("getAuthCode")
            .create()
            .send()
    }


}
