/*
 * Starts a scan-to-pay flow and relays its outcome. startPay stores the caller's callback in this
 * singleton and opens ScanPayActivity with the request URL. Later, callbackPayment or
 * callbackPaymentFailed reports to that callback and clears it together with GlobalDataStore.
 * getAuth is separate: it fetches an auth code over SOTP and hands back the decoded redirect URL
 * with the response code and auth code appended.
 */
package ctrip.android.pay.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.sotp.PaySOTPCallback
import ctrip.android.pay.scan.sender.ScanPaySOTPClient
import ctrip.android.pay.scan.sender.service.GetAutherCodeResponse
import ctrip.android.pay.scan.utils.FunctionUtils
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.android.pay.scan.view.ScanPayActivity
import ctrip.android.pay.scan.view.ViewModelCallBacker
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.StringUtil
import java.net.URLDecoder

object ScanPayer {

    private var mPaymentCallBack: ScanPayCallback? = null

    fun getMPaymentCallBack(): ScanPayCallback? {
        return mPaymentCallBack
    }

    fun setMPaymentCallBack(callBack: ScanPayCallback?) {
        this.mPaymentCallBack = callBack
    }

    /**
     * Returns false with no side effects for a null activity or an empty URL. Otherwise the
     * callback is stored before the activity is started.
     */
    fun startPay(context: Activity?, requestPaymentURL: String, callBacker: ScanPayCallback):
            Boolean {
        if (context == null) {
            return false
        }
        if (StringUtil.emptyOrNull(requestPaymentURL)) {
            return false
        }

        FunctionUtils.initDeviceInfo()

        mPaymentCallBack = callBacker

        val intent : Intent?= Intent(CtripPayInit.getApplication() as Context?, ScanPayActivity::class.java)
        intent!!.putExtra("PAYMENT_REQUEST_URL", requestPaymentURL)
        context.startActivity(intent)
        // Zero enter and exit animation ids make the new screen appear without a transition.
        context.overridePendingTransition(0,0)
        return true
    }

    fun getAuth(requestUrl: String, callBacker: ViewModelCallBacker<String>) {
        // The redirect target follows "redirectUrl=" (12 characters) and is URL-encoded
        var start = requestUrl.indexOf("redirectUrl=") + 12
        var end = requestUrl.length
        // Everything after the marker, up to the end of the URL and including any later
        // parameters, is decoded as the target.
        val overloadURL = URLDecoder.decode(requestUrl.subSequence(start, end).toString(), "UTF-8")
        ScanPaySOTPClient.getAuthCode(requestUrl, object :
                PaySOTPCallback<GetAutherCodeResponse> {
            override fun onSucceed(response: GetAutherCodeResponse) {
                val respCode = response.respCode
                val authCode = response.authCode
                overrideURL(respCode, authCode)
            }

            override fun onFailed(error: SOTPClient.SOTPError?) {
                // On any SOTP failure the redirect still happens, with response code 100 and an
                // empty auth code.
                overrideURL("100","")
            }

            private fun overrideURL(respCode: String, userAuthCode: String) {
                val resultURL: String? = if(overloadURL.endsWith("?")) {
                    overloadURL
                } else if(overloadURL.contains("?") && overloadURL.endsWith("&")) {
                    overloadURL
                } else if (overloadURL.contains("?")) {
                    "$overloadURL&"
                } else {
                    "$overloadURL?"
                }
                val finalURL = "${resultURL}${"respCode"}=${respCode}&${"userAuthCode"}=${userAuthCode}"
                callBacker.onReturnData(finalURL)
            }

        })
    }

    interface ScanPayCallback {
        fun successCallback(sback: String)
        fun paymentFailed()
    }

    fun callbackPayment(loadURL: String) {
        mPaymentCallBack?.successCallback(loadURL)
        destroyData()
    }

    fun callbackPaymentFailed() {
        mPaymentCallBack?.paymentFailed()
        destroyData()
    }

    /**
     * Clearing here means a callback fires at most once per startPay; later reports reach no
     * callback.
     */
    private fun destroyData() {
        mPaymentCallBack = null
        GlobalDataStore.destroy()
    }
}
