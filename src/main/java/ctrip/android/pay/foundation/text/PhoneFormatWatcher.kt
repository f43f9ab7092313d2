/*
 * Reformats a phone number in an EditText as the user types, grouping the characters 3, 4 and the
 * rest with spaces, and passes the formatted text to an optional callback. attach builds the
 * watcher, stores the callback and registers it on the field. On each change the watcher strips
 * spaces, regroups the characters and writes the result back into the field.
 */
package ctrip.android.pay.foundation.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneFormatWatcher(private val mEditText: EditText?) : TextWatcher {

    private var mAgencyWatcher: SimpleTextWatcher? = null

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        var text = s.toString().replace(" ", "")

        // For example "13812345678" becomes "138 1234 5678" and "13812" becomes "138 12"; three or
        // fewer characters stay as they are.
        text =
            if (text.length > 7) {
                "${(text.substring(0, 3) + " ") +
                        (text.substring(3, 7) + " ") + (text.substring(7))}"
            } else if (text.length > 3) {
                (text.substring(0, 3) + " ") + (text.substring(3))
            } else {
                text
            }

        if (text.isBlank()) {
            mAgencyWatcher?.onTextChanged(s)
            return
        }

        if (mEditText != null) {
            // The watcher removes itself before setText so the write does not re-enter
            // onTextChanged, then re-adds itself; the cursor moves to the end.
            mEditText.removeTextChangedListener(this)
            mEditText.setText(text)
            mEditText.setSelection(mEditText.length())
            mAgencyWatcher?.onTextChanged(text)
            mEditText.addTextChangedListener(this)
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    interface SimpleTextWatcher {

        fun onTextChanged(content: CharSequence)

    }

    companion object {

        @JvmStatic
        fun attach(editText: EditText?, agencyWatcher: SimpleTextWatcher? = null): PhoneFormatWatcher {
            val watcher = PhoneFormatWatcher(editText)
            watcher.mAgencyWatcher = agencyWatcher
            editText?.addTextChangedListener(watcher)
            return watcher
        }

    }

}
