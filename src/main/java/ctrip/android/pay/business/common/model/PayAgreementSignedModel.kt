package ctrip.android.pay.business.common.model

/**
 * A request to sign a third-party pay agreement (Alipay / WeChat quick pay) from H5 or a
 * business: which brand and sub type, for which order and business, with the auth code when the
 * brand already returned one.
 */
class PayAgreementSignedModel : java.io.Serializable {
    var busType: Int = 0
    var brandId: String = ""
    var subType: Int = 0
    var orderId: Long = 0L
    var requestId: String = ""
    var authCode: String? = ""
    var signature: String = ""
    var bizParam: String = ""
    var subOrderType: String = ""
}
