package ctrip.android.pay.business.risk.verify.pwd.delegate

import android.widget.CompoundButton
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * Operations the password verification flow calls on its view; the loading listener is nullable.
 */
interface IPayPasswordViewDelegate {


    fun getLoadingListener(): LoadingProgressListener?

    fun showErrorMessage(errorMessage: String, toast: Boolean)

    fun setLoadingText(text: String)

    fun showKeyboard()

    fun hideKeyboard()

    fun clearPassword()

    fun setDescription(description: String)

    fun setDescriptionShow(isShow: Boolean)

    fun setBottomText(text: CharSequence?)

    fun setOnBackClickListener(listener: CtripDialogHandleEvent?)

    /** The error under the password, without a toast. */
    fun showErrorMessage(errorMessage: String) = showErrorMessage(errorMessage, false)

    /** The text under the keyboard area (views without one ignore it). */
    fun setBottomDescription(text: String?) {}

    /** The "pay with fingerprint next time" switch (views without one ignore these). */
    fun showFingerSwitchView(show: Boolean, open: Boolean, fingerTitle: String?, fingerProtocal: String?) {}

    fun switchFinger(open: Boolean) {}

    fun addFingerSwitchListener(listener: CompoundButton.OnCheckedChangeListener?) {}


}
