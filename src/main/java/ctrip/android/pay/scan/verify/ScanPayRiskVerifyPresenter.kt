/*
 * Drives the SMS-code step of a scan-pay risk check on the RichVerifyHalfFragment screen.
 * requestVerifyCode asks the server to send an SMS for the card and order in requestInfo. The
 * server reply is handled by FetchSmsCodeInterface, which starts the resend countdown and stores
 * any referenceID in resultData. submit checks the typed code and the network, writes the code
 * into the same resultData and hands it to callBacker. An SMS request should therefore come before
 * submit, or the data passed back keeps its initial referenceID.
 */
package ctrip.android.pay.scan.verify

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.common.BaseSMSVerifyPresenter
import ctrip.android.pay.business.qrcode.service.QRCodeCommonSOTPClient
import ctrip.android.pay.business.risk.verify.sms.IMultiVerifyView
import ctrip.android.pay.foundation.server.service.SendVerificationCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.scan.view.ViewModelCallBacker
import ctrip.android.pay.scan.viewmodel.RiskVerifyData
import ctrip.android.pay.scan.viewmodel.RiskVerifyInfo
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.NetworkStateUtil
import ctrip.foundation.util.StringUtil

class ScanPayRiskVerifyPresenter(private val requestInfo: RiskVerifyInfo, private val callBacker: ViewModelCallBacker<RiskVerifyData>) : BaseSMSVerifyPresenter<IMultiVerifyView>() {

    /**
     * One instance is filled from two sides: the SMS callback sets referenceID and submit sets
     * verifyCode. The same object goes to callBacker on every submit.
     */
    private val resultData = RiskVerifyData("", "")

    override fun handleLogCode() {
        recordLogCode("_getsms")
    }

    override fun setRootTitle() {
        view?.getRootView()?.titleView?.setTitle(getString(R.string.pay_verify_card_info))
    }

    override val phoneNumber: String?
        get() = requestInfo.verifyPhone

    override fun onAttach() {
        super.onAttach()
        trackPage()
        setRootTitle()
        setOKOnClickListener("c_pay_show_otp_risk_submit")
    }

    //页面埋点
    private fun trackPage() {
        PayLogTraceUtil.logPage(null, "pay_show_otp_risk")
    }

    /**
     * An empty type logs a page view; any other type logs an action, e.g. "_submit" becomes the
     * action "pay_scan_risk_verify_new_submit".
     */
    override fun recordLogCode(type: String) {
        val logCode: String = "pay_scan_risk_verify_new" + type
        if (StringUtil.isEmpty(type)) {
            PayLogTraceUtil.logPage(null, logCode)
        } else {
            PayLogUtil.logAction(logCode)
        }
    }

    /**
     * Steps run in order: log, then checkData, then the network check. The code is stored and
     * returned only when checkData yields an empty message and the network is up; otherwise a
     * toast is shown and nothing is sent.
     */
    override fun submit(checkCode: String?) {
        recordLogCode("_submit")

        val msg = checkData(checkCode)
        if (!StringUtil.emptyOrNull(msg)) {
            CommonUtil.showToast(msg)
            return
        }
        if (!NetworkStateUtil.checkNetworkState()) {
            CommonUtil.showToast(getString(R.string.pay_network_not_available))
            return
        }
        // The non-null assertion assumes checkData has already rejected a null code.
        resultData.verifyCode = checkCode!!
        callBacker.onReturnData(resultData)
    }

    override fun requestVerifyCode() {
        QRCodeCommonSOTPClient.sendSmsService(requestInfo.category, requestInfo.cardInfoID, null,
                FetchSmsCodeInterface(), null, requestInfo.orderID)
    }

    inner class FetchSmsCodeInterface : PaySOTPCallback<SendVerificationCodeResponse> {
        override fun onSucceed(response: SendVerificationCodeResponse) {
            // The countdown starts on any server reply, even an error result, so resend stays
            // locked until it ends or resetSms runs.
            startCountdown()
            // The stored referenceID is replaced only by a non-empty one, so an earlier value
            // survives a reply without it.
            if (!StringUtil.emptyOrNull(response.referenceID)) {
                resultData.referenceID = response.referenceID
            }

            // Any non-zero result is an error. Result 4 only clears the entered code, while other
            // results reset the SMS state; both show the server message.
            if (response.result != 0) {
                if (response.result == 4) {
                    clearSmsCode()
                } else {
                    resetSms()
                }
                CommonUtil.showToast(response.resultMessage)
            }
        }

        override fun onFailed(sotpError: SOTPClient.SOTPError?) {
            // With no error info, a fixed Chinese fallback message is shown, meaning "send failed,
            // please retry".
            val message = sotpError?.errorInfo
            CommonUtil.showToast(message ?: "发送失败，请重试")
            resetSms()
        }
    }

}
