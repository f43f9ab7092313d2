/*
 * Builds a Spanned from a one-placeholder format string: "normal" spans style the whole result and
 * "special" spans style the inserted value. A PaySpanFormatStyles holds two SpanRepository lists.
 * Its setters, or the chainable PaySpanFormatter setters, append size and color spans to them, and
 * format() reads both lists on every call. Each repository keeps at most one span per span class,
 * so calling a setter again replaces the earlier span of that kind. The formatter keeps a
 * reference to the styles object, so styles set after getBuilder still apply to later format()
 * calls.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/**
 * 主要为了提供关于字符串Format后，针对于Format的结果，使用SpannableBuilder进行各段各样式格式化的工具类。
 */
class PaySpanFormatter private constructor(private val formatStyle: PaySpanFormatStyles) {

    /**
     * 原始字符串内部只有一个占位符，例如"销售金额: ￥%s"。
     * 所以针对formatStyle，是记录一段字串有一个大一点的字号，另段有一个特殊的颜色来使用的，而特殊的那段的判定方式，就是字串中有这个specialString的那部分。
     * 就是说，如果在限定这个格式化后，字串中没有specialString部分，是不会高亮显示出来的。
     *
     * @param originalStr 带一个%s占位符的原始字符串
     * @param specialString 按照上面说的，就是字串中有这个specialString的那部分
     * @return 设置好span的格式化结果
     */
    fun format(originalStr: String, specialString: String?): Spanned {
        // 一般来说，都是source里有一个%s来填充的，所以先格式化
        val realString = String.format(originalStr, specialString)
        // The builder holds exactly realString, so indexes taken from realString line up with the
        // builder's characters.
        val spannableString = SpannableStringBuilder(realString)
        // 把一般的span都设置上去
        val normalSpans = formatStyle.getNormalSpans()
        // getSpans returns null until a span has been added, so a style with no normal spans
        // leaves the text unstyled here.
        if (normalSpans != null) {
            for (span in normalSpans) {
                try {
                    // Each normal span covers the full text, from 0 to its length. A failing
                    // setSpan is printed and the loop goes on with the remaining spans.
                    spannableString.setSpan(span, 0, realString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // 特殊span需要填写给指定部分
        val specialSpans = formatStyle.getSpecialSpans()
        // The special spans go on the inserted value at the %s placeholder position, even if the
        // template text itself contains the same characters earlier. A null or empty
        // specialString skips them, and a null argument is formatted as "null".
        if (specialSpans != null && specialString != null && specialString.isNotEmpty() && realString.indexOf(specialString ) !=-1) {
            // Formatting with a marker finds where the argument lands, for "%s" and "%1$s" alike.
            val placeholderIndex = String.format(originalStr, "\u0000").indexOf('\u0000')
            // Example: "销售金额: ￥%s" with "100" gives "销售金额: ￥100". The marker lands at index 7, so
            // the special span covers 7 to 10. If the template has no placeholder, the first
            // occurrence of specialString is used instead.
            val customMoneyStartIndex: Int = if (placeholderIndex != -1) placeholderIndex else realString.indexOf(specialString)
            // The end index is exclusive, matching how setSpan reads its end argument.
            val customMoneyEndIndex = customMoneyStartIndex + specialString.length
            for (span in specialSpans) {
                try {
                    spannableString.setSpan(span, customMoneyStartIndex, customMoneyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The result is the mutable builder, returned as the read-only Spanned type.
        return spannableString
    }

    /**
     * Forwards to the shared styles object and returns this, so several setters can be chained
     * before format().
     */
    fun setNormalSize(context: Context, dimenSize: Int): PaySpanFormatter {
        formatStyle.setNormalSize(context, dimenSize)
        return this
    }

    fun setNormalColor(context: Context, colorRes: Int): PaySpanFormatter {
        formatStyle.setNormalColor(context, colorRes)
        return this
    }

    /**
     * Only the special color has a setter here; other special spans go through
     * PaySpanFormatStyles.addSpecialSpans.
     */
    fun setSpecialColor(context: Context, colorRes: Int): PaySpanFormatter {
        formatStyle.setSpecialColor(context, colorRes)
        return this
    }

    /**
     * The context overloads turn resources into pixel sizes or color ints and hand them to the
     * PixelSize or ColorInt variants, which wrap each value in a new span.
     */
    class PaySpanFormatStyles {
        private val mNormalSpans = SpanRepository()
        private val mSpecialSpans = SpanRepository()
        fun getNormalSpans() = mNormalSpans.getSpans()
        fun getSpecialSpans() = mSpecialSpans.getSpans()
        fun addSpecialSpans(vararg spans: Any) = mSpecialSpans.add(*spans)
        fun addNormalSpans(vararg spans: Any) = mNormalSpans.add(*spans)
        fun setNormalSize(context: Context, @DimenRes dimenSize: Int) {
            // getDimensionPixelSize converts the dimension to whole pixels, which is the unit
            // AbsoluteSizeSpan(Int) takes.
            setNormalPixelSize(context.resources.getDimensionPixelSize(dimenSize))
        }

        fun setNormalPixelSize(dimenSize: Int) {
            addNormalSpans(AbsoluteSizeSpan(dimenSize))
        }

        fun setNormalColor(context: Context, @ColorRes colorRes: Int) {
            setNormalColorInt(ContextCompat.getColor(context, colorRes))
        }

        fun setNormalColorInt(colorInt: Int) {
            addNormalSpans(ForegroundColorSpan(colorInt))
        }

        fun setSpecialColor(context: Context, @ColorRes colorRes: Int) {
            setSpecialColorInt(ContextCompat.getColor(context, colorRes))
        }

        fun setSpecialColorInt(colorInt: Int) {
            addSpecialSpans(ForegroundColorSpan(colorInt))
        }
    }

    /**
     * 我们的Span是一段一个type的，如果传进来的是两个相同的type了，自动用后面这个把前面这个给覆盖掉。
     */
    private class SpanRepository {
        /**
         * The two lists run in parallel: entry i of mSpanTypes is the runtime class of mSpans[i],
         * which lets add() remove a span by the index of its type.
         */
        private var mSpanTypes: MutableList<Class<Any>>? = null
        private var mSpans: MutableList<Any>? = null
        /**
         * Returns the live list, not a copy, and null before the first add.
         */
        internal fun getSpans(): MutableList<Any>? {
            return mSpans
        }

        internal fun add(vararg spans: Any) {
            if (mSpanTypes == null) {
                mSpanTypes = mutableListOf()
            }
            if (mSpans == null) {
                mSpans = mutableListOf()
            }
            for (span in spans) {
                val spanClass = span.javaClass
                val types = mSpanTypes ?: continue
                // Example: adding ForegroundColorSpan(red), then AbsoluteSizeSpan(14), then
                // ForegroundColorSpan(blue) leaves [AbsoluteSizeSpan(14),
                // ForegroundColorSpan(blue)], with the replaced type moved to the end. Matching
                // uses the exact runtime class, so a subclass is kept alongside its parent's span.
                if (types.contains(spanClass)) {
                    val index = types.indexOf(spanClass)
                    types.removeAt(index)
                    mSpans!!.removeAt(index)
                }
                types.add(spanClass)
                val spanList = mSpans ?: continue
                spanList.add(span)
            }
        }
    }

    companion object {
        /**
         * This is the only way to create a formatter, since the constructor is private. The styles
         * object passed in is kept, not copied.
         */
        fun getBuilder(formatStyle: PaySpanFormatStyles): PaySpanFormatter {
            return PaySpanFormatter(formatStyle)
        }
    }
}
