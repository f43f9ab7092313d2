/*
 * Reports how phone setting ends: onCancel, or onSuccess with the verify code and phone number.
 * onSuccess also passes optional listeners for reporting errors and loading state back.
 */
package ctrip.android.pay.view.listener

import ctrip.android.pay.business.password.PaySetErrorListener
import ctrip.android.pay.foundation.listener.LoadingProgressListener

interface PaySetPhoneListener {
    fun onCancel()

    fun onSuccess(
        verifyCode: String,
        phoneNumb: String,
        setErrorListener: PaySetErrorListener?,
        waitInterface: LoadingProgressListener?
    )
}
