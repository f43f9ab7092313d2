/*
 * Answers SOTP business requests from the mock server instead of the real service. mockServer runs
 * CtripPayHttpManager's entity variant on a background thread and turns a not-selected entity into
 * an SOTPError with the NOT_SELECTED code and a null entity. It then passes both to the callback
 * on the UI thread. The return value comes back at once, before any result exists.
 */
package ctrip.android.pay.foundation.mock

import ctrip.android.pay.foundation.server.sotp.PaymentSOPTCode
import ctrip.business.BusinessRequestEntity
import ctrip.business.BusinessResponseEntity
import ctrip.business.CtripBusinessBean
import ctrip.business.comm.SOTPClient
import ctrip.foundation.util.threadUtils.ThreadUtils

interface MockServer<T : CtripBusinessBean> {
    fun mockServer(requestEntity: BusinessRequestEntity?, businessBeanClass: Class<T>?, callBack: SOTPClient.SOTPCallback): String?

    class MockServerImp<T : CtripBusinessBean> private constructor() : MockServer<T> {
        companion object {
            fun <T : CtripBusinessBean> getInstance(): MockServer<T> {
                return MockServerImp()
            }
        }

        override fun mockServer(requestEntity: BusinessRequestEntity?, businessBeanClass: Class<T>?, callBack: SOTPClient.SOTPCallback): String? {
            ThreadUtils.runOnBackgroundThread {
                var businessResponseEntity: BusinessResponseEntity? = CtripPayHttpManager.startHttpJob(requestEntity, businessBeanClass)
                var sOTPError: SOTPClient.SOTPError? = null
                // A null entity fails this check and is passed on unchanged with no error.
                if (PayMockConfig.BAFFLE_NOT_SELECTED == businessResponseEntity?.getResponseState()) {
                    sOTPError = SOTPClient.SOTPError(PaymentSOPTCode.NOT_SELECTED.errorCode, PayMockConfig.BAFFLE_NOT_SELECTED)
                    businessResponseEntity = null
                }
                // Snapshots of the vars, so the UI-thread lambda sees the final pair and never a
                // mix.
                val finalBusinessResponseEntity = businessResponseEntity
                val finalSOTPError = sOTPError
                ThreadUtils.runOnUiThread { callBack.onResponse(finalBusinessResponseEntity, finalSOTPError) }
            }
            // Always "" since the real response arrives later through callBack.
            return ""
        }

    }
}
