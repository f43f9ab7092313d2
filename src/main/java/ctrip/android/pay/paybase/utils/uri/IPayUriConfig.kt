/*
 * Opens a URI string and returns a nullable result (PayUriManager treats null as false), and sends
 * a business result back to H5 through a listener of any type.
 */
package ctrip.android.pay.paybase.utils.uri

import android.content.Context

import org.json.JSONObject

interface IPayUriConfig {
    fun openUri(context: Context?, uriStr: String?): Boolean?

    fun <T> callBackToH5(businessResultCode: PayBusinessResultCode?,  outObj: JSONObject?, listener: T?)
}
