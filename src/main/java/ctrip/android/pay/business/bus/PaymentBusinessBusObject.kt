/*
 * Provides a bus object for a given host whose four handlers do nothing: the async jobs never call
 * their listeners, and the sync data and URL jobs always return null.
 */
package ctrip.android.pay.business.bus

import android.content.Context

import ctrip.android.bus.BusObject

class PaymentBusinessBusObject : BusObject {

    override fun doAsyncDataJob(
        context: Context?,
        bizName: String?,
        resultListener: BusObject.AsyncCallResultListener?,
        vararg param: Any?
    ) {

    }

    override fun doAsyncURLJob(
        context: Context?,
        url: String?, resultListener: BusObject.AsyncCallResultListener?
    ) {

    }

    override fun doDataJob(
        context: Context?,
        bizName: String?,
        vararg param: Any?
    ): Any? {
        return null
    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }

    /**
     * This is the only constructor, so a host string is always required.
     */
    constructor(host: String) : super(host)

}
