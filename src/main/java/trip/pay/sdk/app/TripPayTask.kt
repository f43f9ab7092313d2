/*
 * Entry point for 3DS payment handling. handleThreeDS drops fast repeated calls and null
 * activities. It then builds a TripPayThreeDSTransaction and starts it only if checkParam accepts
 * the parameters.
 */
package trip.pay.sdk.app

import android.app.Activity
import trip.pay.sdk.transaction.TripPayThreeDSTransaction
import trip.pay.sdk.util.TripPayCheckDoubleClick
import trip.pay.sdk.util.tripPayLogTrace

class TripPayTask {

    companion object {

        /**
         * 处理 3ds 的逻辑
         * payCallback - 接口回调
         */
        fun handleThreeDS(activity: Activity?, param: String?, payCallback: ITripPayCallback?) {
            handleThreeDS(activity, param, null, payCallback)
        }

        fun handleThreeDS(activity: Activity?, param: String?, extInfo: String?, payCallback: ITripPayCallback?) {
            // This check runs before the activity check, so a rapid repeat returns silently
            // without tracing and without using payCallback here.
            if (TripPayCheckDoubleClick.isFastDoubleClick) {
                return
            }

            if (activity == null) {
                tripPayLogTrace("o_trippay_entry_activity_illegal", "activity null")
                return
            }

            val transaction = TripPayThreeDSTransaction(activity, payCallback)
            if (transaction.checkParam(param, extInfo)) {
                transaction.startProcess(activity)
            }
        }
    }

}
