/*
 * Shared launcher for both plugins: it asynchronously calls the bus action
 * "livenessUnderlying/start" with JSON text, and the result arrives through the listener.
 */
package ctrip.android.pay.facekitwrap

import android.content.Context
import ctrip.android.bus.Bus
import ctrip.android.bus.BusObject

fun startLivenessFromWrap(context: Context, resultListener: BusObject.AsyncCallResultListener, param: String) {
    Bus.asyncCallData(context, "livenessUnderlying/start", resultListener, param)
}
