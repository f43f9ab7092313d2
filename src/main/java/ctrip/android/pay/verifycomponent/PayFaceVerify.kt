/*
 * Runs face verification for a payment and, on success, stores the returned face token in the
 * shared PaymentCacheBean before calling the caller's callback. On the confirm page the check is
 * shown as a half-screen PayFaceAuthFragment. Elsewhere a reused PayFaceAuthPresenter calls
 * liveness directly, and faceVerifyCallback is raised true before and false after so the caller
 * can drive a loading state. Both paths share one IPayFaceAuthView listener built by
 * faceAuthCallbcak, whose failure path clears the token and may show an alert.
 */
package ctrip.android.pay.verifycomponent

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthFragment
import ctrip.android.pay.business.risk.verify.face.PayFaceAuthPresenter
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment

class PayFaceVerify(
    private val cacheBean: PaymentCacheBean?,
    fragmentActivity: FragmentActivity?,
    private val isConfirmPage: Boolean = true,
    val faceVerifyCallback: (Boolean) -> Unit = {},
) : PayCommonPresenter<FragmentActivity>(fragmentActivity), IPayVerify {

    // Created on the first non-confirm verify and reused afterwards, so its listener keeps the
    // callback passed on that first call.
    private var payFaceAuthPresenter: PayFaceAuthPresenter? = null

    override fun verify(callback: () -> Unit) {
        // With no cache bean or no attached activity nothing runs and the callback is never
        // invoked.
        if (cacheBean != null && isAttached) {
            if (isConfirmPage) {
                go2HalfFragment(callback)
            } else {
                startPayFaceAuth(callback)
            }
        }
    }

    private fun go2HalfFragment(callback: () -> Unit) {
        PayLogUtil.logTrace("c_pay_prepose_face_acquisition_start",PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))

        val fragment = PayFaceAuthFragment.newInstance(cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
            LogTraceUtil.getLogTraceViewModel(cacheBean), faceAuthCallbcak(callback))
        val selectPayType = cacheBean?.selectPayInfo?.selectPayType ?: 0
        // realSource is copied onto the fragment only when the selected pay type includes 512 per
        // PaymentType.containPayType and stage info exists.
        if (PaymentType.containPayType(selectPayType, 512) && cacheBean?.stageInfoModel != null) {
            fragment.realSource = cacheBean?.stageInfoModel?.realSource
        }
        go2HalfFragment(attached?.supportFragmentManager, fragment)
    }

    private fun startPayFaceAuth(callback: () -> Unit) {
        // Raised before liveness starts; the listener raises false after success or failure.
        faceVerifyCallback.invoke(true)
        if (payFaceAuthPresenter == null) {
            payFaceAuthPresenter = PayFaceAuthPresenter(cacheBean?.orderInfoModel?.payOrderCommModel?.payToken,
                LogTraceUtil.getLogTraceViewModel(cacheBean), faceAuthCallbcak(callback))
        }
        //加入channel
        if (cacheBean?.stageInfoModel != null) {
            payFaceAuthPresenter?.setPayRealSource(cacheBean?.stageInfoModel?.realSource)
        }
        payFaceAuthPresenter?.setShowLoading(false)
        payFaceAuthPresenter?.callLiveness()
    }

    private fun faceAuthCallbcak(callback: () -> Unit): IPayFaceAuthView {
        return object :IPayFaceAuthView {
            override fun getActivity(): Activity? {
                return this@PayFaceVerify.attached
            }

            override fun faceAuthSuccess(authToken: String) {
                // Stored before callback runs, so the token is already in the cache bean when the
                // callback executes.
                cacheBean?.faceToken = authToken
                callback()
                if (!isConfirmPage) {
                    faceVerifyCallback.invoke(false)
                }
            }

            override fun faceAuthFailedOrCancel(isViewClose: Boolean, code: String?) {
                faceFailedOrCancel(isViewClose)
                if (!isConfirmPage) { // 非确认页调用面部认证，需关闭加载态
                    faceVerifyCallback.invoke(false)
                }
            }

        }
    }

    fun faceFailedOrCancel(isCancel: Boolean) { //发token方式要置空
        // Clearing to empty leaves no token from an earlier success behind.
        cacheBean?.faceToken = ""
        // When the view was closed no alert shows; otherwise a failure alert appears and, on the
        // confirm page, its button also removes all half-screen fragments.
        if (!isCancel) {
            AlertUtils.showSingleButtonExcute(
                attached,
                cacheBean?.getStringFromTextList("31003601-FaceVerification-Fail") ?: "",
                PayResourcesUtil.getString(R.string.pay_yes_i_konw)
            ) {
                if (isConfirmPage) {
                    removeHalfScreenAllFragment(attached?.supportFragmentManager)
                }
            }
        }
    }
}
