/*
 * A mutable holder for the state of a payment verification page: display texts, links, tokens,
 * trace ids, loading and biometric options, and the order and lead info passed in. Two methods
 * read this state. isOnlyApiVerify derives a mode from apiCallType. getLogExtData turns a set of
 * fields into a map for log events.
 */
package ctrip.android.pay.verifycomponent.model

import ctrip.android.pay.foundation.viewmodel.PayLeadInfoModel
import ctrip.android.pay.foundation.viewmodel.PayOrderCommModel
import ctrip.android.pay.verifycomponent.verify.PayVerifyApiManager
import ctrip.business.ViewModel
import org.json.JSONObject

class PayVerifyPageViewModel() : ViewModel() {
    var title: String? = null
    var subTitle: String? = null
    var keyboardTitle: String? = null
    var protocolUrl: String? = null
    var protocolTitle: String? = null
    var forgotPasswordUrl: String? = null
    var verifyType: Int = 0
    var extendData: String? = ""
    /** Set when a lost-phone SMS check turns into password entry. */
    var currentPwd: Boolean? = false
    var orderInfo: PayOrderCommModel? = null //biz order info from fragment

    var resultAuthCode :Int = 0
    var merchantId: String? = null
    var payMethod: Int = 0
    var pwdModuleStatus: Int? = null
    var token: String? = ""
    var userId: String? = ""
    /**
     * Logged under the key "extendKey" rather than its own name.
     */
    var requestID: String = ""
    var nonce: String = ""
    var notShowSuccess: Boolean? = false
    var shouldOpenFingerPay: Boolean? = null
    var isFullScreen: Boolean = false
    var pageTraceId: String? = ""
    var paymentTraceId: String? = ""
    var source :String? = null  //调用方，指定来某个场景
    var sourceToken :String? = null  //调用方，指定来某个场景 token

    // filed for api mode (start)
    var isNewTokenModel : Boolean = false
    var isNewDegrade : Boolean = false
    var requestData : JSONObject? = null
    var authInfo: PayVerifyApiManager.AuthInfo? = null
    var countryCode : String? = null
    var hideLoading:Boolean = false  //控制是否显示loading
    //sourceToken = payToken为获取密码token, requestData是获取密码参数
    //二次背包需要注意,在发送验密接口时，调用方需要同时传payToken和token
    //token 为检查密码token，验密功能依赖于此参数
    var loadingStyle: Int = 1
    var loadingText : String = ""
    var fingerHintText : String = ""
    var isLock :Boolean = false
    //1-24,快付，2-11特约商户，3-24快付中选指定，4-24快付中排除指定
    var leadInfo :PayLeadInfoModel? = null
    var leadType :String? = null //仅三方登场支持 ：1-24 方案 1为快付 2为特约商户
    var isFingerprintPay:Boolean = false  // 是否指纹支付
    /**
     * This flag is logged by getLogExtData, while the nullable currentPwd above is not.
     */
    var isCurrentPwd :Boolean = false
    var forceNewVerify : Boolean? = null
    var abTestInfo : PayPasswordABTestModel? = null

    var showPhoneNo: String? = null  //显示手机号(只用来显示，不回调,不传为空时默认取登录手机号)
    var sendMsgChannel: String? = "" //短信发送的渠道
    var isOpenBiometric: Boolean? = false //生物识别开关
    var uidToken: String? = ""
    var apiCallType: Int? = null
    //token 换 uid 的token，不是用户id
    var convertToken: String? = ""
    var intUid: String? = ""

    /**
     * Only an apiCallType of exactly 0 gives false: null gives true, and so do 1, 2 or any other
     * value.
     */
    fun isOnlyApiVerify():Boolean {
        return this.apiCallType == null || this.apiCallType != 0
    }

    /**
     * Builds a new map on each call from the current field values, and null values are kept.
     * sourceToken is written twice, under "sourceToken" and again under "payToken". The caller's
     * desc is stored under "desc".
     */
    fun getLogExtData(desc: String): HashMap<String, Any?> {
        return hashMapOf(
            "isNewTokenModel" to isNewTokenModel,
            "isNewDegrade" to isNewDegrade,
            "isFingerprintPay" to isFingerprintPay,
            "isCurrentPwd" to isCurrentPwd,
            "pwdModuleStatus" to pwdModuleStatus,

            "hideLoading" to hideLoading,
            "notShowSuccess" to notShowSuccess,
            "shouldOpenFingerPay" to shouldOpenFingerPay,
            "isLock" to isLock,

            "verifyType" to verifyType,
            "apiCallType" to apiCallType,
            "source" to source,
            "sourceToken" to sourceToken,
            "extendKey" to requestID,
            "isFullScreen" to isFullScreen,
            "desc" to desc,
            "payToken" to sourceToken,
            "isOpenBiometric" to isOpenBiometric,
            "token" to token
        )
    }
}
