/*
 * Holds string constants for the event that closes a CRN page and two RN domain names.
 */
package ctrip.android.pay.business.constant

object PayEventConstant {

    /**
     * 关闭CRN页面
     */
    const val CRN_WALLET_CLOSE = "closedWalletBindCard"
    const val RN_ORDINARY_DOMAIN="rn_payment_middle_plat" // 通用RN域名
    const val RN_ORDINARY_DOMAIN_OLD="rn_payment"
}
