package trip.pay.sdk.model

import trip.pay.sdk.base.TripPayBaseModel

//支付结果
class TripPayResult(

    var resultCode: String? = "",    //结果码 支付成功为success 同支付接口返回的resultCode
    var resultMessage: String? = "", //结果信息 错误时消息等 同支付接口返回的resultMessage
    var pspReference: String? = "",  //trip收单号
    var merchantReference: String? = "", //商户单号

    var ext: String? = null, //原样返回支付参数

    var rc: String? = null,//渠道错误码

    var rcErrorType: Int? = null,//业务线自定义
    var notifyOptType: Int? = null,//业务线自定义
    var jsonExtend: String? = null, //业务线自定义

    //H5渠道用.返回是否显示"返回钱包"按钮
    var backToWallet: Boolean = true,
    var errorCode: Int? = null //参数错误等本地错误码

) : TripPayBaseModel() {

}
