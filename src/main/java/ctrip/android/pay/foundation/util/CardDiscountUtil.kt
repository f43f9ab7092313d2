/*
 * Decodes discount key statuses from a JSON string, decides whether a given key or any discount
 * item is usable, and turns the outcome or a failure code into display strings and trace keys. The
 * companion functions keep no state. The list from the parser is the input the key lookup expects,
 * and every status comparison uses the string codes in DiscountConstants.
 */
package ctrip.android.pay.foundation.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo
import ctrip.android.pay.foundation.viewmodel.PayDiscountItemModel
import kotlin.Pair

class CardDiscountUtil {

    companion object {

        /**
         * Null or empty input returns a new empty list without calling fastjson. The anonymous
         * TypeReference subclass keeps the element type, so each array entry is built as a
         * DiscountKeysStatusInfo.
         */
        fun parseKeyStatus(json: String?): ArrayList<DiscountKeysStatusInfo> =
                if (TextUtils.isEmpty(json)) ArrayList() else JSON.parseObject(json, object : TypeReference<ArrayList<DiscountKeysStatusInfo>>() {}.type)

        // 以最后一个匹配 discountKey 的状态为准
        fun matchKeyAvailable(discountKeysStatusList: ArrayList<DiscountKeysStatusInfo>?, discountKey: String?): Boolean {
            // Stays false for a null list or when no entry has the key. For example, entries (k,
            // "000000") then (k, "100001") give false, because each match overwrites the result.
            var isAvailable = false
            discountKeysStatusList?.forEach {
                if (it.key == discountKey) isAvailable = it.status == DiscountConstants.DISCOUNT_AVAILABLE_000000
            }
            return isAvailable
        }

        fun matchTitleAndDesc(discount: ArrayList<PayDiscountItemModel>?): Pair<String?, HashMap<String, String>> = HashMap<String, String>().run {
            // True when at least one item has available exactly true. Items with null or false do
            // not count, and a null or empty list gives false.
            val isAvailable = if (CommonUtil.isListEmpty(discount)) false else
                discount?.find { it.available == true } != null
            if (isAvailable) {
                // The three trace keys come in matched sets, so a caller logging button, cancel or
                // info events gets the variant for the same outcome as the title.
                put("buttonLog", "c_pay_promotionlist_congratulations_continue")
                put("cancelLog", "c_pay_promotionlist_congratulations_cancel")
                put("infoLog", "c_pay_promotionlist_congratulations_info")
            } else {
                put("buttonLog", "c_pay_promotionlist_sorry_continue")
                put("cancelLog", "c_pay_promotionlist_sorry_cancel")
                put("infoLog", "c_pay_promotionlist_sorry_info")
            }
            // The map is the receiver of run, so this Pair carries the same map that was filled
            // above.
            Pair(if (isAvailable) PayResourcesUtil.getString(R.string.pay_discount_preferential) else PayResourcesUtil.getString(R.string.pay_discount_nodiscount), this)
        }

        /**
         * 100001 and 100005 share one message. Null, or any code without a branch, returns an
         * empty string.
         */
        fun matchStatusDesc(status: String?): String = when (status) {
            DiscountConstants.DISCOUNT_INVALID_100001,
            DiscountConstants.DISCOUNT_INVALID_100005 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100001)
            DiscountConstants.DISCOUNT_INVALID_100002 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100002)
            DiscountConstants.DISCOUNT_INVALID_100003 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100003)
            DiscountConstants.DISCOUNT_INVALID_100004 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100004)
            DiscountConstants.DISCOUNT_INVALID_100007 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100007)
            DiscountConstants.DISCOUNT_INVALID_100008 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100008)
            DiscountConstants.DISCOUNT_INVALID_100010 -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100010)
            else -> ""
        }

    }

}
