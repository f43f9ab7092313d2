/*
 * Builds the label that names the account holder's bank cards, using a different card wording for
 * each combination of pay types 1 and 2 in supportPayList.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil

object MyAccountUtil {

    fun getMyAccountPartText(cacheBean: PaymentCacheBean?) : String {
        // Gives an empty string for a null bean, missing account info, or when neither type is
        // supported.
        cacheBean ?: return ""
        cacheBean.myAccountInfo ?: return ""
        val isContainSC = PayUtil.isSupportPayType(2, cacheBean.supportPayList)
        val isContainCC = PayUtil.isSupportPayType(1, cacheBean.supportPayList)
        if (isContainSC && isContainCC) {
            // 支持储蓄卡+信用卡
            return "“${cacheBean.myAccountInfo.name}”的银行卡"
        }

        if (isContainCC) {
            // 支持信用卡
            return "“${cacheBean.myAccountInfo.name}”的信用卡"
        }

        if (isContainSC) {
            // 支持储蓄卡
            return "“${cacheBean.myAccountInfo.name}”的储蓄卡"
        }

        return ""

    }
}
