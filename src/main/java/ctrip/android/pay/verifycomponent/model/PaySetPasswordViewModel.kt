/*
 * Keeps an optional pay callback in a ViewModel for screens that share its scope.
 */
package ctrip.android.pay.verifycomponent.model

import androidx.lifecycle.ViewModel
import ctrip.android.pay.business.openapi.IPayCallback

class PaySetPasswordViewModel : ViewModel() {
    var callBack: IPayCallback? = null
}
