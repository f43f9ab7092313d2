/*
 * Sends bus requests, chosen by bizName, for signing and certificate work to HKEApiBusinessUtil,
 * and sends cookie exchange to PayCticketHelp. Arguments arrive by position in params and are
 * soft-cast, so a wrong type becomes null instead of throwing. Results go back through the
 * IPayCallbackV2 callback, and an unknown bizName does nothing.
 */
package ctrip.android.pay.common.cft

import android.content.Context
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.common.cft.cticket.PayCticketHelp
import ctrip.android.pay.common.util.PayLogUtil
import ctrip.foundation.FoundationContextHolder
import org.json.JSONObject

class PayCftBusObject {
    fun doDataJob(context: Context?, bizName: String?, vararg params: Any?): Any? {
        // Every call is traced with its bizName before dispatch, including names that match no
        // branch.
        PayLogUtil.payLogDevTrace("o_pay_payCommon_bus_cft", "bizName:$bizName")
        when (bizName) {
            "payCommon/cft/signMessage" -> {
                // A missing params entry throws an index exception, while an entry of the wrong
                // type is passed on as null.
                val data = params[0] as? JSONObject
                val callBack = params[1] as? IPayCallbackV2
                HKEApiBusinessUtil.signMessage(data, callBack)

            }

            "payCommon/cft/getCertificatesInfo" -> {
                val callBack = params[0] as? IPayCallbackV2
                // Certificate info is requested only when a callback is present.
                callBack?.let {
                    HKEApiBusinessUtil.getCertificatesInfo(callBack)
                }
            }

            "payCommon/cft/downloadCertificate" -> {
                val data = params[0] as? JSONObject
                val callBack = params[1] as? IPayCallbackV2
                HKEApiBusinessUtil.downloadCertificate(data, callBack)
            }

            "payCommon/cft/exchangeCookie" -> {
                val data = params[0] as? JSONObject
                val callBack = params[1] as? IPayCallbackV2
                // Exchange runs only when both data and callback are present, and otherwise does
                // nothing.
                if (data != null && callBack != null) {
                    PayCticketHelp().sendTicketRequest(FoundationContextHolder.getCurrentActivity(), data,
                        object : IPayCallbackV2 {
                            // Forwards the ticket result to the caller's callback unchanged.
                            override fun onCallback(result: JSONObject?) {
                                callBack.onCallback(result)
                            }
                        }
                    )
                    
                }
            }

        }
        // Always null, so callers get results only through their callbacks.
        return null
    }
}
