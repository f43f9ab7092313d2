package ctrip.android.pay.foundation.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Builds a text piece by piece; a colour set after append applies to that last piece.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence?): SpanUtils {
        start = builder.length
        builder.append(text ?: "")
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun create(): SpannableStringBuilder = builder
}
