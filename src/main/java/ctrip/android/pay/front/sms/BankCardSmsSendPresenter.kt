/*
 * Sends a bank-card SMS verification code and routes the outcome to an ISmsSend view and a
 * canLoadView callback. sendSmsCode takes the cache bean and card model from the interceptor data
 * and passes them, with a fresh PhoneVerifyCodeResultModel, to PaySendMessageHTTP. The callback
 * then branches on that model's result code. Codes 100000 and 2 mark the view loadable and start
 * the countdown. Code 4, every other code, and an HTTP failure mark it not loadable and reset the
 * code input.
 */
package ctrip.android.pay.front.sms

import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.http.model.SendMessageResponse
import ctrip.android.pay.http.service.PaySendMessageHTTP
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.CardViewPageModel

class BankCardSmsSendPresenter(iSmsSend: ISmsSend?,
                               payFrontInvocation: IPayInterceptor.Data?,
                               canLoadView: ((Boolean) -> Unit)?) {
    val payFrontInvocation: IPayInterceptor.Data?
    val iSmsSend: ISmsSend?
    val canLoadView: ((Boolean) -> Unit)?//上级View是否能加载
    init {
        this.iSmsSend = iSmsSend
        this.payFrontInvocation = payFrontInvocation
        this.canLoadView = canLoadView
    }

    /**
     * 发送短信验证码
     */
    fun sendSmsCode(isShowLoading: Boolean = true) {
        // A null payFrontInvocation still sends the request, just with a null cache bean and a
        // null card model.
        val mPaymentCacheBean: PaymentCacheBean? = payFrontInvocation?.paymentCacheBean
        var mCardModel: CardViewPageModel? = mPaymentCacheBean?.cardViewPageModel
        val resultModel = PhoneVerifyCodeResultModel()
        PaySendMessageHTTP.requestSmsCode(mPaymentCacheBean, mCardModel,
                resultModel, object : PayHttpCallback<SendMessageResponse> {
            override fun onSucceed(response: SendMessageResponse?) {
                // Only the lowest bit of vCodeStatus is tested: a status of 3 sets it and clears
                // the entered code, while a status of 2 does not.
                val isRiskVerify = response != null && response.vCodeStatus != null && (response.vCodeStatus and 1) == 1 //风控发短信
                if (isRiskVerify) {
                    iSmsSend?.clearSmsCode(false)
                }
                // Codes 100000 and 2 fall through to the countdown below, but code 4 returns early
                // from inside this block, so the countdown never starts for it.
                if (resultModel.result == 100000 || resultModel.result == 2 || resultModel.result == 4) {
                    if (resultModel.result == 100000) {
                        // Only 100000 stores the returned referenceID on the card page model; code
                        // 2 keeps whatever value was there before.
                        mCardModel?.bankCardPageModel?.referenceID = resultModel.referenceID
                    } else if (resultModel.result == 4) { //表示此种支付方式不可用
                        canLoadView?.invoke(false)
                        iSmsSend?.resetSmsCode(false)
                        AlertUtils.showExcute(payFrontInvocation?.fragmentActivity, response?.head?.message,
                                PayResourcesUtil.getString(R.string.pay_change_paytype),
                                PayResourcesUtil.getString(R.string.pay_cancel), CtripDialogHandleEvent {
                            // The smart cast is needed because the field is typed
                            // IPayInterceptor.Data; any other implementation gets no navigation.
                            if (payFrontInvocation is PayFrontInvocation){
                                payFrontInvocation.go2PayTypeSelectFragment()
                            }
                        },  CtripDialogHandleEvent{},false,""
                                ,"pay_front")
                        return
                    }
                    canLoadView?.invoke(true)
                    iSmsSend?.startCountDown()
                    iSmsSend?.sendSmsSuccess()
                } else {//失败处理
                    canLoadView?.invoke(false)
                    iSmsSend?.resetSmsCode(false)
                    if (resultModel.result == 48) {//表示此种支付方式不可用
                        CommonUtil.showToast(resultModel.reulstMessage)
                        if (payFrontInvocation is PayFrontInvocation){
                            payFrontInvocation.go2PayTypeSelectFragment()
                        }
                    } else if (resultModel.result == 47) {
                        // Codes 47 and 52 both clear referenceID and differ only in the flag
                        // passed to setCardInfo2Update.
                        mPaymentCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
                        payFrontInvocation?.ordinaryPayCardInterceptor?.setCardInfo2Update(false)
                    } else if (resultModel.result == 52) {
                        mPaymentCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
                        payFrontInvocation?.ordinaryPayCardInterceptor?.setCardInfo2Update(true)
                    } else {
                        CommonUtil.showToast(resultModel.reulstMessage)
                    }
                }
            }

            // A transport failure gets the same reset as a failing result code, but shows no
            // message.
            override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                canLoadView?.invoke(false)
                iSmsSend?.resetSmsCode(false)
            }
        }, isShowLoading)
    }
}
