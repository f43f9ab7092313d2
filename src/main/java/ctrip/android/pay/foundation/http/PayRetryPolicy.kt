/*
 * Holds a serializable request timeout, retry limit and per-retry timeout increase, with factories
 * for a zero-retry default policy and for a copy of an existing one.
 */
package ctrip.android.pay.foundation.http

import java.io.Serializable

class PayRetryPolicy(
    val timeOutMs: Long,
    val maxRetryCount: Int,
    val increaseTimeOutMillis: Long
) : Serializable {

    companion object {
        val DEFAULT_TIMEOUT_MILLIS = 15 * 1000L

        val DEFAULT_INCREASE_TIMEOUT_MILLIS = 5 * 1000L

        fun retry0Policy() =
            PayRetryPolicy(DEFAULT_TIMEOUT_MILLIS, 0, DEFAULT_INCREASE_TIMEOUT_MILLIS)

        /**
         * A null argument gives null; otherwise a new instance carrying the same three values.
         */
        fun newInstance(old: PayRetryPolicy?) = old?.let { PayRetryPolicy(it.timeOutMs, it.maxRetryCount , it.increaseTimeOutMillis) }

    }

}
