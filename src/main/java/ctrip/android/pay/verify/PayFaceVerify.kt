/*
 * Runs face verification and, on success, stores the returned token in
 * riskVerifyViewModel.faceToken before invoking the caller's callback. verify picks one of two
 * paths: on a confirm page it opens PayFaceAuthFragment as a half-screen fragment, otherwise it
 * drives a PayFaceAuthPresenter directly. Both paths share the IPayFaceAuthView adapter built by
 * faceAuthCallbcak, which sends failures and cancels to faceFailedOrCancel. Off the confirm page,
 * faceVerifyCallback receives true when liveness starts and false once it succeeds, fails or is
 * cancelled.
 */
package ctrip.android.pay.verify

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.RiskVerifyViewModel

/**
 * 人脸验证
 */
class PayFaceVerify(
    private val riskVerifyViewModel: RiskVerifyViewModel?,
    activity: FragmentActivity?,
    val payToken: String?,
    private val realSource: String,
    private val faceVerificationFailText: String,
    private val logTraceViewModel: LogTraceViewModel,
    val receiveCancelCallback: Boolean = false,
    private val isConfirmPage: Boolean = true,
    private val acceptAllCallback: Boolean = false,
    val faceVerifyCallback: (isPreFace: Boolean) -> Unit = {}
) : PayCommonPresenter<FragmentActivity?>(activity), IPayVerify {

    private var payFaceAuthPresenter: PayFaceAuthPresenter? = null

    override fun verify(callback: () -> Unit) {
        // Without a view model to hold the token, or once detached from the activity, nothing
        // starts and callback never runs.
        if (riskVerifyViewModel == null || !isAttached) return
        if (isConfirmPage) {
            go2HalfFragment(callback)
        } else {
            startPayFaceAuth(callback)
        }
    }

    private fun go2HalfFragment(callback: () -> Unit) {
        PayLogUtil.logTrace(
            "c_pay_prepose_face_acquisition_start",
            PayLogUtil.getTraceExt(
                logTraceViewModel.mOrderID,
                logTraceViewModel.mRequestID,
                logTraceViewModel.mMerchantId,
                logTraceViewModel.mPayToken,
                ""
            )
        )
        // The fragment gets the same adapter as the presenter path, so success and failure
        // handling match on both paths.
        val payFaceFragment = PayFaceAuthFragment.newInstance(payToken, logTraceViewModel, faceAuthCallbcak(callback))
        payFaceFragment.realSource = realSource
        // The two-argument call resolves to the imported top-level go2HalfFragment, not to this
        // private one-argument overload.
        go2HalfFragment(attached?.supportFragmentManager, payFaceFragment)
    }

    private fun startPayFaceAuth(callback: () -> Unit) {
        faceVerifyCallback.invoke(true)
        // The presenter is created on the first call and reused by later calls, while realSource
        // and showLoading are set again on every call.
        if (payFaceAuthPresenter == null) {
            payFaceAuthPresenter =
                PayFaceAuthPresenter(payToken, logTraceViewModel, faceAuthCallbcak(callback), acceptAllCallback)
        }
        payFaceAuthPresenter?.payRealSource = realSource
        payFaceAuthPresenter?.showLoading = false
        payFaceAuthPresenter?.callLiveness()
    }

    private fun faceAuthCallbcak(callback: () -> Unit): IPayFaceAuthView {
        return object : IPayFaceAuthView {
            override fun getActivity(): Activity? = this@PayFaceVerify.attached
            override fun faceAuthSuccess(authToken: String) {
                // The token is stored before callback runs so that the caller can read it.
                riskVerifyViewModel?.faceToken = authToken
                callback()
                if (!isConfirmPage) {
                    faceVerifyCallback(false)
                }
            }

            override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
                // 验证失败或者取消验证时，继续走后续流程
                if (receiveCancelCallback) {
                    callback()
                }
                faceFailedOrCancel(isViewClose)
                if (!isConfirmPage) {
                    faceVerifyCallback(false)
                }
            }

        }
    }

    // Always clears the face token. When the auth view was closed (isCancel true), nothing is
    // shown; otherwise the failure text appears in a single-button alert, and on the confirm page
    // dismissing it removes all half-screen fragments.
    fun faceFailedOrCancel(isCancel: Boolean) {
        riskVerifyViewModel?.faceToken = ""
        if (!isCancel) {
            AlertUtils.showSingleButtonExcute(
                attached, faceVerificationFailText,
                PayResourcesUtil.getString(R.string.pay_yes_i_konw)
            ) {
                if (isConfirmPage) {
                    removeHalfScreenAllFragment(attached?.supportFragmentManager)
                }
            }
        }
    }
}
