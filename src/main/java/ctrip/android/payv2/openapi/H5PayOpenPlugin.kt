/*
 * Entry point for H5-page payments. It logs the call and drops it with an error trace when the
 * activity is null or the JSON string is null or empty. Otherwise it passes the JSON to a new
 * H5OrdinaryPayAdapter.
 */
package ctrip.android.payv2.openapi

import android.app.Activity
import android.text.TextUtils

import ctrip.android.payv2.view.component.H5OrdinaryPayAdapter
import ctrip.foundation.util.UBTLogUtil

class H5PayOpenPlugin {

    /**
     * H5支付入口
     */
    fun callPayV3(activity: Activity?, jsonString: String?) {
        UBTLogUtil.logDevTrace("o_pay_callPayV3", null)
        if (activity == null || TextUtils.isEmpty(jsonString)) {
            UBTLogUtil.logDevTrace("o_pay_callPayV3_error", null)
            return
        }
        val adapter = H5OrdinaryPayAdapter(activity, null)
        adapter.callPayV3(jsonString)
    }
}
