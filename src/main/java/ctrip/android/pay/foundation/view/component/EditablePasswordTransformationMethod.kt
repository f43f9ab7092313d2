/*
 * Masks password text so every character shows as the mask character, except that the last
 * character stays readable for a short time after typing. onTextChanged puts a Visible span on the
 * final character whenever text is inserted. PasswordCharSequence checks for that span each time a
 * character is read, and returns the real last character only while the span exists. Each Visible
 * removes its own span after 300 ms, and onFocusChanged removes all of them at once when focus is
 * lost.
 */
package ctrip.android.pay.foundation.view.component

import android.graphics.Rect
import android.os.Handler
import android.text.Spannable
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.style.UpdateLayout
import android.view.View

class EditablePasswordTransformationMethod : PasswordTransformationMethod() {
    /**
     * Character returned for every hidden position; it is changed through setDOT.
     */
    private var encryption = 42.toChar()

    /**
     * Wraps the source instead of copying it, so the masking follows the spans on the source as
     * they change.
     */
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        return PasswordCharSequence(source, encryption)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s)) {
            return
        }
        // count > 0 means characters were inserted, so deletions leave any existing span alone.
        // The span always goes on the final character, even when the insertion was in the middle;
        // typing "c" after "ab" moves it onto the 'c'.
        if (s is Spannable && count > 0) {
            val spannable = s as Spannable

            // Old spans are removed first, so this path leaves at most one Visible on the text.
            val visible = spannable.getSpans(0, s.length, Visible::class.java)

            for (Visible : Visible in visible) {
                spannable.removeSpan(Visible)
            }

            spannable.setSpan(Visible(spannable), s.length - 1, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Losing focus hides the last character at once instead of waiting for the timer.
     */
    override fun onFocusChanged(view: View?, sourceText: CharSequence?, focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!focused && sourceText is Spannable) {
            val spannable = sourceText as Spannable

            val visible = spannable.getSpans(0, spannable.length, Visible::class.java)
            for (Visible : Visible in visible) {
                spannable.removeSpan(Visible)
            }
        }
    }

    class PasswordCharSequence(val mSource: CharSequence, val encryption: Char) : CharSequence {

        override val length: Int
            get() = mSource.length

        /**
         * Only the final index can be revealed, and only while a Visible span exists; for "abc"
         * with a span, get(2) returns 'c' and get(0) returns the mask.
         */
        override fun get(index: Int): Char {
            if (mSource is Spannable) {
                val spannable = mSource as Spannable

                val visible = spannable.getSpans(0, mSource.length, Visible::class.java)

                if (!visible.isNullOrEmpty() && index == mSource.length - 1) {
                    return mSource[index]
                }
            }
            return encryption
        }

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
            // Every character goes through get, so substrings are masked the same way.
            return String(CharArray(endIndex - startIndex) { get(startIndex + it) })
        }

    }

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper. UpdateLayout
     * marks the span as one whose addition or removal makes the text layout update.
     */
    private class Visible(private val mText: Spannable) : Handler(), Runnable, UpdateLayout {

        init {

            // After 300 ms run removes the span, which masks the last character again.
            postDelayed(this, 300L)
        }

        override fun run() {
            mText.removeSpan(this)
        }

    }

    /**
     * Only sequences built by later getTransformation calls use the new character; existing
     * PasswordCharSequence instances keep the one they were given.
     */
    fun setDOT(encryption: Char) {
        this.encryption = encryption
    }
}
