/*
 * Supplies password and fingerprint services to the pay base code. setPassword sends infoJson to
 * the paymentVerify bus endpoint and passes the first reply value, checked as JSON, to the
 * callback. The fingerprint checks delegate to FingerPassUtil. The finger token methods store
 * nothing, and getFingerToken always returns null.
 */
package ctrip.android.pay.common.remote

import android.content.Context
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.paybase.utils.password.IPayPassword
import ctrip.android.pay.paybase.utils.password.IPayPasswordCallback
import ctrip.foundation.util.UBTLogUtil
import org.json.JSONObject

class PayPasswordImpl : IPayPassword {
    override fun setPassword(context: Context?, infoJson: String?,
                             passwordCallback: IPayPasswordCallback?) {
        // The result arrives asynchronously through the bus callback, not on return. The
        // password screens are served by the verify component's host (paymentVerify).
        Bus.asyncCallData(context, "paymentVerify/setPasswordInfo", object : BusObject.AsyncCallResultListener {
            override fun asyncCallResult(obj: String?, vararg objArr: Any?) {
                // Only the first reply value is read, and its toString must parse as a JSON
                // object; a parse failure is traced and becomes null, as does an empty reply.
                // Parsing and then reserialising means the callback only ever gets valid object
                // text such as {"a":1}, or null.
                val jsonObj =
                        if(objArr != null && objArr.isNotEmpty()){
                        try {
                        JSONObject(objArr[0].toString())
                        } catch (e: Exception) {
                            UBTLogUtil.logDevTrace("o_pay_setpassword_back_error", null)
                            null
                        }
                        } else null
                // A null passwordCallback drops the result without any trace.
                passwordCallback?.callback(jsonObj?.toString())
            }
        }, infoJson)
    }

    override fun reopenSystemFingerprint() {
        FingerPassUtil.reopenSystemFingerprint()
    }

    override fun isSystemFingerprintChanged(): Boolean {
        return FingerPassUtil.isSystemFingerprintChanged()
    }

    override fun saveFingerToken(token: String?) {
    }

    override fun getFingerToken(): String? {
        return null
    }

    override fun removeFpToken() {
    }
}
