/*
 * Requests payment info for a scan-pay request over SOTP and routes the outcome to the attached
 * view. The view must be attached before startPresent. This class is its own callback, so
 * onSucceed or onFailed then decide between handleResult and handleError.
 */
package ctrip.android.pay.scan.presenter

import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.scan.sender.ScanPaySOTPClient
import ctrip.android.pay.scan.sender.service.QRCodePayListResponse
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.ScanPayRequest
import ctrip.business.comm.SOTPClient

class PayInfoPresenter : AbsScanPresenter<ScanPayRequest, QRCodePayListResponse, MessageData>(),
        PaySOTPCallback<QRCodePayListResponse> {

    override fun startPresent(data: ScanPayRequest): Boolean {
        // The activity supplies the fragment manager for the request, so without it nothing is
        // sent.
        if (mView?.getContextActivity() == null) {
            return false
        }
        ScanPaySOTPClient.getPaymentInfo(mView?.getContextActivity()?.supportFragmentManager, data, this)
        return true
    }

    override fun onSucceed(response: QRCodePayListResponse) {
        // A transport success can still carry a business failure. For example, resultCode 1
        // becomes handleError(MessageData(1, resultMessage)).
        if (response.resultCode != 0) {
            mView?.handleError(MessageData(response.resultCode, response.resultMessage))
        } else {
            mView?.handleResult(response)
        }
    }

    override fun onFailed(error: SOTPClient.SOTPError?) {
        // A null error yields MessageData with both fields null.
        mView?.handleError(MessageData(error?.errorCode, error?.errorInfo))
    }

}
