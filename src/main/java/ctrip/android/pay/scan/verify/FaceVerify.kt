/*
 * Runs face verification as a scan-pay presenter. startPresent pushes a FaceVerifyFragment into
 * the scan pay container with itself as the result target, and the fragment reports back through
 * the IPayFaceAuthView callbacks. A success hands the auth token to the view. A failure or cancel
 * hands the view an error, and only a failure also shows an alert.
 */
package ctrip.android.pay.scan.verify

import android.app.Activity
import android.os.Bundle
import ctrip.android.pay.R
import ctrip.android.pay.business.db.PaymentDBUtil
import ctrip.android.pay.business.risk.verify.face.IPayFaceAuthView
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.scan.presenter.AbsScanPresenter
import ctrip.android.pay.scan.utils.SerializeKey
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.VerifyViewData
import ctrip.android.pay.view.utils.addFragment
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.StringUtil

/**
 *  @ClassName : FaceVerify
 */
class FaceVerify : AbsScanPresenter<VerifyViewData, String, MessageData>(),IPayFaceAuthView{

    override fun startPresent(data: VerifyViewData): Boolean {
        mView?.contextActivity?.supportFragmentManager?.let {
            var orderId: Long = 0
            try {
                // A non-numeric order ID such as "abc" leaves orderId at 0, so the trace model is
                // still built; "12345" gives 12345.
                orderId = data.orderInfo.orderID.toLong()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            val fragment = FaceVerifyFragment.newInstance(LogTraceViewModel(orderId, data.orderInfo.requestID, 810), this)
            val bundle = Bundle()
            // FaceVerifyFragment reads this flag to show a back button that reports a cancel.
            bundle.putBoolean(SerializeKey.BACK_CLICKABLE, true)
            fragment.arguments = bundle
            addFragment(it, fragment, R.id.scan_pay_view_container)
        }
        // Returns true even when no activity is available and nothing was shown.
        return true
    }

    override fun faceAuthSuccess(authToken: String) {
            mView?.handleResult(authToken)
    }

    override fun faceAuthFailedOrCancel(isCancel: Boolean, code: String?) {
        // The view gets the error first, for both cancel and failure. A cancel shows no dialog.
        mView?.handleError(MessageData(0, ""))
        if (isCancel) {
            return
        }

        var errorMessage = ""
        try {
            // Server-provided text is preferred. Any lookup exception is logged, and an empty
            // result falls back to the bundled string resource.
            errorMessage = PaymentDBUtil.getStringFromDBByKey("31003601-FaceVerification-Fail")
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_get_face_text_error")
        }
        if (StringUtil.emptyOrNull(errorMessage)) {
            errorMessage = getString(R.string.pay_faceverification_fail)
        }
        AlertUtils.showErrorInfo(mView?.contextActivity,errorMessage,
            getString(R.string.pay_yes_i_konw), "", CtripDialogHandleEvent { })
    }

    override fun getActivity(): Activity {
        return mView?.contextActivity!!
    }
}
