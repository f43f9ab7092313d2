/*
 * Helpers that turn discount status data into display values: parsing the JSON key-status list,
 * checking whether one key is available, choosing the result title with its tracking log keys, and
 * mapping status codes to invalid-reason text. All methods are stateless companion functions.
 */
package ctrip.android.pay.view.utils

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.DiscountKeysStatusInfo
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

import kotlin.Pair

class CardDiscountUtil {
    companion object {

        /**
         * Null or empty JSON gives a new empty list. Otherwise fastjson parses it, and the
         * TypeReference keeps DiscountKeysStatusInfo as the element type instead of generic maps.
         */
        fun parseKeyStatus(json: String?): ArrayList<DiscountKeysStatusInfo> {
            return if (TextUtils.isEmpty(json)) java.util.ArrayList()
            else JSON.parseObject(
                json,
                object : TypeReference<java.util.ArrayList<DiscountKeysStatusInfo>>() {}.type
            ) as java.util.ArrayList<DiscountKeysStatusInfo>
        }

        /**
         * Walks the whole list without stopping, so when a key appears more than once the last
         * entry decides. A key counts as available only with status "000000". A null list or an
         * unmatched key gives false.
         */
        fun matchKeyAvailable(discountKeysStatusList: ArrayList<DiscountStatusInfo>?, discountKey: String?): Boolean {
            var available = false
            discountKeysStatusList?.forEach{
                if (it.key == discountKey) {
                    available = it.status == "000000"
                }
            }
            return available
        }

        /**
         * The congratulations title and log keys apply if any item is available. A null or empty
         * list, or one with no available item, gets the no-discount title and the "sorry" log
         * keys. The map always holds buttonLog, cancelLog and infoLog.
         */
        fun matchTitleAndDesc(discount: ArrayList<PayDiscountItemModel>?): Pair<String, HashMap<String, String>> {
            var title = ""
            var hit = false
            var trackMapOf = HashMap<String, String>()
            if (!CommonUtil.isListEmpty(discount)) {
                discount?.forEach {
                    if (it.available) hit = true
                }
            }
            if (hit) {
                title = PayResourcesUtil.getString(R.string.pay_discount_preferential)
                trackMapOf["buttonLog"] = "c_pay_promotionlist_congratulations_continue"
                trackMapOf["cancelLog"] = "c_pay_promotionlist_congratulations_cancel"
                trackMapOf["infoLog"] = "c_pay_promotionlist_congratulations_info"
            } else {
                title = PayResourcesUtil.getString(R.string.pay_discount_nodiscount)
                trackMapOf["buttonLog"] = "c_pay_promotionlist_sorry_continue"
                trackMapOf["cancelLog"] = "c_pay_promotionlist_sorry_cancel"
                trackMapOf["infoLog"] = "c_pay_promotionlist_sorry_info"
            }
            return Pair(title, trackMapOf)
        }

        /**
         * Null or unlisted status codes return an empty string, so callers can test for emptiness
         * to hide the reason.
         */
        fun matchStatusDesc(status: String?): String {
            return when (status) {
                "100001" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100001)
                "100002" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100002)
                "100003" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100003)
                "100004" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100004)
                "100005" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100001)
                "100007" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100007)
                "100008" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100008)
                "100010" -> PayResourcesUtil.getString(R.string.pay_discount_invalid_100010)
                else -> {
                    ""
                }
            }
        }
    }
}
