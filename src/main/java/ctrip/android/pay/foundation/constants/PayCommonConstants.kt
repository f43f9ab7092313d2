/*
 * Shared pay constants: caller kinds (native 1, hybrid 2, CRN 3, hybrid needing close 4), an
 * animation duration, key and tag strings, and failure codes.
 */
package ctrip.android.pay.foundation.constants

class PayCommonConstants {
    companion object {
        const val ANIMATION_DURATION = 300

        const val VALUE_CALLER_NATIVE = 1

        const val VALUE_CALLER_HYBRID = 2

        /**
         * Same value as VALUE_CALLER_HYBRID, but a different kind of value.
         */
        const val PLATFORM_ANDROID = 2

        const val VALUE_CALLER_CRN = 3

        const val VALUE_CALLER_HYBRID_NEED_CLOSE = 4

        const val CLOSE_TYPE = "CLOSE_TYPE"

        const val CLASS_NAME = "CLASS_NAME"

        const val pay_exception_null = -3
        const val PAY_FRONT_TAG = "pay_front"

        const val THIRD_PAY_CONTROLLER_NAME = "third_pay_controller_name"

        const val pay_failed = -1

        /**
         * Matches the page code returned by PayBaseActivity.
         */
        const val ROOT_CODE = "pay_main"
    }
}
