/*
 * Holds the keys for reading the Alipay authorization result code and the passed-through
 * third-party result.
 */
package ctrip.android.pay.business.auth

object PayAuthConst {


    /**
     * 回参参数Key
     */
    const val KEY_IS_SUCCESS_PAY_ALIPAY_AUTH = "payResultCode"

    /**
     * 透传参数
     */
    const val KEY_THIRD_RESULTINFO_PAY_ALIPAY_AUTH = "thirdResultInfo"



}
