package ctrip.android.pay.business.bankcard.viewholder

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import ctrip.foundation.util.StringUtil

/*
*
* 按 SBC 转化后的长度限制输入的最大长度
* */
class CardholderMaxLengthWatcher(
        val etTest: EditText, val maxLength: Int) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        try {
            val selectionStart: Int = etTest.selectionStart
            val selectionEnd: Int = etTest.selectionEnd //当前光标结束位置
            // The limit applies to the SBC-converted length, not the raw character count.
            if (StringUtil.getSBCCaseLength(s.toString()) > maxLength) {
                // Removes the text just before the cursor, or the last character when nothing is
                // before it. The edit fires this watcher again, so trimming repeats until the length fits.
                if (selectionStart > 0) {
                    s.delete(selectionStart - 1, selectionEnd)
                } else {
                    s.delete(s.length - 1, s.length)
                }
                // Keeps the cursor position while the trimmed text is set.
                etTest.setTextKeepState(s)
            }
        } catch (e: Exception) {
            // On error, the stack trace is printed and the text is left as it is.
            e.printStackTrace()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
