/*
 * Drives the SMS-code step for the phone number held in PayPhoneSetAndVerifyFragment.mPhone.
 * setIView sets up the input hint and the SMS button. Its callbacks send the code through
 * PaymentSOTPClient, show and dismiss progress, and update the button text while the countdown
 * runs. submit passes the entered code and the phone number to the fragment's static mCallBack.
 * The presenter passes itself as the error listener, and showErrorMessage forwards to
 * mErrorListener. submit reads mView, which only setIView assigns.
 */
package ctrip.android.payv2.presenter

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.business.risk.verify.sms.SmsButton
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.server.service.SendVerifyCodeResponse
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.sotp.PaymentSOTPClient
import ctrip.android.payv2.view.commonview.VerifyInputLayout
import ctrip.android.payv2.view.fragment.PayPhoneSetAndVerifyFragment
import ctrip.business.comm.SOTPClient
import androidx.fragment.app.Fragment

class PhoneVerifyPresenter(val mContext: Fragment,
                                    val mLoadingListener: LoadingProgressListener,
                                    val mLogTraceViewModel: LogTraceViewModel?,
                                    val smsClickListener: LoadingProgressListener,
                                    val mErrorListener: PaySetErrorListener) : IPhoneSetAndVerifyPresenter, PaySetErrorListener {

    var mView: VerifyInputLayout? = null

    override fun submit() {
        // When mCallBack is null, nothing happens.
        PayPhoneSetAndVerifyFragment.mCallBack?.onSuccess(mView?.inputEdit?.text.toString(), PayPhoneSetAndVerifyFragment.mPhone, this, mLoadingListener)
    }

    override fun setIView(view: VerifyInputLayout) {
        view.setInputHint(PayResourcesUtil.getString(R.string.verify_code))
        view.setError("")
        // This flag is local to each setIView call and captured by the click listener. The first
        // click is not logged, and every later click is logged as a resend.
        var isClickSmsBefore = false
        view.smsFetchView.setOnClickListener {

            //暂时记录埋点
            if(isClickSmsBefore){
                PayLogUtil.payLogAction("c_pay_pwd_guide_nophone_sms_resend", mLogTraceViewModel)
            }
            isClickSmsBefore = true
            view.smsFetchView.startLoading()
            var desText = PayResourcesUtil.getString(ctrip.android.payv2.R.string.payV2_risk_verify_phone_statement_phone_set)
            // The phone number is inserted into the statement text shown under the input.
            desText = String.format(desText, PayPhoneSetAndVerifyFragment.mPhone.toString())
            view.setStatement(desText)

        }

        view.smsFetchView.setCallback(
                object : SmsButton.SmsSendCallback {
                    override fun onStartLoading(smsButton: SmsButton) {
                        // This sends the code request and shows the SMS progress indicator. The
                        // indicator is dismissed again by onCountdown or onCancel.
                        sendVerifyCode(view)
                        smsClickListener.showProgress()
                    }

                    override fun onCountdown(smsButton: SmsButton, countdown: Int) {
                        smsClickListener.dismissProgress()
                        // At 0 the button offers to fetch the code again. Otherwise it shows the
                        // seconds left, for example "重新获取 42s".
                        if (countdown == 0) {
                            view.smsFetchView.text = mContext.getString(R.string.pay_re_get_verify_code)
                        } else {
                            view.smsFetchView.text = String.format("重新获取 %ss", countdown)
                        }
                    }

                    override fun onCancel(smsButton: SmsButton) {
                        smsButton.text = mContext.getString(R.string.pay_get_verify_code)
                        smsClickListener.dismissProgress()
                    }
                })
        mView = view
    }

    /**
     * Both network failure and a server reply start the button's countdown. On a reply, a non-zero
     * resultCode shows the server's resultMessage as the error, and 0 clears the error.
     */
    fun sendVerifyCode(view: VerifyInputLayout) {
        PaymentSOTPClient.sendVerifyCode(PayPhoneSetAndVerifyFragment.mPhone, object : PaySOTPCallback<SendVerifyCodeResponse> {
            override fun onFailed(error: SOTPClient.SOTPError?) {
                view.smsFetchView.startCountdown(false)
                CommonUtil.showToast(mContext.getString(R.string.pay_network_not_available_sms))
            }

            override fun onSucceed(response: SendVerifyCodeResponse) {
                view.smsFetchView.startCountdown(false)
                if (response.resultCode != 0) {
                    view.setError(response.resultMessage)
                } else {
                    view.setError("")
                }
            }
        })
    }

    /**
     * Errors raised through this presenter go straight to the listener given in the constructor.
     */
    override fun showErrorMessage(error: String) {
        mErrorListener.showErrorMessage(error)
    }


}
