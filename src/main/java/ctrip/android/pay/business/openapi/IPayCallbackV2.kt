/*
 * Like IPayCallback, but the data arrives as a possibly null JSONObject.
 */
package ctrip.android.pay.business.openapi

import org.json.JSONObject

interface IPayCallbackV2 {
    /**
     * @param jsonObject  回调信息
     *
     */
    fun onCallback(jsonObject: JSONObject?)
}
