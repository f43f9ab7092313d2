/*
 * Log model with four nullable String fields, each defaulting to empty and mutable afterwards.
 */
package trip.pay.sdk.model

import trip.pay.sdk.base.TripPayBaseModel

/**
 * 类摘要：日志Model
 */
class TripPayLogModel(uid:String? = "",merchantOrderId:String? = "",merchantId:String? = "",packageName:String? = ""): TripPayBaseModel() {
    var uid:String? = uid;
    var merchantOrderId:String? = merchantOrderId;
    var merchantId:String? = merchantId;
    var packageName:String? = packageName;
}
