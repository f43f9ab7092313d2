/*
 * Payment result codes as consecutive integers: SUCCESS 0, FAILED 1 and CANCEL 2.
 */
package ctrip.android.pay.foundation.constants

class PayResultCode {

    companion object {
        /**
         * 支付成功
         */
        const val SUCCESS = 0
        /**
         * 支付失败
         */
        const val FAILED = SUCCESS + 1
        /**
         * 支付取消
         */
        const val CANCEL = FAILED + 1
    }
}
