/*
 * Request body for saving certificate details. PayCftHttpRequest fills requestId, both validity
 * times, certType and digestInfo, and it leaves both agreement fields unset.
 */
package ctrip.android.pay.common.cft.net.model

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest

class SaveDigitalCertificateInfoRequest : PayHttpBaseRequest() {
    /**
     * 请求 ID
     */
    var requestId: String? = null

    /**
     * 委托代理协议名称
     */
    var agreementName: String? = null

    /**
     * X509证书有效期
     */
    var certEndTime: String? = null

    /**
     * X509证书有效期
     */
    var certStartTime: String? = null

    /**
     * 证书类型
     */
    var certType: String? = null

    /**
     * 证书唯一标识
     */
    var digestInfo: String? = null

    /**
     * 委托代理协议版本
     */
    var agreementVersion: String? = null
}
