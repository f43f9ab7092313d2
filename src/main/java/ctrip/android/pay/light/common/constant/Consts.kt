/*
 * Holds the quick-pay brand ids, two key strings and the sign result codes. SignResult and
 * CRNSignStatus define the same values 0 to 4 under the same names, so a code keeps its meaning in
 * either set.
 */
package ctrip.android.pay.light.common.constant

object Consts {

    object Brand {
        const val BRAND_ID_ALIPAY = "AlipayQuick"
        const val BRAND_ID_WECHAT = "WechatQuick"
    }

    const val THIRD_PAY_SIGN_MODEL = "THIRD_PAY_SIGN_MODEL"
    const val THIRD_PAY_SIGNATURE = "THIRD_PAY_SIGNATURE"

    object SignResult {
        const val SIGN_SUCCESS = 0
        const val SIGN_FAILED = 1
        const val SIGNED = 2
        const val SIGN_CANCEL = 3
        const val SIGN_UNINSTALLED = 4
    }

    object CRNSignStatus {
        const val SIGN_SUCCESS = 0
        const val SIGN_FAILED = 1
        const val SIGNED = 2
        const val SIGN_CANCEL = 3
        const val SIGN_UNINSTALLED = 4
    }

}
