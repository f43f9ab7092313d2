/*
 * Drives a scan-to-pay submission. startPresent saves the SubmitInfo and asks VerifyManager for
 * password or fingerprint verification. Once verified, it attaches the returned passport model and
 * sends the order through ScanPaySOTPClient, with this presenter as the callback. onSucceed
 * branches on the server result code: it delivers success, shows dialogs, returns home, reports
 * errors, or starts a further SMS or face check that resubmits. The class is also an IScanPayView
 * and hands itself to attachView in init; its getContextActivity returns the activity stored by
 * attachContext. mSubmitInfo, mTempVerifyPresenter and mIsFingerBlocked carry state from one
 * response to the next.
 */
package ctrip.android.pay.scan.presenter

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.scan.sender.ScanPaySOTPClient
import ctrip.android.pay.scan.sender.service.QRCodeSubmitResponse
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.verify.ScanPayRiskVerifyPresenter
import ctrip.android.pay.scan.verify.VerifyManager
import ctrip.android.pay.scan.view.IScanPayView
import ctrip.android.pay.scan.view.ViewModelCallBacker
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.RiskVerifyData
import ctrip.android.pay.scan.viewmodel.RiskVerifyInfo
import ctrip.android.pay.scan.viewmodel.SubmitInfo
import ctrip.android.pay.scan.viewmodel.VerifyViewData
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.business.comm.SOTPClient

/**
 * 提交支付控制逻辑
 */
class SubmitPaymentPresenter : AbsScanPresenter<SubmitInfo, String, MessageData>(),
    PaySOTPCallback<QRCodeSubmitResponse>, IScanPayView<String, MessageData> {

    /**
     * Last SubmitInfo given to startPresent; the SMS and face branches of onSucceed build their
     * resubmissions from it and return early while it is null.
     */
    var mSubmitInfo: SubmitInfo? = null
    /**
     * Activity supplied through attachContext and returned by this class's own getContextActivity;
     * it stays null until attachContext runs.
     */
    var mContext: FragmentActivity? = null
    /**
     * SMS verification presenter opened for result 99, kept so a later result 24 can clear the
     * code typed into it; null until that step first opens.
     */
    var mTempVerifyPresenter: ScanPayRiskVerifyPresenter? = null
    /**
     * Set once a response carries result 23; from then on verifySubmit asks for the password
     * instead of a fingerprint, even when the order allows fingerprint pay.
     */
    var mIsFingerBlocked = false

    init {
        attachView(this)
    }

    /**
     * Returns false without storing or verifying anything when no activity is reachable; a true
     * result only means the flow began, and the outcome arrives later through mView.
     */
    override fun startPresent(data: SubmitInfo): Boolean {
        if (mView?.getContextActivity() == null) {
            return false
        }
        mSubmitInfo = data

        verifySubmit(data)

        return true
    }

    // 校验验密
    private fun verifySubmit(data: SubmitInfo) {
        // Fingerprint is offered only when both conditions hold: isFingerPay true with
        // mIsFingerBlocked false gives true, while the same order after a result 23 gives false.
        val verifyViewData = VerifyViewData(data.isFingerPay && !mIsFingerBlocked)
        verifyViewData.descriptionText = "请输入携程支付密码，非银行卡密码"
        verifyViewData.fingerToken = data.fingerToken

        VerifyManager.verifyWithVerifyData(
            verifyViewData,
            object : IScanPayView<PassportInformationModel, MessageData> {

                // data is the same object stored in mSubmitInfo, so the passport model set here is
                // also what the face branch later reads and updates.
                override fun handleResult(result: PassportInformationModel) {
                    data.passPortModel = result
                    requestServer(data)
                }

                override fun getContextActivity(): FragmentActivity? {
                    return mView?.getContextActivity()
                }

                // A failed verification sends no request and reports nothing further.
                override fun handleError(error: MessageData) {
                }
            }
        )
    }


    // 支付请求
    private fun requestServer(data: SubmitInfo) {
        // Every submission, first or repeated after an SMS or face check, goes through here with
        // this presenter as the callback, so each reply lands in onSucceed or onFailed.
        ScanPaySOTPClient.submitPayment(mView?.getContextActivity()?.supportFragmentManager, data, this)
    }

    override fun onSucceed(response: QRCodeSubmitResponse) {
        // Clears any face token from an earlier face check before branching, so a later
        // resubmission does not carry it unless the face branch sets a new one.
        mSubmitInfo?.passPortModel?.faceRegToken = ""
        when (response.resultCode) {
            0 -> {
                mView?.handleResult(response.payDetail)
            }
            30 -> {
                // Shows the message first and delivers the pay detail only after the dialog's
                // single button is tapped.
                AlertUtils.showErrorInfo(
                    mView?.getContextActivity(),
                    response.resultMessage,
                    getString(R.string.pay_yes_i_know),
                    "SUCCESSED",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            // 支付成功
                            mView?.handleResult(response.payDetail)
                        }
                    }
                )
            }
            2 -> {
                AlertUtils.showErrorInfo(
                    mView?.getContextActivity(),
                    response.resultMessage,
                    getString(R.string.pay_yes_i_know),
                    "FAILED",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            FunctionUtils.paymentFailedCallBack(mView?.getContextActivity())
                        }
                    }
                )
            }
            7, 97 -> {
                // Both codes share one dialog that returns to the home fragment when dismissed.
                alertResultAndPop2Home(resultMessage = response.resultMessage)

            }
            21 -> {
                // Two-button dialog: the first callback opens the forgot-password page, the second
                // returns to the home fragment.
                AlertUtils.showExcute(mView?.getContextActivity(), response.resultMessage,
                    getString(R.string.pay_str_reset_password), getString(R.string.cancel),"PAY_PASSWORD_LOCKED",
                    object :CtripDialogHandleEvent{
                        override fun callBack() {
                            FunctionUtils.goForgetPWD(mView?.getContextActivity())
                        }

                    },
                    object :CtripDialogHandleEvent{
                        override fun callBack() {
                            FunctionUtils.pop2HomeFragment(mView?.getContextActivity())
                        }

                    })
            }
            22 -> {
                mView?.handleError(MessageData(response.resultCode, response.resultMessage))
            }
            23 -> {
                // 指纹错误
                mView?.handleError(MessageData(response.resultCode, response.resultMessage))
                mIsFingerBlocked = true
            }
            24 -> {
                // 短信错误
                mView?.handleError(MessageData(response.resultCode, response.resultMessage))
                // Does nothing when no SMS step has been opened yet, because the presenter is
                // still null.
                mTempVerifyPresenter?.clearSmsCode()
            }
            99 -> {
                // 验证短信
                val submitInfo = mSubmitInfo ?: return
                mTempVerifyPresenter = VerifyManager.verifySMSCode(
                    mView?.getContextActivity(),
                    RiskVerifyInfo.getRiskVerifyInfo(submitInfo),
                    object : ViewModelCallBacker<RiskVerifyData> {
                        override fun onReturnData(data: RiskVerifyData) {
                            // The resubmission combines the stored info with the returned risk
                            // data; mSubmitInfo keeps the original, so a further 99 or 98 starts
                            // from it again.
                            requestServer(SubmitInfo.getSubmitInfo(submitInfo, data))
                        }
                    }
                )
            }
            98 -> {
                // 验证人脸
                val submitInfo = mSubmitInfo ?: return

                val verifyViewData = VerifyViewData(submitInfo.isFingerPay)
                verifyViewData.orderInfo = submitInfo.orderInfo
                VerifyManager.verifyFaceWithVerifyData(verifyViewData, object : IScanPayView<String, MessageData> {
                    override fun handleError(error: MessageData) {
                    }

                    // The returned face token is written into the existing passport model, set
                    // during verifySubmit, and the same submit info is sent again; errors from
                    // this check end the flow silently.
                    override fun handleResult(result: String) {
                        submitInfo.passPortModel!!.faceRegToken = result
                        requestServer(submitInfo)
                    }

                    override fun getContextActivity(): FragmentActivity? {
                        return mView?.getContextActivity()
                    }

                })
            }
            else -> {
                // Any result code not handled above gets a dialog whose button runs the
                // payment-failed handling.
                AlertUtils.showErrorInfo(
                    mView?.getContextActivity(),
                    response.resultMessage,
                    getString(R.string.pay_yes_i_know),
                    "FAILED_ALERT_OUT",
                    object : CtripDialogHandleEvent {
                        override fun callBack() {
                            FunctionUtils.paymentFailedCallBack(mView?.getContextActivity())
                        }
                    }
                )
            }
        }
    }

    /**
     * Used for results 7 and 97: shows the message with a single button and goes back to the home
     * fragment once it is tapped.
     */
    private fun alertResultAndPop2Home(resultMessage: String) {
        AlertUtils.showErrorInfo(
            mView?.getContextActivity(),
            resultMessage,
            getString(R.string.pay_yes_i_know),
            "FAILED_ALERT",
            object : CtripDialogHandleEvent {
                override fun callBack() {
                    FunctionUtils.pop2HomeFragment(mView?.getContextActivity())}
            }
        )
    }
    fun attachContext(context: FragmentActivity){
        this.mContext = context
    }

    /**
     * A null error yields a MessageData whose code and message are both null.
     */
    override fun onFailed(error: SOTPClient.SOTPError?) {
        mView?.handleError(MessageData(error?.errorCode, error?.errorInfo))
    }

    /**
     * When this object acts as the view, a successful payment ends with
     * FunctionUtils.paymentSuccess receiving the pay detail string.
     */
    override fun handleResult(result: String) {
        FunctionUtils.paymentSuccess(mView?.getContextActivity(), result)
    }

    /**
     * Errors reported to this view appear only as a toast of the message; the error code is not
     * shown.
     */
    override fun handleError(error: MessageData) {
        CommonUtil.showToast(error.errorMessage)
    }

    override fun getContextActivity(): FragmentActivity? {
          return mContext
    }
}
