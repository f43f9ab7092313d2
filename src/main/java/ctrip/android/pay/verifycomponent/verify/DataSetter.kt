/*
 * Declares one hook that hands an implementer a PwdAuthRequestType request.
 */
package ctrip.android.pay.verifycomponent.verify

import ctrip.android.pay.verifycomponent.http.model.PwdAuthRequestType

interface DataSetter {
    fun delegateDataSet(request: PwdAuthRequestType)
}
