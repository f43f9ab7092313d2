/*
 * Generic outcome holder with a numeric code and optional data and message. Each constructor sets
 * only the fields it is given, so the others stay 0 or null. Success is 0, cancel is 1, and
 * failures are negative.
 */
package ctrip.android.pay.foundation.callback

import ctrip.business.ViewModel

class Result<Data> : ViewModel {
    @JvmField
    var code = 0

    @JvmField
    var data: Data? = null

    @JvmField
    var message: String? = null

    constructor(code: Int) {
        this.code = code
    }

    constructor(code: Int, message: String?) {
        this.message = message
        this.code = code
    }

    constructor(code: Int, data: Data?) {
        this.code = code
        this.data = data
    }

    constructor(code: Int, message: String?, data: Data?) {
        this.message = message
        this.code = code
        this.data = data
    }

    companion object {
        const val RESULT_SUCCESS = 0

        const val RESULT_CANCEL = 1

        const val RESULT_FAILURE = -1

        const val RESULT_FAILURE_WITH_MESSAGE = -2
    }
}
