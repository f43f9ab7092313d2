package ctrip.android.pay.business.utils

import android.view.View
import android.widget.EditText
import ctrip.android.pay.business.component.PayEditableInfoBar

/**
 * Error marking of a form row and the masked form of a phone number.
 */
object EditTextUtil {

    /**
     * Marks the row (a PayEditableInfoBar, or an EditText itself) as wrong: selected, its input
     * optionally emptied, and focused when [shouldBeRequestFocus].
     */
    @JvmStatic
    fun setEditTextSelectWithError(view: View?, shouldBeRequestFocus: Boolean, shouldCleanEditText: Boolean) {
        view ?: return
        view.isSelected = true
        val editText: EditText? = (view as? PayEditableInfoBar)?.getmEditText() ?: view as? EditText
        editText ?: return
        if (shouldCleanEditText) editText.setText("")
        if (shouldBeRequestFocus) editText.requestFocus() else editText.clearFocus()
    }

    /** 13812345678 shows as 138****5678; shorter or already masked numbers stay as they are. */
    @JvmStatic
    fun showStarForPhoneNO(phoneNo: String?): String = CardInforUtil.getSpecialPhoneNumber(phoneNo)
}
