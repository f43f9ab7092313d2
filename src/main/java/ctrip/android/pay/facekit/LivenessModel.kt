package ctrip.android.pay.facekit

/*
获取token接口需要的参数
 */
data class LivenessModel(
    var token: String="",
    val source: String="", //调用方标示，用于业务线和场景的区分
    val productNo: String="",//SDK 的资源 ID
    val tppCode: String="",//调用 TPP 时产生的代码
    var step: String="",//调用 SDK 产生的代码（Action Type 传递）
    val skipVerify: String="",//是否跳过校验选项
    val ext: String="",//附加字段，用于其他字段的追加
    val orderID: Long=0,//订单号
    val requestID: String="",//链路 ID
    val businessType: Int=0, // 认证类型
    val platform : String="", //Android或者iOS
    var faceToken : String="",
    var faceData : String="",
    val realSource: String="", //调用方标示，用于业务线和场景的区分
    val hideTips: Boolean=false, // 活体是否展示提示框
    val payToken: String="", //下一步需要的payToken
    val showLoading: Boolean=true, //是否显示加载框
    val nonce: String? = null, //用于鉴权的随机数
    val compressWidth: Int = 0,
    val compressHeight : Int = 0,
    val sdkActionType : String = "",
    val orgChannel: String = "",
    val needAgreement : String = "", //[YES, NO]，是否需要先点选协议
    val liveCheckType : String = "", // 活体校验类型
    val languageType: String = "",//语言类型
    val pageTraceId: String = "",//活体会话id
)
