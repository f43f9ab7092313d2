/*
 * Forwards an H5 page's legacy callPayV3 request to an H5OrdinaryPayAdapter built on the activity.
 * A null activity or empty JSON is logged and dropped without invoking the callback.
 */
package ctrip.android.pay.openapi

import android.app.Activity
import android.text.TextUtils
import ctrip.android.pay.business.openapi.IPayCallback
import ctrip.android.pay.view.component.H5OrdinaryPayAdapter
import ctrip.foundation.util.UBTLogUtil

class H5PayOpenPlugin {


    /**
     * h5调用sdk旧版支付入口
     */
    fun callPayV3(activity: Activity?, jsonString: String?, callback: IPayCallback) {
        UBTLogUtil.logDevTrace("o_pay_callPayV3", null)
        if (activity == null || TextUtils.isEmpty(jsonString)) {
            UBTLogUtil.logDevTrace("o_pay_callPayV3_error", null)
            return
        }
        val adapter = H5OrdinaryPayAdapter(activity, null)
        adapter.callPayV3(jsonString, callback)
    }
}
