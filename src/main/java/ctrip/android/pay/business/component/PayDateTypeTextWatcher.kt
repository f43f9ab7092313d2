package ctrip.android.pay.business.component

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ctrip.android.pay.business.listener.IAfterTextChangedListener

/**
 * Keeps a card expiry field in the form MM/YY: a slash follows the month once two digits are
 * typed, and deleting the slash removes it with the month's last digit.
 */
class PayDateTypeTextWatcher @JvmOverloads constructor(private val editText: EditText?, private val listener: IAfterTextChangedListener? = null) : TextWatcher {
    private var beforeText = ""
    private var formatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        if (!formatting) beforeText = s?.toString() ?: ""
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (formatting || s == null) return
        val text = s.toString()
        val digits = text.filter { it.isDigit() }.take(4)
        val deleting = text.length < beforeText.length
        val formatted = when {
            deleting && beforeText.endsWith("/") && text.length == 2 -> digits.take(1)
            digits.length > 2 -> digits.substring(0, 2) + "/" + digits.substring(2)
            digits.length == 2 && !deleting -> "$digits/"
            else -> digits
        }
        if (formatted != text) {
            formatting = true
            s.replace(0, s.length, formatted)
            editText?.setSelection(s.length)
            formatting = false
        }
        listener?.afterTextChanged(beforeText, s.toString())
    }
}
