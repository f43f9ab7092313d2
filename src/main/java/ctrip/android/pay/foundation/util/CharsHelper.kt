/*
 * Builds styled text for pay screens and formats amounts. Currency codes become display symbols,
 * text with ** markers splits into plain and highlighted runs, and numbers are rounded or parsed
 * with 0 on bad input. SpanBuilder styles ranges inside one fixed text, while MultiSpanBuilder
 * appends separately styled pieces one after another. SilentTextSpan is the clickable span both
 * builders use. Text appearances and drawables are resolved through
 * FoundationContextHolder.context.
 */
package ctrip.android.pay.foundation.util

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.core.content.ContextCompat

import ctrip.foundation.FoundationContextHolder

object CharsHelper {

    private val CURRENCY_SYMBOLS = mapOf("CNY" to "¥", "RMB" to "¥", "USD" to "US$", "HKD" to "HK$", "EUR" to "€",
            "GBP" to "£", "JPY" to "JP¥", "KRW" to "₩", "TWD" to "NT$", "MOP" to "MOP$", "SGD" to "S$", "AUD" to "A$")

    /**
     * The symbol shown before an amount: ¥ for CNY (and for no currency), else the currency's
     * symbol, else its code and a space.
     */
    @JvmStatic
    fun getFormatCurrency(currency: String?): String {
        if (currency.isNullOrBlank()) return "¥"
        // The lookup is case-insensitive: "usd" gives "US$". An unknown code keeps its original
        // case: "thb" gives "thb ".
        return CURRENCY_SYMBOLS[currency.uppercase()] ?: "$currency "
    }

    /**
     * Text where the parts between ** marks are highlighted by the block, the rest kept plain:
     * "pay **now** or" gives the block "now" (with its index among the marked parts).
     */
    @JvmStatic
    fun formatTextWithAsterisk(text: String?, block: (MultiSpanBuilder, Int, CharSequence) -> Unit): SpannableStringBuilder {
        // Splitting on "**" puts marked text at odd indexes. "a **b** c **d**" splits to "a ",
        // "b", " c ", "d", "", so the block gets b with 0 and d with 1. A lone marker, as in "a
        // **b", still treats b as marked.
        val builder = MultiSpanBuilder()
        // Counts only the marked pieces, so the index the block receives runs 0, 1, 2 regardless
        // of the plain pieces between them.
        var marked = 0
        (text ?: "").split("**").forEachIndexed { index, piece ->
            if (index % 2 == 1) block(builder, marked++, piece) else builder.append(piece)
        }
        return builder.build()
    }

    /**
     * The discount text in two text appearances: the ** marked parts in highlight, the rest in
     * normal.
     */
    @JvmStatic
    fun resetDiscountText(text: String?, highlight: Int, normal: Int): CharSequence {
        // Every piece gets an appearance, plain ones included; null text yields one empty piece.
        val builder = MultiSpanBuilder()
        (text ?: "").split("**").forEachIndexed { index, piece ->
            builder.appendAppearance(piece, if (index % 2 == 1) highlight else normal)
        }
        return builder.build()
    }

    /**
     * An amount with at most two decimals and no trailing zeros: 12.50 gives "12.5", 3.00 gives "3".
     */
    @JvmStatic
    fun formatNumber(value: Float): String =
            java.math.BigDecimal(value.toString()).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /**
     * The text is trimmed first; null, blank or non-numeric text gives 0f, the same as a real
     * zero.
     */
    @JvmStatic
    fun toFloat(text: String?): Float = text?.trim()?.toFloatOrNull() ?: 0f

    /**
     * Same as toFloat: " 42 " gives 42, "4.2" gives 0 because it is not a whole number.
     */
    @JvmStatic
    fun toLong(text: String?): Long = text?.trim()?.toLongOrNull() ?: 0L


    /**
     * Every span is set on the one SpannableString made at construction, and each call returns
     * this for chaining. The defaults cover the whole text; a range outside 0..length makes
     * setSpan throw.
     */
    class SpanBuilder(text: CharSequence?) {
        private val sString = SpannableString(text ?: "")

        @JvmOverloads
        fun foregroundColorSpanFrom(start: Int = 0, end: Int = sString.length, color: Int): SpanBuilder {
            sString.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        @JvmOverloads
        fun appearanceSpanFrom(start: Int = 0, end: Int = sString.length, appearance: Int): SpanBuilder {
            // The appearance style is resolved with the shared application context.
            sString.setSpan(TextAppearanceSpan(FoundationContextHolder.context, appearance), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        @JvmOverloads
        fun setSymbolPixelSize(start: Int = 0, end: Int = sString.length, dimenPixelSize: Int): SpanBuilder {
            sString.setSpan(AbsoluteSizeSpan(dimenPixelSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun setStrikethSpan(start: Int, end: Int): SpanBuilder {
            sString.setSpan(android.text.style.StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        @JvmOverloads
        fun clickableSpanFrom(start: Int = 0, end: Int = sString.length, listener: View.OnClickListener?, color: Int): SpanBuilder {
            sString.setSpan(SilentTextSpan(listener, color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return this
        }

        fun build(): SpannableString {
            // Returns the same object, so later span calls still change text already handed out.
            return sString
        }
    }

    /**
     * Replaces ClickableSpan's default link look with the given colour, no underline and no
     * shadow; clicks go to the listener when one is set.
     */
    class SilentTextSpan(listener: View.OnClickListener?, color: Int) : ClickableSpan() {
        internal var listener: View.OnClickListener? = listener
        internal var color: Int = color
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }

        override fun onClick(widget: View) {
            listener?.onClick(widget)
        }
    }

    class MultiSpanBuilder {
        private val ssBuilder = SpannableStringBuilder()

        fun append(builder: SpanBuilder): MultiSpanBuilder {
            ssBuilder.append(builder.build())
            return this
        }

        fun appendSpace(): MultiSpanBuilder = append(" ")

        fun append(text: CharSequence?): MultiSpanBuilder {
            ssBuilder.append(text ?: "")
            return this
        }

        @JvmOverloads
        fun appendAppearance(text: CharSequence?, appearance: Int, colorList: Int = -1): MultiSpanBuilder {
            val context = FoundationContextHolder.context
            val ss = SpannableString(text ?: "")
            // Null text becomes an empty string with a zero-length span, so nothing visible is
            // added.
            ss.setSpan(TextAppearanceSpan(context, appearance, colorList), 0, text?.length
                    ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssBuilder.append(ss)
            return this
        }

        /** Appends the text in bold. */
        fun appendStyleSpan(text: CharSequence?): MultiSpanBuilder = append(text, android.text.style.StyleSpan(android.graphics.Typeface.BOLD))

        fun appendForegroundColor(text: CharSequence?, color: Int): MultiSpanBuilder = append(text, ForegroundColorSpan(color))

        /**
         * Appends the drawable as a size x size image, clickable when a listener is given (the
         * text view then needs a movement method to pass the click on).
         */
        @JvmOverloads
        fun appendImage(drawableRes: Int, size: Int, listener: View.OnClickListener? = null): MultiSpanBuilder {
            // An unknown drawable appends nothing and keeps the chain going.
            val drawable = ContextCompat.getDrawable(FoundationContextHolder.context, drawableRes) ?: return this
            drawable.setBounds(0, 0, size, size)
            // A single space serves as the placeholder character that the ImageSpan draws over.
            val ss = SpannableString(" ")
            ss.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (listener != null) {
                // Colour 0 only affects the placeholder's text paint, which the image covers.
                ss.setSpan(SilentTextSpan(listener, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            ssBuilder.append(ss)
            return this
        }

        /**
         * Generic form: any span object covers exactly this piece, for example StyleSpan for bold
         * or ForegroundColorSpan.
         */
        fun append(text: CharSequence?, what: Any): MultiSpanBuilder {
            val ss = SpannableString(text ?: "")
            ss.setSpan(what, 0, text?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssBuilder.append(ss)
            return this
        }

        fun build(): SpannableStringBuilder {
            // Returns the live builder, not a copy.
            return ssBuilder
        }
    }
}
