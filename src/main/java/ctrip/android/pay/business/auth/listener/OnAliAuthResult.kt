/*
 * Callback that receives the Alipay authorization outcome as a JSON object.
 */
package ctrip.android.pay.business.auth.listener

import org.json.JSONObject

interface OnAliAuthResult {

    fun result(resultJson: JSONObject)

}
