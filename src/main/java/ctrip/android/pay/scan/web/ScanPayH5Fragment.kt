/*
 * Web page fragment for scan-to-pay that turns some page navigations into native ScanPayer calls.
 * Each navigation goes to the base handler first. Only URLs it does not take are checked for the
 * fixed pay gateway prefix or a redirect parameter. Those start payment or authorization, and the
 * callbacks then drive the web view or close the activity.
 */
package ctrip.android.pay.scan.web

import android.os.Bundle

import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.scan.ScanPayer
import ctrip.android.pay.scan.view.ViewModelCallBacker
import ctrip.android.view.h5.view.H5Fragment

class ScanPayH5Fragment : H5Fragment {
    constructor() : super()

    constructor(bundle: Bundle?) : super(bundle)

    /**
     * Runs the base setup first, then puts a ScanPayWebView in place of the base view inside
     * historyPullLayout.
     */
    override fun addWebView() {
        super.addWebView()
        mWebView = context?.let { ScanPayWebView(it, null) }
        historyPullLayout.setContentView(mWebView)
    }

    override fun shouldOverrideUrlLoadingForSubClass(url: String?): Boolean {
        var override = super.shouldOverrideUrlLoadingForSubClass(url)
        if (override) {
            return override
        }
        if (url != null && url.startsWith("https://qr.95516.com/qrcGtwWeb-web/api/pay?")) {
            startPay(url)
            override = true
        }
        // This is not an else branch, so a URL that matches both checks starts both payment and
        // authorization.
        if (url != null && url.contains("redirectUrl=")) {
            startAuth(url)
            override = true
        }
        return override
    }

    private fun startAuth(url: String) {
        ScanPayer.getAuth(url, object : ViewModelCallBacker<String> {
            override fun onReturnData(data: String) {
                PayLogUtil.payLogDevTrace("o_pay_custom_web_view_load_url", "load_url$data")
                mWebView.loadUrl(data)
            }
        })
    }

    private fun startPay(url: String) {
        ScanPayer.startPay(activity, url, object : ScanPayer.ScanPayCallback {
            override fun successCallback(sback: String) {
                activity?.finish()
            }

            override fun paymentFailed() {
                mWebView.goBack()
            }
        })
    }
}
