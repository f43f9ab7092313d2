/*
 * Runs face liveness verification and stores the resulting face token in the risk view model.
 * verify picks one of two routes: on the confirm page it pushes a half-screen PayFaceAuthFragment;
 * otherwise it drives a PayFaceAuthPresenter directly and brackets the run with
 * faceVerifyCallback(true) and then false. Both routes share one IPayFaceAuthView listener built
 * by faceAuthCallbcak. That listener writes the token, resumes the caller's callback and, on
 * failure, clears the token and shows an alert.
 */
package ctrip.android.payv2.verify

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.view.utils.go2HalfFragment
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.viewmodel.RiskVerifyViewModel

class PayFaceVerify(private val riskVerifyViewModel: RiskVerifyViewModel?,
                    activity: FragmentActivity?, val payToken: String?, private val realSource: String,
                    private val faceVerificationFailText: String,
                    private val logTraceViewModel: LogTraceViewModel,
                    val receiveCancelCallback: Boolean = false,
                    // 是否从确认支付页面发起的人脸识别
                    private val isConfirmPage: Boolean = true,
                    // 是否接收所有人脸识别回调
                    private val acceptAllCallback: Boolean = false,
                    val faceVerifyCallback: (Boolean) -> Unit = {}) : PayCommonPresenter<FragmentActivity>(activity), IPayVerify {


    // Created on the first non-confirm-page run and reused afterwards, so later runs keep the
    // listener built from the first call's callback.
    private var payFaceAuthPresenter: PayFaceAuthPresenter? = null

    override fun verify(callback: () -> Unit) {
        // Without a view model there is nowhere to store the token, and without an attached
        // activity nothing can be shown, so the call returns and callback never runs.
        if (riskVerifyViewModel == null || !isAttached()) {
            return
        }
        if(isConfirmPage) {
            go2HalfFragment(callback)
        }else {
            startPayFaceAuth(callback)
        }
    }

    private fun go2HalfFragment(callback: () -> Unit) {

        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_start", PayLogUtil.getTraceExt(logTraceViewModel?.mOrderID, logTraceViewModel?.mRequestID, logTraceViewModel?.mMerchantId, logTraceViewModel?.mPayToken, ""))

        // The fragment gets the same listener as the presenter route, so success and failure
        // handling is identical on both routes.
        val fragment = PayFaceAuthFragment.newInstance(payToken, logTraceViewModel, faceAuthCallbcak(callback))
        fragment.setRealSource(this@PayFaceVerify.realSource)
        go2HalfFragment(getAttached()?.supportFragmentManager, fragment)
    }

    private fun startPayFaceAuth(callback: () -> Unit) {
        // Tells the owner that face verification has started; the matching false comes from the
        // listener once it finishes.
        faceVerifyCallback.invoke(true)
        if(payFaceAuthPresenter == null) {
            payFaceAuthPresenter = PayFaceAuthPresenter(payToken, logTraceViewModel, faceAuthCallbcak(callback), acceptAllCallback)
        }
        payFaceAuthPresenter?.setPayRealSource(realSource)
        payFaceAuthPresenter?.setShowLoading(false)
        payFaceAuthPresenter?.callLiveness()
    }

    // Listener shared by both routes; the activity it reports is whatever is attached when the
    // face module asks.
    private fun faceAuthCallbcak(callback: () -> Unit) = object : IPayFaceAuthView {
        override fun getActivity(): Activity? {
            return getAttached()
        }

        override fun faceAuthSuccess(authToken: String) {
            riskVerifyViewModel?.setFaceToken(authToken)
            // The token is stored before callback runs, so the continuation can read it.
            callback()
            if(!isConfirmPage) {
                faceVerifyCallback.invoke(false)
            }
        }

        override fun faceAuthFailedOrCancel(cancel: Boolean, faceLivenessErrorCode: String?) {
            // Failure or cancel resumes the flow only when the owner opted in; otherwise callback
            // is not called for this run.
            if (receiveCancelCallback) {
                callback()
            }
            faceFailedOrCancel(cancel)
            if(!isConfirmPage) {
                faceVerifyCallback.invoke(false)
            }
        }
    }

    fun faceFailedOrCancel(isCancel: Boolean) {
        // An empty token overwrites any earlier successful one, on both cancel and failure.
        riskVerifyViewModel?.setFaceToken("")

        if (!isCancel) {
            // A cancel is silent; only a real failure shows the alert, and on the confirm page
            // dismissing it closes every half-screen fragment.
            AlertUtils.showSingleButtonExcute(getAttached(), faceVerificationFailText ?: "", PayResourcesUtil.getString(R.string.pay_yes_i_konw)) {
                if(isConfirmPage) {
                    removeHalfScreenAllFragment(getAttached()?.supportFragmentManager)
                }
            }

        }
    }

}
