/*
 * Holds the string status codes that discount responses are compared against. CardDiscountUtil
 * checks keys against the available code and maps the invalid codes to messages.
 */
package ctrip.android.pay.foundation.util

class DiscountConstants {

    companion object {

        /**
         *  优惠状态值
         */
        const val DISCONT_STATUS_1 = "1"
        const val DISCONT_STATUS_2 = "2"
        const val DISCONT_STATUS_4 = "4"
        const val DISCONT_STATUS_8 = "8"

        /**
         * 000000 为可用优惠
         */
        const val DISCOUNT_AVAILABLE_000000 = "000000"

        /**
         * 111111 为优惠不可用
         */
        const val DISCOUNT_AMOUNT_UNAVAILABLE = "111111"

        /**
         * 优惠校验失败的状态码，提示文案见 CardDiscountUtil.matchStatusDesc（100005 复用 100001 的文案）
         */
        const val DISCOUNT_INVALID_100001 = "100001"
        /**
         * A code with no constant here, such as 100006, falls to the empty-string branch of
         * matchStatusDesc.
         */
        const val DISCOUNT_INVALID_100002 = "100002"
        const val DISCOUNT_INVALID_100003 = "100003"
        const val DISCOUNT_INVALID_100004 = "100004"
        const val DISCOUNT_INVALID_100005 = "100005"
        const val DISCOUNT_INVALID_100007 = "100007"
        const val DISCOUNT_INVALID_100008 = "100008"
        const val DISCOUNT_INVALID_100010 = "100010"

    }

}
