/*
 * Contract for an SMS-code check view. Callers drive loading, the countdown, error text, clearing
 * and resetting the code, and removal. They also read the entered code and get the
 * IExcuteBlockProcess that receives the result.
 */
package ctrip.android.pay.view.iview

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.common.view.CtripServiceFragment

interface IRiskView {
    fun getActivity(): FragmentActivity?

    fun getFragment(): CtripServiceFragment?

    fun startLoading()

    fun stopLoading()

    fun startCountdown()

    fun getSmsCode(): String

    fun setError(error: String)

    fun remove()

    fun cleanSmsCode()

    fun resetSms()

    fun getResultCallback(): IExcuteBlockProcess
}
