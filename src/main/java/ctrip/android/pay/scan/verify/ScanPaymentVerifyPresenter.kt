/*
 * Runs the payment verification for scan pay, choosing fingerprint or Ctrip payment password from
 * requestData. Both paths wrap their output in a PassportInformationModel and deliver it through
 * mView.handleResult. The fingerprint path can fall back to the password path, and it changes
 * requestData on the way. Cancelling the fingerprint step reports MessageData(2, "") through
 * mView.handleError.
 */
package ctrip.android.pay.scan.verify

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.verifycomponent.verifyV2.FingerVerify
import ctrip.android.pay.foundation.server.model.PassportInformationModel
import ctrip.android.pay.foundation.server.model.TouchPayInfoModel
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.view.IScanPayView
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.VerifyViewData

class ScanPaymentVerifyPresenter(val requestData: VerifyViewData, private val mView: IScanPayView<PassportInformationModel, MessageData>) {


    /**
     * 开始验证
     */
    fun startVerify() {
        // The choice depends only on isSupportFinger, which fingerVerify sets to false when it
        // falls back.
        if (requestData.isSupportFinger) {
            fingerVerify()
        } else {
            passwordVerify()
        }
    }

    /**
     * 指纹验证
     */
    private fun fingerVerify() {
        // With no activity available, this throws a NullPointerException before any verification
        // starts.
        val fingerVerify = FingerVerify(mView.contextActivity
                ?: throw NullPointerException(),
                GlobalDataStore.deviceInfo, null, null)
            fingerVerify.mFingerFailedCallback2 = object : FingerVerify.FingerVerifyCallback {
                override fun fingerData(model: TouchPayInfoModel?) {
                    val resultModel = PassportInformationModel()
                    resultModel.touchPayInfoModel = model
                    mView.handleResult(resultModel)
                }

                // This is the fallback to the password. A fingerprint change also replaces the
                // description text, which tells the user to re-enter the Ctrip payment password,
                // not the bank card password.
                override fun verifyPassword(isFingerChange: Boolean) {
                    if (isFingerChange)
                        requestData.descriptionText = "由于您的指纹信息发生变更，需要您重新验证携程支付密码，非银行卡密码。"
                    // Clearing the flag makes any later startVerify on this same requestData go
                    // straight to the password.
                    requestData.isSupportFinger = false
                    passwordVerify()
                }

                override fun onCancel() {
                    mView.handleError(MessageData(2, ""))
                }
            }

        // A missing finger token is passed as an empty string.
        fingerVerify.mPayToken = requestData.fingerToken ?: ""
        PayLogTraceUtil.logTrace("o_pay_scan_start_finger_identify")
        fingerVerify.verify()
    }

    //携程支付密码
    private fun passwordVerify() {
        val verifyPresenter = PasswordVerify()
        // The adapter turns the password string into a PassportInformationModel for mView. It
        // takes the activity from mView, and errors from PasswordVerify are not forwarded.
        verifyPresenter.attachView(object : IScanPayView<String, MessageData> {
            override fun handleResult(result: String) {
                val model = PassportInformationModel()
                model.password = result
                mView.handleResult(model)
            }

            override fun getContextActivity(): FragmentActivity? {
                return mView.contextActivity
            }

            override fun handleError(result: MessageData) {

            }
        })

        verifyPresenter.startPresent(requestData)
    }
}
