/*
 * Callback contract for pay SOTP requests: onSucceed receives the typed response bean, and
 * onFailed receives an SOTPError that may be null.
 */
package ctrip.android.pay.foundation.server.sotp

import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient

interface PaySOTPCallback<T : CtripBusinessBean> {
    /**
     * 访问成功
     * @param response
     *
     */
    fun onSucceed(response: T)

    /**
     * 访问失败
     * @param error
     *
     */
    fun onFailed(error: SOTPClient.SOTPError?)

    /**
     * Holds a no-op callback; each NULL<T>() creates its own instance.
     */
    class NULL<T : CtripBusinessBean> {
        val NULL: PaySOTPCallback<T> = object : PaySOTPCallback<T> {
            override fun onSucceed(response: T) {}
            override fun onFailed(error: SOTPClient.SOTPError?) {}
        }
    }
}
