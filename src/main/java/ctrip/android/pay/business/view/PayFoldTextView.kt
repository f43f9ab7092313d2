/*
 * Folds long text to its maxLines limit and ends it with a clickable "view all" link, rebuilding
 * the text during measurement. After the normal measure, onMeasure checks whether the laid-out
 * text reaches maxLines. If it does, it keeps every line before the last visible one, ellipsizes
 * that last line to leave room for the link, and replaces the text. When recalculation is switched
 * on, one pass first counts line breaks, raises maxLines by that count and rewrites the breaks
 * through CreditCardUtil.replaceString, then a later measure folds the result. Fold support, title
 * bolding and the click callback are set through the public setters.
 */
package ctrip.android.pay.business.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import ctrip.android.pay.business.R
import ctrip.android.pay.business.listener.TextClickCallback
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayFoldTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        val LINE_BREAKER: String = "\n"
        val TAIL_SEPARATOR_O: String = " "
    }

    private var clickCallback: TextClickCallback? = null
    /**
     * When true, the first titleLength characters get a bold span wherever the text is rebuilt, so
     * titleLength must not exceed the length of the text it is applied to.
     */
    private var isIncludeTitle: Boolean = false
    /**
     * One-shot flag: resetMaxLines clears it, so line-break counting runs at most once for each
     * setNeedRecalculate(true).
     */
    private var isNeedRecalculate: Boolean = false
    private var titleLength: Int = 0
    /**
     * Reset on every fold; when false, the last line fits without truncation and a space is put
     * before the link instead.
     */
    private var isNeedEllipsis: Boolean = true
    private var isSupportFold: Boolean = false

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PayFoldTextView)
        // Folding is off unless the layout attribute or setSupportFold turns it on.
        isSupportFold = ta.getBoolean(R.styleable.PayFoldTextView_supportFold, false)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The text layout from this measure is needed before the code below can read line starts
        // and ends.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isSupportFold) {
            val lineCount = getLineCount() //当前展示有多少行
            val layout = getLayout()
            val maxLines = getMaxLines()
            // maxLines of 0 or empty text skips folding; otherwise only text reaching the line
            // limit is considered.
            if (maxLines != 0 && lineCount >= maxLines && !TextUtils.isEmpty(getText())) {
                val lineEndIndex = layout.getLineEnd(maxLines - 1)//获取第N行最后一个字符的角标
                val lineStart = layout.getLineStart(maxLines - 1)//获取第N行第一个字符的角标
                var afterDealStr: TextWrapper? = null
                if (isNeedRecalculate) {
                    // Passes the last line's end offset and the text before the last line; the
                    // result decides below whether to fold now or to widen first.
                    afterDealStr = resetMaxLines(lineEndIndex, getText().subSequence(0, lineStart).toString())
                }
                // Folding happens only when no maxLines increase is pending and characters remain
                // beyond the last visible line.
                if (afterDealStr?.isNeedRestMaxLine != true && lineEndIndex < getText().length) {
                    val preText = getText().subSequence(0, lineStart)
                    val emTailText = PayResourcesUtil.getString(R.string.pay_view_all)
                    val btnWidth = getPaint().measureText(emTailText)
                    // A trailing newline is dropped so it does not push the link onto another
                    // line: with last line "abc\n", leftText becomes "abc".
                    var leftText: CharSequence = if (LINE_BREAKER == getText()[lineEndIndex - 1].toString()) {
                        getText().subSequence(lineStart, lineEndIndex - 1) //含换行符 不用保留换行符
                    } else {
                        getText().subSequence(lineStart, lineEndIndex)
                    }
                    // The last line gets the content width minus the measured width of the tail
                    // text, so the link can sit on the same line.
                    val ellipsizeLastLineText = TextUtils.ellipsize(leftText, getPaint(),
                            getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - btnWidth, TextUtils.TruncateAt.END)

                    // An unchanged result means the line already fit; only a shortened result
                    // longer than two characters counts as ellipsized.
                    if (ellipsizeLastLineText.length > 2 && ellipsizeLastLineText.toString() != leftText.toString()) {
                        isNeedEllipsis = true
                        leftText = ellipsizeLastLineText
                    } else {
                        isNeedEllipsis = false
                    }

                    // The kept prefix gets each "\n\n" shrunk to a 4dp size, so blank lines take
                    // little height.
                    val builder = updateSpcialCharacterSize(preText)
                    if (isIncludeTitle) {
                        builder.setSpan(StyleSpan(Typeface.BOLD), 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The last line must start on its own line, because the prefix ends where that
                    // line began.
                    if (!preText.endsWith("\n")) {
                        builder.append(LINE_BREAKER)
                    }
                    if (leftText.isNotEmpty()) {
                        builder.append(leftText)
                    }
                    if (!isNeedEllipsis) {
                        builder.append(TAIL_SEPARATOR_O)
                    }
                    builder.append(buildClickText())
                    setMovementMethod(LinkMovementMethod.getInstance())
                    setHighlightColor(Color.TRANSPARENT)
                    // Setting text causes another layout pass; if the rebuilt text fits within
                    // maxLines, lineEndIndex then reaches the end and this branch is skipped.
                    super.setText(builder)
                } else {
                    if (afterDealStr != null) {
                        val replaceText: CharSequence = if (!afterDealStr.newStr.isNullOrBlank()) {
                            // Kotlin's String.replaceFirst with a String argument matches
                            // literally, so only the first occurrence of the prefix is swapped for
                            // the rewritten string.
                            val replaced = getText().toString().replaceFirst(getText().subSequence(0, lineStart).toString(), afterDealStr.newStr!!)
                            if (!isIncludeTitle) replaced else updateBoldSpannable(replaced)
                        } else if (!isIncludeTitle) {
                            getText().toString()
                        } else {
                            updateBoldSpannable(getText())
                        }
                        // maxLines was raised in resetMaxLines, so the next measure reevaluates
                        // the new text and may fold it then.
                        setText(replaceText)
                    }
                }
            } else {
                //重新确定maxLines
                if (isNeedRecalculate) {
                    // Here the whole text fits, so its full length and content go to the recount.
                    val textWrapper = resetMaxLines(getText().length, getText().toString())
                    val contentAfterRecalculate = textWrapper.newStr
                    if (!contentAfterRecalculate.isNullOrBlank()) {
                        val rx: CharSequence = if (isIncludeTitle) updateBoldSpannable(contentAfterRecalculate) else contentAfterRecalculate
                        setText(rx)
                    }
                }
            }
        }
    }

    fun setClickCallback(callback: TextClickCallback?) {
        clickCallback = callback
    }

    /**
     * The ClickableSpan covers the first four characters of pay_view_all_without_ellipsis; clicks
     * reach clickCallback, and nothing happens while it is null.
     */
    private fun buildClickText(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(PayResourcesUtil.getString(R.string.pay_view_all_without_ellipsis))
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickCallback?.respondClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the link in pay_color_0086f6 without the default underline.
                ds.color = resources.getColor(R.color.pay_color_0086f6)
                ds.setUnderlineText(false)
            }
        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssb
    }

    /**
     * 特殊字符缩小字号，SpannableStringBuilder转换
     */
    private fun buildSpecialCharacter(longString: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(longString)
        // The true flag makes the size density-independent, 4dp.
        val absoluteSizeSpan = AbsoluteSizeSpan(4, true)
        spannable.setSpan(absoluteSizeSpan, 0, longString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * 是否支持折叠
     */
    fun setSupportFold(isSupportFold: Boolean = false) {
        this.isSupportFold = isSupportFold
        // Lifting the line limit means folding starts only after setMaxLines is called again, so
        // this setter must come before it.
        maxLines = Int.MAX_VALUE
    }

    /**
     * 处理特殊字符的判断
     */
    private fun handleSpecialCharacter(preLength: Int, sourceStr: String): String {
        // Text is returned unchanged unless there is a prefix length, it is not blank and it
        // begins with a line break.
        if (preLength <= 0 || sourceStr.isBlank() || !sourceStr.startsWith("\n")) return sourceStr
        var result = ""
        loop@ for (index in sourceStr.indices) {
            if ('\n' == sourceStr[index]) {
                result = sourceStr.substring(index) //从第一个换行符处截取
                break@loop
            }
        }
        return result
    }

    /**
     * 探测原始字符串的真实“换行符个数”
     */
    private fun findSpecialCharacterCount(st: String): Int {
        var count = 0
        st.toCharArray().forEach {
            if (it == '\n') {
                count++
            }
        }
        return count
    }

    fun setNeedRecalculate(isNeedRecalculate: Boolean) {
        this.isNeedRecalculate = isNeedRecalculate
    }

    /**
     * 更换最大行数(不指定功能)
     */
    private fun resetMaxLines(preLength: Int, originalStr: String): TextWrapper {
        // Cleared first so the setText calls that follow cannot trigger a second recount.
        isNeedRecalculate = false
        val sourceStr = handleSpecialCharacter(preLength, originalStr)
        val changeValue = if (sourceStr.isNotBlank()) findSpecialCharacterCount(sourceStr) else 0
        if (changeValue > 0) {
            // Each line break adds one allowed line: two breaks turn maxLines 3 into 5.
            setMaxLines(getMaxLines() + changeValue)
            // A null result from replaceString becomes an empty string, which callers treat as
            // blank and skip.
            return TextWrapper(true, CreditCardUtil.replaceString(sourceStr, LINE_BREAKER, "$LINE_BREAKER$LINE_BREAKER") ?: "")
        }
        // No line breaks means maxLines stays, and the caller may fold straight away.
        return TextWrapper(false, originalStr)
    }

    /**
     * ＃不加粗，SpannableStringBuilder转换
     */
    private fun updateSpcialCharacterSize(content: CharSequence): SpannableStringBuilder {
        // "a\n\nb" becomes "a", a 4dp "\n\n", then "b"; the pre-decrement adds a separator only
        // between parts, never after the last.
        val builder = SpannableStringBuilder()
        val split = content.split("\n\n")
        var size = split.size
        for (index in split) {
            builder.append(index)
            if (--size > 0) {
                builder.append(buildSpecialCharacter("\n\n"))
            }
        }
        return builder
    }

    /**
     * 首范括内容是否加粗
     */
    fun setIsIncludeTitle(isIncludeTitle: Boolean = false) {
        this.isIncludeTitle = isIncludeTitle
    }

    /**
     * 首范括内容是否加粗，首范括范围
     */
    fun setTitleLength(titleLength: Int) {
        this.titleLength = titleLength
    }

    /**
     * 首范括内容是否加粗，SpannableStringBuilder转换
     */
    private fun updateBoldSpannable(content: CharSequence): SpannableStringBuilder {
        val builder = SpannableStringBuilder(content)
        // The bold span always starts at index 0, so titleLength counts characters from the start
        // of the text.
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, titleLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * Carries whether maxLines was raised and the rewritten text; newStr is the original text when
     * nothing changed.
     */
    data class TextWrapper(var isNeedRestMaxLine: Boolean, var newStr: String?)
}
