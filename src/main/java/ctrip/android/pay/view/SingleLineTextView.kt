/*
 * Shows a one-line title that must fit a pixel budget, contentWidth, measured with the view's own
 * paint. resetText stores the full content and picks one of three paths. Text that fits is set as
 * is. Too-wide text containing one of keyWords is cut before the keyword, so the keyword part
 * stays whole. Any other too-wide text goes, after layout via post, to Views.decreaseFontSizeV2,
 * whose result reaches the OnViewLoadEnd listener. updateContent changes the budget and repeats
 * the choice on the stored content.
 */
package ctrip.android.pay.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views

class SingleLineTextView : AppCompatTextView {

    private var mOnViewLoadEnd: OnViewLoadEnd? = null
    val ellipsis = "... "
    var tagWidth = 0
    /**
     * Full text last passed to resetText, kept so a later updateContent works on the untruncated
     * content rather than on already shortened text.
     */
    private var originalContent: CharSequence? = null

    var contentWidth = ViewUtil.getScreenWidth() - PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_110) // 样式标题可显示的长度
    var keyWords = arrayOf("储蓄卡/信用卡", "信用卡", "储蓄卡")

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    fun resetText(oldContent: CharSequence) {
        originalContent = oldContent
        ellipsize = TextUtils.TruncateAt.END
        var key = ""
        var need = false
        // The first match in array order wins, so the combined keyword is checked before the two
        // shorter ones it contains.
        for (k in keyWords) {
            if (oldContent.contains(k)) {
                need = true
                key = k
                break
            }
        }
        if (measureText(oldContent) > contentWidth) {
            if (need) {
                buildTitle(oldContent, key)
            } else {
                text = oldContent
                // Deferred with post so the call runs after the view has been laid out; the
                // listener is notified only on this path.
                post {
                    val hasTag = Views.decreaseFontSizeV2(this, oldContent, 1, contentWidth, tagWidth)
                    mOnViewLoadEnd?.onViewLoadEnd(hasTag)
                }
            }

        } else {
            text = oldContent
        }
    }

    fun measureText(content: CharSequence): Float {
        // Returns 0 when paint is null, so a too-wide check against a positive contentWidth then
        // fails and the text is set unchanged.
        return paint?.measureText(content, 0, content.length) ?: 0f
    }

    fun updataTitle(oldContent: CharSequence) {
        resetText(oldContent)
    }

    fun updateContent(contentWidth: Int, tagWidth: Int = 0) {
        this.tagWidth = tagWidth
        this.contentWidth = contentWidth
        // Re-runs on the full content last passed to resetText, or the current text if none.
        resetText(originalContent ?: text)
    }

    /**
     * Keeps the keyword and the text after it whole, and ellipsizes only the text before it. With
     * contentWidth 300 and a keyword part measuring 120, the prefix is cut to 180 px and followed
     * by a space and the keyword part. If the keyword part alone fills the budget, or ellipsizing
     * throws, the full title is shown.
     */
    private fun buildTitle(title: CharSequence, keyWord: String) {
        val keyIndex = title.split(keyWord)
        val key = if (keyIndex.size > 1) {
            keyWord + keyIndex[1]
        } else {
            ""
        }
        val keyTextWidth = measureText(key)
        var abbreviationWitdh = contentWidth - keyTextWidth
        if (abbreviationWitdh <= 0) {
            text = title
            return
        }
        try {
            var abbreviation = TextUtils.ellipsize(keyIndex[0], paint, abbreviationWitdh, TextUtils.TruncateAt.END).toString() + " $key"
            text = abbreviation
        } catch (t: Throwable) {
            text = title
            PayLogUtil.logExceptionWithDevTrace(t, "o_pay_title_substring_error")
        }
    }

    fun setViewLoadEnd(loadEnd: OnViewLoadEnd) {
        mOnViewLoadEnd = loadEnd
    }

    interface OnViewLoadEnd {
        fun onViewLoadEnd(showTag: Boolean)
    }
}
