/*
 * Request body for the security verification call, copied field by field from the cached
 * HKEApiCacheModel before sending, with its own copy of the info list.
 */
package ctrip.android.pay.common.cft.net.model

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest

/**
 * 安全验证鉴权
 */
class SecurityVerificationRequest : PayHttpBaseRequest() {
    var requestId //请求 ID
            : String? = null
    var certificateRandom //电子证书登录NONCE值
            : String? = null
    var vChainToken
            : String? = null
    var riskAndPwdInfos //风控/密码验证信息
            : MutableList<RiskAndPwdInfo>? = null
    var cacheUniqueId //缓存唯一编号
            : String? = null
}
