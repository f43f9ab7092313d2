/*
 * Routes pay links and supplies the app context and cached location to the pay module. It forwards
 * every IPayUriConfig member it does not override to uriImpl, including callBackToH5 and the
 * two-argument openUri. openUrl chooses between an H5 page and the router. The three-argument
 * openUri and openUriForRN both end in CTRouter.openUri.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.content.Context

import androidx.fragment.app.Fragment

import ctrip.android.pay.business.utils.PayCheckUtil
import ctrip.android.pay.foundation.init.CtripPayConfig
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.CTPayLocation
import ctrip.android.pay.paybase.utils.uri.IPayUriConfig
import ctrip.android.pay.paybase.utils.uri.PayBusinessResultCode
import ctrip.android.pay.view.component.H5PayUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.crouter.CTRouter

import java.util.LinkedHashMap

import org.json.JSONObject

class CtripPayConfigImpl(val uriImpl: IPayUriConfig) : CtripPayConfig, IPayUriConfig by uriImpl {
    /**
     * The checks run in order. A URL starting with http opens in H5. One containing webapp
     * anywhere also opens in H5. Anything else goes to the router with the fragment's context, or
     * with the application context when the fragment has none.
     */
    override fun openUrl(fragment: Fragment, url: String) {
        PayLogUtil.payLogDevTrace("o_pay_open_h5_url", url)
        when {
            url != null && url.startsWith("http") -> {
                H5PayUtil.loadUrl(fragment, url)
            }
            ViewUtil.checkString(url).indexOf("webapp") >= 0 -> {
                H5PayUtil.loadUrl(fragment, url)
            }
            else -> {
                openUri(fragment.context ?: application, url, "")
            }
        }
    }

    override fun openUri(context: Context, uri: String, title: String): Boolean {
        return CTRouter.openUri(context,uri)
    }

    override fun openUri(context: Context?, uri: String?): Boolean? {
        return uriImpl.openUri(context,uri)
    }

    override fun openUriForRN(context: Context, uri: String, type: String): Boolean {
        // Only the fastpay type is routed; any other type returns false without opening anything.
        // Unless CtripPayInit.isQunarApp() is true, fromNative=1 is first appended to the URI.
        if ("fastpay" == type) {
            var finalUri = uri ?: ""
            if (!CtripPayInit.isQunarApp()) finalUri =
                PayCheckUtil.urlAppendParam(finalUri, "fromNative=1")
            return CTRouter.openUri(context, finalUri)
        }
        return false
    }

    override val application: Context
        get() = FoundationContextHolder.getContext()

    override val cacheLocation: CTPayLocation?
        get() {
        // Null when no coordinate is cached; otherwise the pair's first and second become the
        // location.
        return CtripPayInit.getCachedCoordinate()?.run {
            CTPayLocation(first, second)
        }
    }

    override fun <T> callBackToH5(businessResultCode: PayBusinessResultCode?, outObj: JSONObject?, listener: T?) {
        uriImpl.callBackToH5(businessResultCode,outObj,listener)
    }

    override val netWorkExtension: LinkedHashMap<String, String>?
        get() = null

    override fun initWalletCallback() {
    }


}
