/*
 * Is the HTTP-channel counterpart of MockServer: mockServer starts CtripPayHttpManager's callback
 * variant on a background thread and returns "" at once. Results and errors reach the callback on
 * the UI thread.
 */
package ctrip.android.pay.foundation.mock

import ctrip.android.httpv2.CTHTTPCallback
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 *
 * pay http通道
 */
interface PayHttpMockServer<T : PayHttpBaseResponse?> {
    fun mockServer(serviceCode: String?, businessBeanClass: Class<T>?, callBack: CTHTTPCallback<T>?): String?
    class PayHttpMockServerImp<T : PayHttpBaseResponse?> private constructor() : PayHttpMockServer<T> {
        companion object {
            fun <T : PayHttpBaseResponse?> getInstance(): PayHttpMockServer<T> {
                return PayHttpMockServerImp()
            }
        }

        override fun mockServer(serviceCode: String?, businessBeanClass: Class<T>?, callBack: CTHTTPCallback<T>?): String? {
            ThreadUtils.runOnBackgroundThread {
                // The unchecked cast lets the generic callback receive PayHttpBaseResponse objects
                // parsed from businessBeanClass.
                CtripPayHttpManager.startHttpJob(serviceCode, businessBeanClass, callBack as CTHTTPCallback<PayHttpBaseResponse>?)
            }
            return ""
        }

    }
}
