/*
 * Serializable 3DS method kinds with fixed names and a shared, mutable methodUrl starting null.
 */
package trip.pay.sdk.model

import java.io.Serializable

enum class TripPayThreeDSMethod(val methodName: String?, var methodUrl: String?) : Serializable {
    SubmitDevice("THREE_DS_DEVICE_COLLECTION", null),//设备信息采集类型

    RedirectExecution("THREE_DS_CHECK", null)   //金融级风控类型
}
