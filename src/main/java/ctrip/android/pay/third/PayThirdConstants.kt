/*
 * Shared codes and keys for third-party pay results. Operation codes 0 to 5 stand for success,
 * failure, cancellation, user cancellation, unknown and order resubmission. There are also key
 * names for result, state and third-party response fields, and state values for a pay result, a
 * failed launch and a missing callback.
 */
package ctrip.android.pay.third

object PayThirdConstants {
    const val OPERATION_CODE_PAY_SUCCESS  = 0
    const val OPERATION_CODE_PAY_FAIL  = 1
    const val OPERATION_CODE_PAY_CANCEL = 2
    const val OPERATION_CODE_PAY_CANCEL_USER  = 3
    const val OPERATION_CODE_PAY_UNKNOWN = 4
    const val OPERATION_CODE_PAY_RESUBMITORDER  = 5

    object Constants {
        const val RESULT  = "result"
        const val STATE  = "state"
        const val THIRD_RESPONSE_CODE = "third_response_code"
        const val THIRD_RESPONSE_MSG = "third_response_msg"
    }

    object PayState {
        const val PAY_RESULT  = "pay_result"
        const val SKIP_THIRD_FAILED  = "skip_third_failed"
        const val THIRD_NOT_CALLBACK  = "third_not_callback"
    }
}
