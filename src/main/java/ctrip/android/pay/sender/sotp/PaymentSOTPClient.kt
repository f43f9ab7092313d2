/*
 * Builds and sends payment service requests over SOTP: the anti-fraud payment notice, H5 pipe
 * passthrough, sub-channel pay info, refund info and its switch, and the SMS verify code, plus a
 * check that rejects unsupported preset payments. Every sender follows the same path: fill a
 * request bean with common fields such as serviceVersion and platform 2, hand it to the
 * SOTPCreator builder, attach a main- or sub-thread callback, then create() and send(). Some
 * callbacks write the reply into a cache object (PaymentCacheBean, NoPayWayViewModel or
 * H5PipeCachebean) before forwarding it, so callers read results from those objects as well as
 * from the callback. The object keeps no state of its own between calls.
 */
package ctrip.android.pay.sender.sotp

import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.pagedata.H5PipeCachebean
import ctrip.android.basebusiness.sotp.models.SenderResultModel
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.server.model.BillInformationModel
import ctrip.android.pay.foundation.server.service.IsNewRefundInforSearchRequest
import ctrip.android.pay.foundation.server.service.IsNewRefundInforSearchResponse
import ctrip.android.pay.foundation.server.service.PayServiceMapRequest
import ctrip.android.pay.foundation.server.service.PayServiceMapResponse
import ctrip.android.pay.foundation.server.service.PayListSearchResponse
import ctrip.android.pay.foundation.server.service.PaymentListSearchResponse
import ctrip.android.pay.foundation.server.service.PaymentNoticeRequest
import ctrip.android.pay.foundation.server.service.PaymentNoticeResponse
import ctrip.android.pay.foundation.server.service.QuerySubPayInfoResponse
import ctrip.android.pay.foundation.server.service.RefundInforSearchRequest
import ctrip.android.pay.foundation.server.service.RefundInforSearchResponse
import ctrip.android.pay.foundation.server.service.SendVerifyCodeRequest
import ctrip.android.pay.foundation.server.service.SendVerifyCodeResponse
import ctrip.android.pay.foundation.server.service.UnifiedQuerySubPayInfoRequest
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.PayLocationUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.RequestUtils
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.NoPayWayViewModel
import ctrip.business.BusinessResponseEntity
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.text.DecimalFormat

object PaymentSOTPClient {
    /**
     * Wraps the String token that send() returns, so callers of the pipe and sub-pay senders get a
     * SenderResultModel carrying it.
     */
    private fun createSenderResult(token: String): SenderResultModel {
        val senderResultModel = SenderResultModel()
        senderResultModel.token = token
        return senderResultModel
    }
    // <editor-fold defaultstate="collapsed" desc="获取交易防骗信息">
    /**
     * 描述 获取交易防骗信息
     */
    fun sendGetPaymentNoticeInfo(cacheBean: PaymentCacheBean?,
                                 callBack: PaySOTPCallback<PaymentNoticeResponse>,
                                 viewModel: NoPayWayViewModel? = null) {
        val request = PaymentNoticeRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        // The cacheBean branch wins whenever cacheBean is non-null, because apply returns the
        // receiver and the elvis is skipped; viewModel is read only when cacheBean is null. If
        // both are null, the request carries only serviceVersion and platform.
        cacheBean?.apply {
            request.businessEType = busType.toLong()
            request.orderid = orderInfoModel.payOrderCommModel.orderId
            request.requestID = orderInfoModel.payOrderCommModel.requestId //BU业务唯一Id
        } ?: viewModel?.apply {
            request.businessEType = buzTypeEnum.toLong()
            request.orderid = orderId
            request.requestID = requestId
        }
        SOTPCreator.getInstance(PaymentNoticeResponse::class.java)
                .setRequestBean(request)
                .setMainThreadCallBack(object : PaySOTPCallback<PaymentNoticeResponse> {
                    override fun onSucceed(response: PaymentNoticeResponse) {
                        // Only resultCode 0 counts as success. If noticeSwitch is false, the
                        // stored notice is left as it was, yet onSucceed still fires.
                        if (response.resultCode == 0) {
                            if (response.noticeSwitch) {
                                cacheBean?.apply {
                                    this.paymentNoticeContent = response.noticeText
                                } ?: viewModel?.apply {
                                    this.paymentNotice = response.noticeText
                                } 
                            }
                            callBack.onSucceed(response)
                        } else {
                            // A non-zero resultCode blanks the stored notice and is turned into a
                            // failure carrying the server's code and message. The same
                            // cacheBean-then-viewModel precedence applies here.
                            cacheBean?.apply {
                                this.paymentNoticeContent = ""
                            } ?: viewModel?.apply {
                                this.paymentNotice = ""
                            }
                            callBack.onFailed(SOTPClient.SOTPError(response.resultCode, response.resultMessage))
                        }

                    }

                    // Transport failures also blank the notice, so a stale text from an earlier
                    // order is not shown.
                    override fun onFailed(error: SOTPClient.SOTPError?) {
                        cacheBean?.apply {
                            this.paymentNoticeContent = ""
                        } ?: viewModel?.apply {
                            this.paymentNotice = ""
                        }
                        callBack.onFailed(error)
                    }
                })
                .create()
            .send()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="获取H5支付透传请求">

    /**
     * @param pipeType 100:自定义管道(702)；其他:系统预置管道(701)
     */
    fun sendGetH5PayServiceMap(h5PipeCachebean: H5PipeCachebean,
                               serviceCode: String, pipeType: Int,
                               requestHead: String, requestBody: String,
                               callback: SOTPClient.SOTPCallback): SenderResultModel {
        // Example: pipeType 100 gives 702 and the realServiceCode "31000702"; any other pipeType
        // gives 701 and "31000701". The same number also suffixes every trace key below.
        val realSeviceCode = if (pipeType == 100) 702 else 701
        PayUbtLogUtil.payLogTrace("o_pay_get_sotppipe$realSeviceCode", "", "", "", "", "")
        val request = PayServiceMapRequest()
        request.realServiceCode = "31000$realSeviceCode"
        request.serviceCode = serviceCode
        request.head = requestHead
        request.body = requestBody
        val senderModel = SOTPCreator.getInstance(PayServiceMapResponse::class.java)
            .setRequestBean(request)
            .setMainThreadCallBack(object : PaySOTPCallback<PayServiceMapResponse> {
                override fun onSucceed(response: PayServiceMapResponse) {
                    // A non-zero result sets h5PipeCachebean.result to -1 and leaves its head and
                    // body untouched. The caller then gets a null entity with the server's code
                    // and message.
                    if (response.result != 0) {
                        PayUbtLogUtil.payLogTrace("o_pay_get_sotppipe" + realSeviceCode + "_nozero_response", "", "", "", response.result.toString(), "")
                        h5PipeCachebean.result = -1
                        callback.onResponse(null, SOTPClient.SOTPError(response.result, response.resultMessage))
                        return
                    }
                    PayUbtLogUtil.payLogTrace("o_pay_get_sotppipe" + realSeviceCode + "_zero_response", "", "", "", response.result.toString(), "")
                    // On result 0 all four reply fields are copied into the shared cache bean
                    // before the callback runs. Readers of h5PipeCachebean must therefore wait for
                    // onResponse.
                    h5PipeCachebean.apply {
                        this.result = response.result
                        this.resultMessage = response.resultMessage
                        this.resultHead = response.resultHead
                        this.resultBody = response.resultBody
                    }

                    // The entity passed here is only a non-null success marker; the actual reply
                    // data sits in h5PipeCachebean.
                    callback.onResponse(BusinessResponseEntity.getInstance(), null)
                }

                // A transport error is marked the same way as a non-zero result: result -1, null
                // entity, and the SOTP error forwarded unchanged.
                override fun onFailed(error: SOTPClient.SOTPError?) {
                    PayUbtLogUtil.payLogTrace("o_pay_get_sotppipe" + realSeviceCode + "_nozero_response", "", "", "", "", "")
                    h5PipeCachebean.result = -1
                    callback.onResponse(null, error)
                }
            })
        // The builder chain is finished here, so the returned token belongs to this exact request.
        return createSenderResult(senderModel.create().send())
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="调用查询子渠道支付信息接口">
    /**
     * 描述 调用查询子渠道支付信息接口
     */
    fun sendQuerySubPayInfo(payCacheBean: PaymentCacheBean, businessType: Int, orderSubmitPaymentModel: OrderSubmitPaymentModel, operationType: Int): SenderResultModel {
        val unifiedQuerySubPayInfoRequest = UnifiedQuerySubPayInfoRequest()
        // Only the payToken from the order's common model goes into the request.
        unifiedQuerySubPayInfoRequest.payToken = payCacheBean.orderInfoModel.payOrderCommModel.payToken
        return createSenderResult(SOTPCreator.getInstance(QuerySubPayInfoResponse::class.java)
                .setRequestBean(unifiedQuerySubPayInfoRequest)
                .setSubThreadCallBack(object : PaySOTPCallback<QuerySubPayInfoResponse> {
                    override fun onSucceed(payResponse: QuerySubPayInfoResponse) {
                        // Here success is result 1, unlike the 0 checked by the notice and pipe
                        // senders.
                        if (payResponse.result == 1) {
                            // 3: 现金支付
                            if (operationType == 3) {
                                // Every itemType 2 entry overwrites cashPayNotice, so the last
                                // such entry in the list wins. If there is none, the previous
                                // value stays.
                                for (showSetting in payResponse.payDisplaySettingsList) {
                                    if (showSetting.itemType == 2) {
                                        payCacheBean.cashPayNotice = showSetting.itemValue
                                    }
                                }
                            }
                        }
                    }

                    // Failures leave cashPayNotice as it was and reach no caller.
                    override fun onFailed(error: SOTPClient.SOTPError?) {
                    }
                })
                .cancelOtherSession("sendQuerySubPayInfo")
                .create()
                .send())
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="退款相关接口">
    /**
     * 描述 获取退款申请信息服务
     *
     * @param orderID        Long
     * @param businessType   Int
     * @param externalNO     String
     * @param billNOList     String
     */
    fun sendGetRefundInfo(supportFragmentManager: FragmentManager, orderID: Long, businessType: Int, externalNO: String, billNOList: String, mainThreadCallBack: PaySOTPCallback<RefundInforSearchResponse>) {
        val request = RefundInforSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        request.platform = 2
        request.businessEType = businessType.toLong()
        request.orderID = orderID
        request.externalNo = externalNO
        request.billList = ArrayList()
        // Example: "A,B," splits to ["A","B"] because trailing empty pieces are dropped; "" yields
        // an empty array, so no bills are added. "A,,B" keeps the empty middle entry as a bill
        // with billNo "".
        val billNoArr = billNOList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (billNoArr.isNotEmpty()) {
            for (billNoStr in billNoArr) {
                val model = BillInformationModel()
                model.billNo = billNoStr
                request.billList.add(model)
            }
        }
        // The default loading view is shown through the given FragmentManager while the request is
        // pending. Results go straight to the caller's main-thread callback without local
        // handling.
        SOTPCreator.getInstance(RefundInforSearchResponse::class.java)
                .setRequestBean(request)
                .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
                .setShowDefaultLoading(supportFragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
                .cancelOtherSession("sendGetRefundInfo")
                .create()
                .send()
    }

    /**
     * 启动开关
     */
    fun sendISNewRefundInfo(supportFragmentManager: FragmentManager, mainThreadCallBack: PaySOTPCallback<IsNewRefundInforSearchResponse>) {
        // Only serviceVersion is set; the reply decides whether the new refund flow is used.
        val request = IsNewRefundInforSearchRequest()
        request.serviceVersion = RequestUtils.getServiceVersion()
        SOTPCreator.getInstance(IsNewRefundInforSearchResponse::class.java)
                .setRequestBean(request)
                .setLoadingText(PayResourcesUtil.getString(R.string.pay_loading_default_text))
                .setShowDefaultLoading(supportFragmentManager)
                .setMainThreadCallBack(mainThreadCallBack)
                .cancelOtherSession("sendISNewRefundInfo")
                .create()
                .send()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="发送验证码">
    /**
     * 发送验证码接口
     */
    fun sendVerifyCode(phone: String, mainThreadCallback: PaySOTPCallback<SendVerifyCodeResponse>) {
        // reservedType 1 pairs with reservedValue below, which carries the phone number when one
        // is given.
        val request = SendVerifyCodeRequest()
        request.reservedType = 1
        request.requestFlag = 0
        request.platform = 2
        request.verifyCodeType = 25 //短信验证码类型
        request.serviceVersion = DecimalFormat("#0.00").format(RequestUtils.getServiceVersion().toDouble() / 100) //serviceVersion(服务接口版本号:M; Type:decimal;)
        // Latitude and longitude are sent only when a cached coordinate exists; no fresh location
        // lookup is made here.
        val ctPayLocation = PayLocationUtil.getCachedCoordinate()
        if (ctPayLocation != null) {
            request.latitude = ctPayLocation.latitude.toString() + "" //经纬度
            request.longitude = ctPayLocation.longitude.toString() + ""
        }
        // An empty phone leaves reservedValue unset. Otherwise the UTF-8 bytes of the number are
        // encoded with Base64.DEFAULT flags.
        if (!TextUtils.isEmpty(phone)) {
            request.reservedValue = Base64.encodeToString(phone.toByteArray(), Base64.DEFAULT) //携带的手机号，需要自己进行Base64编码。
        }
        // Unlike the refund calls, no loading view is attached; the caller's callback gets the raw
        // response.
        SOTPCreator.getInstance(SendVerifyCodeResponse::class.java)
                .setRequestBean(request)
                .setMainThreadCallBack(mainThreadCallback)
                .cancelOtherSession("sendVerifyCode")
                .create()
                .send()

    }
    // </editor-fold>

    /**
     * A front (preset) payment the list search can't serve: bit 0 of preStatus set while the
     * default pay type is not 512 (take spend) or the validate policy is not one of 0..3. Then
     * the caller's callback gets the -100 failure on the UI thread and true is returned at once.
     */
    fun isPayFrontNotSupported(
        mainThreadCallBack: PaySOTPCallback<PayListSearchResponse>,
        response: PaymentListSearchResponse,
        paymentCacheBean: PaymentCacheBean
    ): Boolean {
        val preStatus = response.preStatus
        val defaultPayInfo = paymentCacheBean.defaultPayInfo
        val validatePolicy = paymentCacheBean.validatePolicy
        // If preStatus, defaultPayInfo or validatePolicy is null, the result is false and nothing
        // is posted. Example: preStatus 3 has bit 0 set, while preStatus 2 does not.
        val notSupported = preStatus != null && defaultPayInfo != null && validatePolicy != null
                && (preStatus and 1) == 1
                && (defaultPayInfo.selectPayType != 512 || validatePolicy !in 0..3)
        if (notSupported) {
            // The failure is posted to the UI thread and may arrive after this method returns. A
            // caller seeing true should stop its own list-search handling, so the callback is not
            // fired a second time.
            ThreadUtils.runOnUiThread { mainThreadCallBack.onFailed(SOTPClient.SOTPError(-100, "")) }
        }
        return notSupported
    }
}
