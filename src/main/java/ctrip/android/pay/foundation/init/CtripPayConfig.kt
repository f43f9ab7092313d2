/*
 * Declares what the host app supplies to the payment module on top of IPayUriConfig. That covers
 * the application context, a cached location and an ordered string map for networking. It also
 * covers opening URLs and URIs from fragments, contexts and RN, and wallet callback setup.
 */
package ctrip.android.pay.foundation.init

import android.content.Context
import androidx.fragment.app.Fragment
import ctrip.android.pay.foundation.viewmodel.CTPayLocation
import ctrip.android.pay.paybase.utils.uri.IPayUriConfig

interface CtripPayConfig : IPayUriConfig{
    val cacheLocation: CTPayLocation?

    val application: Context

    fun openUrl(fragment: Fragment, url: String)

    fun openUri(context: Context, uri: String, title: String): Boolean

    fun openUriForRN(context: Context, uri: String, type: String): Boolean

    val netWorkExtension: LinkedHashMap<String, String>?

    fun initWalletCallback()
}
