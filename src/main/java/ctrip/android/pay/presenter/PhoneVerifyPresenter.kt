/*
 * Handles the SMS code step of setting a phone number. It sets up the shared input layout for a
 * code and sends a verification code to the phone stored on PayPhoneSetAndVerifyFragment when the
 * SMS button starts loading. On submit it hands the typed code to that fragment's static callback.
 * It implements the error listener itself and passes itself along with the code, forwarding any
 * error to the listener it was built with. setIView stores the view that submit later reads the
 * code from.
 */
package ctrip.android.pay.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.SendVerifyCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.sotp.PaymentSOTPClient
import ctrip.android.pay.view.commonview.VerifyInputLayout
import ctrip.android.pay.view.fragment.PayPhoneSetAndVerifyFragment
import ctrip.business.comm.SOTPClient
import androidx.fragment.app.Fragment

class PhoneVerifyPresenter(val mContext: Fragment, val mLoadingListener: LoadingProgressListener,
                           val mLogTraceViewModel: LogTraceViewModel?,
                           val smsClickListener: LoadingProgressListener,
                           val mErrorListener: PaySetErrorListener) : IPhoneSetAndVerifyPresenter, PaySetErrorListener {


    var mView: VerifyInputLayout? = null

    override fun submit() {
        // Passing this presenter as the error listener routes errors from the callback through
        // showErrorMessage to mErrorListener.
        PayPhoneSetAndVerifyFragment.mCallBack?.onSuccess(mView?.inputEdit?.text.toString(), PayPhoneSetAndVerifyFragment.mPhone, this, mLoadingListener)
    }

    override fun setIView(view: VerifyInputLayout) {
        view.setInputHint(PayResourcesUtil.getString(R.string.verify_code))
        view.setError("")
        // Local to this call and captured by the click lambda: the first tap is not logged, and
        // every later tap is logged as a resend.
        var isClicked = false
        view.smsFetchView.setOnClickListener {
            if(isClicked)
                PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_sms_resend", mLogTraceViewModel)
            isClicked = true
            view.smsFetchView.startLoading()
            // Fills the statement with the phone number from the fragment's static field once a
            // code is requested.
            view.setStatement(String.format(PayResourcesUtil.getString(R.string.payV2_risk_verify_phone_statement_phone_set), PayPhoneSetAndVerifyFragment.mPhone.toString()))
        }
        view.smsFetchView.setCallback(object : SmsButton.SmsSendCallback {
            override fun onStartLoading(smsButton: SmsButton) {
                // The request goes out here, and the progress indicator is shown alongside it.
                sendVerifyCode(view)
                smsClickListener.showProgress()
            }

            override fun onCountdown(smsButton: SmsButton, countdown: Int) {
                // Every tick hides the progress indicator; at 0 the button offers to get a code
                // again, otherwise it shows the remaining seconds.
                smsClickListener.dismissProgress()


                if (countdown == 0) {
                    view.smsFetchView.setText(mContext.getString(R.string.pay_re_get_verify_code))

                } else {
                    view.smsFetchView.setText("重新获取 ${countdown}s")
                }
            }

            override fun onCancel(smsButton: SmsButton) {
                smsButton.setText(mContext.getString(R.string.pay_get_verify_code))
                smsClickListener.dismissProgress()
            }
        })
        mView = view
    }

    fun sendVerifyCode(view: VerifyInputLayout) {
        PaymentSOTPClient.sendVerifyCode(PayPhoneSetAndVerifyFragment.mPhone, object : PaySOTPCallback<SendVerifyCodeResponse> {
            override fun onSucceed(response: SendVerifyCodeResponse) {
                // The countdown starts on success and on failure alike, so the button waits out
                // the countdown even when the server rejects the request; a non-zero resultCode
                // shows the server's message, and zero clears it.
                view.smsFetchView.startCountdown(false)
                if (response.resultCode != 0)
                    view.setError(response.resultMessage)
                else
                    view.setError("")
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                view.smsFetchView.startCountdown(false)
                // A failed call shows a toast rather than an inline error.
                CommonUtil.showToast(mContext.getString(R.string.pay_network_not_available_sms))
            }

        })
    }

    override fun showErrorMessage(error: String?) {
        // Only forwards the message; this presenter does no handling of its own.
        mErrorListener.showErrorMessage(error)
    }
}
