/*
 * Builds an integer bitmask of which third-party payment channels are available and which device
 * types the phone matches, by OR-ing one distinct bit per positive check.
 */
package ctrip.android.pay.common.constant

import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.util.PackageUtils
import ctrip.android.pay.foundation.util.PayWechatUtil
import ctrip.android.pay.third.PayThirdAPI
import ctrip.foundation.FoundationContextHolder

object EventConstant {

    fun getThirdPayInstall(): Int {
        // Starts at zero, so the result is 0 when no check passes; each check adds its own bit
        // independently, e.g. only the UnionPayTask support and hasWeChatMark checks passing gives
        // 0x1 or 0x40 = 0x41, which is 65.
        var typeThird = 0
        val ex = FoundationContextHolder.context

        if (PayThirdAPI.isSupportPay("UnionPayTask", ex))
            typeThird = typeThird or 0x1//银联支付

        if (PackageUtils.getBaiduWalletInstalled())
            typeThird = typeThird or 0x2//百度支付

        if (PayThirdAPI.isSupportPay("CmbPayTask", ex))
            typeThird = typeThird or 0x4//招行一网通

        if (PayWechatUtil.hasWeChatMark())
            typeThird = typeThird or 0x40//微信支付

        // The FingerPassUtil device checks set 0x100, 0x200 and 0x400; bits 0x8 to 0x20 and 0x80
        // are never set here.
        if (FingerPassUtil.isHuaWeiDevice()) {
            typeThird = typeThird or 0x100
        }

        if (FingerPassUtil.isXiaoMiDevice()) {
            typeThird = typeThird or 0x200
        }

        if (FingerPassUtil.isSamSungDevice()) {
            typeThird = typeThird or 0x400
        }

        if (PackageUtils.getUniWalletPayInstalled()) {
            typeThird = typeThird or 0x800
        }


        return typeThird
    }

}
