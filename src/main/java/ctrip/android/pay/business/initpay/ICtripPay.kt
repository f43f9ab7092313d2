package ctrip.android.pay.business.initpay

import android.app.Activity
import ctrip.android.pay.foundation.exception.CtripPayException

/**
 * A prepared payment that the business starts on its activity (ordinary or fast pay).
 */
interface ICtripPay {
    @Throws(CtripPayException::class)
    fun commit(activity: Activity)
}
