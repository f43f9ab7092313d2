package ctrip.android.pay.business.utils

/**
 * The number rule of one ID type from the payment list's "31000101-input-rules" text: the regular
 * expression a number must match and its maximum length.
 */
class IDCardNoVerifyModel {
    var idType: Int = 0
    var regex: String? = null
    var maxLength: Int = 0
}
