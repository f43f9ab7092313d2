/*
 * Answers bus data calls that ask whether an SDK has loaded. A data job whose bizName equals the
 * companion constant, with a non-null context and a non-empty first parameter, is passed to
 * DynamicTaskManager's non-blocking check, stamped with the current time. Every other data call
 * returns false, URL calls return null, and async jobs do nothing.
 */
package ctrip.android.dynamic.bus

import android.content.Context
import ctrip.android.bus.BusObject
import ctrip.android.dynamic.manager.inner.DynamicTaskManager

class CTDynamicLoadBusObject(host: String) : BusObject(host) {

    companion object {
        const val CT_DYNAMIC_LOAD_BUS_NAME_CHECK_SDK_LOAD = "ctdynamicload/checkSDKLoad"
    }

    override fun doAsyncDataJob(context: Context?, bizName: String?, resultListener: AsyncCallResultListener?, vararg param: Any?) {

    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: AsyncCallResultListener?) {

    }

    override fun doDataJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        if (CT_DYNAMIC_LOAD_BUS_NAME_CHECK_SDK_LOAD == bizName
                && context != null
                && param.isNotEmpty()) {
            //sdkName
            val sdkName = param[0] as String?
            if (!sdkName.isNullOrEmpty()) {
                return DynamicTaskManager.getInstance().checkSDKLoadNoBlocking(context, sdkName, System.currentTimeMillis())
            }
        }
        // Reached when the name does not match, the context is null, there are no params, or the
        // SDK name is null or empty.
        return false
    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }
}
