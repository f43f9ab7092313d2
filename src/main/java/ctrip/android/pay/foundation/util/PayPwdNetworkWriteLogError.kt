/*
 * Two trace helpers put a service's code, its result code (rc) and a message into one map and send
 * it through PayLogUtil.logDevTrace, one under a success event code and one under a failure event
 * code.
 */
package ctrip.android.pay.foundation.util

class PayPwdNetworkWriteLogError{
    companion object{

        /**
         * 写日志 服务请求成功
         */
        fun sendWriteLogRequset(serviceCode: String?, errorCode: Int?, errorMessage: String?) {
            val map: HashMap<String, Any?> = hashMapOf("serviceCode" to serviceCode, "rc" to errorCode, "extendKey" to errorMessage)
            PayLogUtil.logDevTrace("o_pay_impl_service_success", map)
        }

        /**
         * 写日志 网络请求失败
         */
        fun sendWriteLogBaseRequset(serviceCode: String?, errorCode: Int?, errorMessage: String?) {
            // The keys match the success trace, so the two events differ only in their event code.
            val map: HashMap<String, Any?> = hashMapOf("serviceCode" to serviceCode, "rc" to errorCode, "extendKey" to errorMessage)
            PayLogUtil.logDevTrace("o_pay_impl_service_fail", map)
        }
    }

}
