/*
 * Sends SMS verification-code requests for a selected bound card and applies the result to the SMS
 * view role and the card model. sendVerifyCodeCallback creates a result model and passes it to
 * PayNetworkHandler together with an inner handler that reads that same instance when the call
 * succeeds. On success the handler may clear the input, starts the countdown, and then either
 * stores the new referenceID or shows the message and clears or resets. On failure it shows the
 * error and hides the progress circle.
 */
package ctrip.android.pay.fastpay.bankcard.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.callback.IPaySmsCodePresenter
import ctrip.android.pay.business.bankcard.callback.ISmsViewRole
import ctrip.android.pay.business.utils.PayNetworkHandler
import ctrip.android.pay.business.viewmodel.BankCardPageModel
import ctrip.android.pay.business.viewmodel.PayOrderModel
import ctrip.android.pay.business.viewmodel.PhoneVerifyCodeResultModel
import ctrip.android.pay.fastpay.bankcard.viewmodel.BindCardInfoModel
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.business.comm.SOTPClient

/**
 * 处理短信验证码相关逻辑的 presenter 类
 */
class FastPaySmsCodePresenter(private val smsCodeISmsViewRole: ISmsViewRole?,
                              private val payOrderModel: PayOrderModel?,
                              private val selectBindCardModel: BindCardInfoModel?
) : IPaySmsCodePresenter {
    /**
     * 发送短信验证码
     */
    override fun sendVerifyCodeCallback(bankCardPageModel: BankCardPageModel?) {
        // This instance is shared by the request and GetVerifyCodeHandler, which reads result,
        // referenceID and the message from it.
        val payServerResult = PhoneVerifyCodeResultModel()
        val getVerifyCodeHandler = GetVerifyCodeHandler(payServerResult)
        PayNetworkHandler.sendGetVerifyCodeService(
            getVerifyCodeHandler,
            payOrderModel,
            bankCardPageModel,
            selectBindCardModel?.bindCardInformationModel,
            payServerResult
        )
    }

    /**
     * 清空 referenceID
     */
    override fun clearReferenceIDCallback() {
        // Sets an empty string rather than null; with no selected card this does nothing.
        selectBindCardModel?.referenceID = ""
    }


    /**
     * 清空短信验证码
     */
    fun clearSmsCodeCallback(isClearReferenceCode: Boolean) {
        smsCodeISmsViewRole?.clearSmsCode(isClearReferenceCode)
    }

    /**
     * 定义获取验证码回调
     */
    private inner class GetVerifyCodeHandler(
        private val payServerResult: PhoneVerifyCodeResultModel
    ) : PaySOTPCallback<SendVerificationCodeResponse> {
        override fun onSucceed(response: SendVerificationCodeResponse) {
            // Tests only the lowest bit. For example, a status of 3 clears the code, while 2 does
            // not.
            if ((response.vCodeStatus and 1) == 1) {
                smsCodeISmsViewRole?.clearSmsCode(true)
            }
            // The countdown starts for every successful response before result is checked, so
            // failures other than 4 must reset it straight away.
            smsCodeISmsViewRole?.startCountdown()
            if (payServerResult.result == 0) {
                // Only a result of 0 updates referenceID; every other value leaves the previous
                // one in place.
                selectBindCardModel?.referenceID = payServerResult.referenceID
            } else {
                CommonUtil.showToast(payServerResult.reulstMessage)

                //服务端返回需要清除验证码
                if (payServerResult.result == 4) {
                    // Passes false here, unlike the vCodeStatus branch, which passes true.
                    smsCodeISmsViewRole?.clearSmsCode(false)
                } else {
                    //验证码发送失败，点击不倒计时
                    smsCodeISmsViewRole?.resetCountdownImmediately()
                }
            }
        }

        override fun onFailed(error: SOTPClient.SOTPError?) {
            // With a null error no toast is shown, but the progress circle is still hidden.
            if (error != null) {
                CommonUtil.showToast(error.errorInfo)
            }
            //隐藏加载圈
            smsCodeISmsViewRole?.hideProgressCircle()
        }
    }
}
