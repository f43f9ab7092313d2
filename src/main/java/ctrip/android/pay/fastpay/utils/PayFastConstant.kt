/*
 * Shared extra keys, fragment tags and flag values for the fast pay screens; the tags are fully
 * qualified class names, so renaming one of those fragments means updating its tag here.
 */
package ctrip.android.pay.fastpay.utils

object PayFastConstant {

    /**
     * Both extra keys equal their own names, which keeps them distinct as bundle keys.
     */
    val FAST_PAY_BASE_FRAGMENT_EXTRA_DATA: String = "FAST_PAY_BASE_FRAGMENT_EXTRA_DATA"

    val FAST_PAY_BASE_FRAGMENT_CACHE_BEAN: String = "FAST_PAY_BASE_FRAGMENT_CACHE_BEAN"

    //00 抵扣方式非快捷支付
    val FAST_PAY_TYPE_DEDUCTIONWAY = 0x00000001

    //01 快捷支付进入互斥优惠详情
    val FAST_PAY_TYPE_ONYDISCOUNT = 0x00000002

    //对应非快捷支付 选择支付方式后再进入支持券列表
    val FAST_PAY_TYPE_PAYWAYOFDISCOUNT = 0x00000003

    //方式列表
    val DISCOUNTLISTHALFFRAGMENT_TAG =
        "ctrip.android.pay.fastpay.fragment.FastPayDiscountListHalfFragment"

    val CHANGECARDHALFFRAGMENT_TAG =
        "ctrip.android.pay.fastpay.fragment.FastPayChangeCardHalfFragment"

    val PAYTYPEOFDISCOUNTFRAGMENT_TAG =
        "ctrip.android.pay.fastpay.fragment.FastPayTypeOfDiscountListFragment"
}
