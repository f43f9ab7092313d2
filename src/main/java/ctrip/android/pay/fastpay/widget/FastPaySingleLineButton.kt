/*
 * Fills a template around a placeholder and fits the result on one line. When it overflows, only
 * the substituted content is cut and ellipsized, while the fixed text around it stays whole.
 * updateText splits the template into prefix and endfix and keeps them with the content in fields
 * that resetText then reads. The text is recomputed only when it changed or the text size was
 * changed.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FastPaySingleLineButton : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var content: String? = null
    var textsizeIsChanged = false //字号变化
    var totalText: String? = null //总的完整文案
    var prefix = "" //占位符前面不变的部分文案
    var endfix = "" //占位符后面不变的部分文案
    val ellipsis = "..." //省略号
    var replacement = "{0}" //替换的占位符，默认是{0}

    /**
     * Example: a 20-char text ellipsized to 15 chars loses 20 - 15 + 3 = 8 chars, so a 10-char
     * content keeps 2 chars plus "..." and the result is again 15 chars.
     */
    private fun resetText(oldContent: String) {
        val afterText: CharSequence = TextUtils.ellipsize(
                oldContent,
                paint, width.toFloat(), TextUtils.TruncateAt.END)
        var tempText: String? = null
        if (oldContent.length > afterText.length) { //发生省略时
            val removeLength =
                oldContent.length - afterText.length + ellipsis.length
            // If the content is too short to absorb the cut, the full uncut text is set instead.
            if ((content?.length ?: 0) > removeLength) {
                tempText = prefix + content?.substring(0, content!!.length - removeLength) + ellipsis + endfix
            }
        }
        if (tempText.isNullOrBlank()) {
            setText(oldContent)
        } else {
            setText(tempText)
        }
    }

    override fun setTextSize(size: Float) {
        // Once set, the flag is never cleared in this class, so every later updateText call
        // re-runs truncation.
        val tempChanged = textSize != size
        if (tempChanged) textsizeIsChanged = true
        super.setTextSize(size)
    }

    fun updateText(template: String?, content: String?, fixed: String = "", replacement: String = "{0}") {
        // Without a template, content is shown as is.
        if (template.isNullOrBlank()) {
            setText(content)
            return
        }

        this.replacement = replacement
        prefix = ""
        endfix = ""
        if (template != null) {
            // For "Pay {0} now", prefix is "Pay " and endfix is " now". Without the placeholder,
            // both stay empty and only the content is shown.
            val index = template.indexOf(replacement)
            if (index != -1) {
                prefix = template.substring(0, index)
                endfix = template.substring(index + replacement.length)
            }
        }
        if (fixed.isNotEmpty()) {
            // fixed goes before the template's trailing text, so it is never cut by truncation.
            endfix = "$fixed$endfix"
        }

        this.content = content
        val tmpText = "$prefix${content.orEmpty()}$endfix"
        // An unchanged text at the same size skips re-measuring.
        if (totalText != tmpText || textsizeIsChanged) {
            totalText = tmpText
            resetText(tmpText)
        }
    }
}
