/*
 * Stores the payment callback in an AndroidX ViewModel, so it outlives configuration changes.
 */
package ctrip.android.pay.business.password.model

import androidx.lifecycle.ViewModel

import ctrip.android.pay.business.openapi.IPayCallback

class PaySetPasswordViewModel : ViewModel() {
    var callBack: IPayCallback? = null
}
