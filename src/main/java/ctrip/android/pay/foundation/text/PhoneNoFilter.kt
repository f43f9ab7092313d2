/*
 * Input filter that keeps only the digits and spaces of each inserted range and drops every other
 * character.
 */
package ctrip.android.pay.foundation.text

import android.text.Spanned

/**
 * Lets only digits and spaces into a phone number field.
 */
class PhoneNoFilter : AbsInputFilter() {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        source ?: return null
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c.isDigit() || c == ' ') kept.append(c)
        }
        // Returning null keeps the insertion unchanged; otherwise the filtered text replaces it,
        // so typing "138-00" inserts "13800".
        return if (kept.length == end - start) null else kept
    }
}
