/*
 * Opens a payment URL in ScanPayH5Container and returns false, doing nothing, when the context is
 * null or the URL is empty. Otherwise it records source in GlobalDataStore, puts the URL and
 * display options into extras, and starts the activity. The new-task flag lets a non-activity
 * context launch it.
 */
package ctrip.android.pay.scan.web

import android.content.Context
import android.content.Intent

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.scan.utils.GlobalDataStore
import ctrip.foundation.util.StringUtil

object ScanPayWebManager {
    fun loadURL(context: Context?, paymentURL: String, source: String): Boolean {
        return if (null == context || StringUtil.emptyOrNull(paymentURL)) {
            false
        } else {
            GlobalDataStore.source = source
            val intent = Intent(CtripPayInit.getApplication(), ScanPayH5Container::class.java)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("load url", paymentURL)
            intent.putExtra("show_loading", true)
            intent.putExtra("page name", "ScanPayWebView")
            intent.putExtra("hide nav bar flag", false)
            intent.putExtra("LOADING_TIPS", "")
            context.startActivity(intent)
            true
        }
    }
}
