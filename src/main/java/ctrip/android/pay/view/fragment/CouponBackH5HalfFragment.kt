/*
 * Shows a web page in a half-screen sheet, using a WebView from the hybrid implementation.
 * newInstance stores the title, URL, height and log map in the arguments. onCreate reads them
 * back, so they are available again when the fragment is recreated. onCreate also hides the
 * keyboard and logs either a page view or a trace. Closing by back key or close icon logs a close
 * trace first, and load or SSL errors log a failure trace.
 */
package ctrip.android.pay.view.fragment

import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.hybrid.view.IPayWebViewListener
import ctrip.foundation.imm.CtripInputMethodManager

class CouponBackH5HalfFragment : PayBaseHalfScreenFragment(){

    private var title: String = ""
    private var h5Url: String = ""
    private var fragmentContentHeight = 0
    private var ctripWebView: WebView? = null
    var logMap: Map<String, Any?>? = null
    var rootView: View? = null

    /**
     * Fields are restored from the arguments before super.onCreate. A missing contentHeight reads
     * as 0, and a logMap that isn't a Map reads as null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            title = it.getString("title") ?: ""
            h5Url = it.getString("h5Url") ?: ""
            fragmentContentHeight = it.getInt("contentHeight")
            logMap = it.getSerializable("logMap") as? Map<String, Any?>
        }
        super.onCreate(savedInstanceState)
        CtripInputMethodManager.hideSoftInput(activity)

        // Keeps the keyboard hidden for the window while the sheet is open.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val pageKey  = logMap?.get("page_key") as? String
        // A non-empty page_key in the log map is logged as a page view. Otherwise a fixed trace
        // key is logged with the same map.
        if(!pageKey.isNullOrEmpty()) {
            PayLogUtil.logPage(pageKey, logMap, ViewUtil.findPageviewIdentify(this))
		} else {
		    PayLogUtil.logTrace("c_pay_promotiondetail_retroactive", logMap)
       }
    }

    companion object {
        fun newInstance(
            title: String?, h5Url: String?,
            contentHeight: Int?,
            logMap: Map<String, Any?>?
        ): CouponBackH5HalfFragment {

            return CouponBackH5HalfFragment().apply {
                this.title = title ?: ""
                this.h5Url = h5Url ?: ""
                // A null or 0 height falls back to 680dp converted to pixels. For example, a null
                // height gives ViewUtil.dp2px(680f).
                if(contentHeight != null &&
                    contentHeight != 0) {
                    this.fragmentContentHeight = contentHeight
			    } else this.fragmentContentHeight = ViewUtil.dp2px(680f)
                this.logMap = logMap
                arguments = Bundle().also {
                    it.putString("title", this.title)
                    it.putString("h5Url", this.h5Url)
                    it.putInt("contentHeight", this.fragmentContentHeight)
                    // The map is copied into a HashMap because putSerializable needs a
                    // Serializable value, which the Map interface type is not.
                    it.putSerializable("logMap", this.logMap?.let { map -> HashMap(map) })
                }
            }
        }
    }

    override fun initParams() {
        super.initParams()
        // Removes the bottom area, so the web view fills the sheet below the title.
        mIsHaveBottom = false
    }

    override fun initContentView(): View {
        ctripWebView =
            CtripPayInit.getHybirdViewImpl()?.getWebView(context)
        ctripWebView?.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // When no hybrid implementation exists, an empty View is returned, and the web view calls
        // in initView then do nothing.
        return ctripWebView ?: View(context)
    }


    override fun initView() {
        mRootView?.titleView?.let { titleView ->
            titleView.setTitle(title)
            titleView.setLineVisibility(View.GONE)
        }
        // Renders the web view with a software layer instead of hardware acceleration.
        ctripWebView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        CtripPayInit.getHybirdViewImpl()?.initWebView(ctripWebView, webViewListener)
        ctripWebView?.loadUrl(h5Url)

}


    override fun clickKeyBack() {
        // The close trace is logged before the base class handles the back key.
        closeLog()
        super.clickKeyBack()
    }

    override fun clickCloseIcon() {
        closeLog()
        super.clickCloseIcon()
    }

    override fun getContentHeight(): Int {
        return fragmentContentHeight
    }

    override fun onDestroy() {
        super.onDestroy()
        // Web view cleanup runs after the base teardown and is skipped when there is no hybrid
        // implementation.
        CtripPayInit.getHybirdViewImpl()?.clearWebView(ctripWebView)
    }

    private fun closeLog() {
        // The same choice as the page key: a non-empty close_key from the log map is used,
        // otherwise a fixed back trace key.
        val closeKey = logMap?.get("close_key") as? String

        if (!closeKey.isNullOrEmpty()) {
            PayLogUtil.logTrace(closeKey, logMap)
        } else {
            PayLogUtil.logTrace("c_pay_promotiondetail_retroactive_back", logMap)
		}
    }

    private val webViewListener = object : IPayWebViewListener{
        override fun receivedError(
            webView: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // Load errors and SSL errors log the same failure trace with the log map.
            PayLogUtil.logTrace("c_pay_promotiondetail_retroactive_false", logMap)

        }

        override fun handleReceivedSslError(
            webView: WebView,
            handler: SslErrorHandler,
            error: SslError
        ): Boolean {
            PayLogUtil.logTrace("c_pay_promotiondetail_retroactive_false", logMap)
            return false
        }

    }

}
