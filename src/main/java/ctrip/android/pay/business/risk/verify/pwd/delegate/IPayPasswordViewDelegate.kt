package ctrip.android.pay.business.risk.verify.pwd.delegate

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


}
