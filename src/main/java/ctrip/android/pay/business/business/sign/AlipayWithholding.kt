/*
 * Opens a signing URL with an ACTION_VIEW intent and, when asked later, reports resultCode 0 to
 * the H5 caller.
 */
package ctrip.android.pay.business.business.sign

import android.app.Activity
import android.content.Intent
import android.net.Uri

import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil

import org.json.JSONException
import org.json.JSONObject

class AlipayWithholding(aid: WithholdingAid) : AbsPayWithholding(aid) {

    override fun openWithholding(activity: Activity?, url: String?, source: Int?): Boolean {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            activity?.startActivity(intent)
            // doLater runs only after startActivity returns without throwing, so a failed launch
            // returns false and starts no foreground detection.
            aid.doLater(source)
        } catch (e: Exception) {
            e.printStackTrace();
            return false
        }
        PayLogTraceUtil.logTrace("127689")
        return true
    }

    override fun callback2Caller() {
        // With no listener nothing is sent; otherwise resultCode 0 goes to callBackToH5 through
        // the URI manager.
        resultListener?.let {
            val obj = JSONObject()
            try {
                obj.put("resultCode", 0)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            CtripPayInit.getUriManager()?.callBackToH5(obj, it)
        }
    }
}
