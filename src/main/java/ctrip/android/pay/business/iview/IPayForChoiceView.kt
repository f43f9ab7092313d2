/*
 * Contract for a choice screen: description text with an optional sub-description and image,
 * positive and negative buttons with click listeners, and a settable operation callback.
 */
package ctrip.android.pay.business.iview

import android.view.View
import android.widget.TextView
import ctrip.android.pay.business.fragment.PayForChoiceFragment

interface IPayForChoiceView {


    fun getPositiveButton(): TextView

    fun setDescription(description:String)
    fun setSubDescription(description: CharSequence, visibility: Int)
    fun setDsecriptionImg(type: Int = 0)

    fun setPositiveButton(text: String, listener: View.OnClickListener)
    fun setNegativeButton(text: String, listener: View.OnClickListener)

    var operationCallback: PayForChoiceFragment.OperationCallback?
}
