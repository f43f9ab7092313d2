/*
 * Groups payment constants: keys used in DISC data, a normal button type, an HTTP business success
 * code and a UI type string, split between the companion and two nested objects.
 */
package ctrip.android.pay.business.constant

class PaymentConstant {
    companion object {

        // DISC 中半币id 列表
        const val KEY_DISCOUNT_ID_LIST = "discount_id_list"
        // DISC 中使用优惠券的比特位
        const val KEY_RESTRICT_BIT = "restrict_bit"
        // 参与使用优惠券的金额
        const val KEY_BUSINESS_PARTICIPATE_DISC_AMOUNT = "participateDiscAmount"

        /**
         * 常规按钮type
         **/
        const val BUTTON_TYPE_NORMAL = 0
    }

    object PayHttpResult{

        const val BUSINESS_SUCCEED= 100000//成功

    }
    object PaymentUiType{
        const val FULL_PAGE = "FULL_PAGE"
    }
}
