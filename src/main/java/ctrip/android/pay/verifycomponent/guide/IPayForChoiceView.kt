/*
 * Declares a choice view's contract: text and image setters, positive-button access, and a
 * settable operation callback.
 */
package ctrip.android.pay.verifycomponent.guide

import android.view.View
import android.widget.TextView

interface IPayForChoiceView {
    fun getPositiveButton(): TextView?

    fun setTitle(title: String?)
    fun setDescription(msg: String?)
    fun setSubDescription(subMsg: CharSequence?, visibility: Int)
    /**
     * Callers may omit drawableType, which then defaults to 0. Kotlin overrides inherit this
     * default and cannot redeclare it.
     */
    fun setDsecriptionImg(drawableType: Int = 0)
    fun setLeftButtonText(leftText: String?)
    fun setRightButtonText(rightText: String?)
    fun setPositiveButton(positiveText: String?, listener: View.OnClickListener?)

    var operationCallback: PayForChoiceFragment.OperationCallback?
}
