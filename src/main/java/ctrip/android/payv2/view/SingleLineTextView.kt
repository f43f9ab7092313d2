/*
 * TextView that fits its content into contentWidth on one line. resetText measures the content
 * with the view's paint and sets it unchanged when it fits. If the content is too wide and
 * contains a keyword, buildTitle shortens only the text before that keyword. Otherwise, after
 * layout, Views.decreaseFontSizeV2 shrinks the text using tagWidth and reports through
 * OnViewLoadEnd whether the tag can show. updateContent changes the widths and re-fits the stored
 * original content.
 */
package ctrip.android.payv2.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.payv2.R

class SingleLineTextView : AppCompatTextView {
    val ellipsis = "... "
    var keyWords = arrayOf("储蓄卡/信用卡", "信用卡", "储蓄卡")
    //设置内容宽度
    var contentWidth = ViewUtil.getScreenWidth() - PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_110)
    //右侧标签宽度
    var tagWidth = 0
    /**
     * The untruncated input is stored so that re-fitting starts from the full string, not from
     * text already shortened.
     */
    private var originalContent: CharSequence? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * 添加省略号
     */
    fun resetText(oldContent: CharSequence) {
        originalContent = oldContent
        ellipsize = TextUtils.TruncateAt.END
        var hitKeyWord = ""
        var hitTitle = false
        //如果包含特定的关键字直接截取
        for (title in keyWords) {
            // The search is case-sensitive and stops at the first match in array order. The
            // combined entry comes first, so content containing it matches that entry rather than
            // a shorter one.
            if (oldContent.contains(title, false)) {
                hitKeyWord = title
                hitTitle = true
                break
            }
        }
        if (measureText(oldContent) > contentWidth) {
            if (hitTitle) {
                buildTitle(oldContent, hitKeyWord)
            } else {
                text = oldContent
                // The work is posted so that it runs after layout. This is the only path that
                // calls the listener, and nothing is reported when no listener is set.
                post {
                    val showTag = Views.decreaseFontSizeV2(
                        this, oldContent, 1, contentWidth, tagWidth
                    )
                    mOnViewLoadEnd?.onViewLoadEnd(showTag)
                }
            }
        } else {
            text = oldContent
        }
    }

    /**
     * 测量字符长度
     */
    fun measureText(content: CharSequence): Float {
        var pain = paint
        // A missing paint measures as 0, so the content is always treated as fitting.
        return if (pain != null) {
            pain.measureText(content, 0, content.length)
        } else 0f
    }

    /**
     * 更新字符内容并重新排版
     */
    fun updataTitle(oldContent: CharSequence) {
        resetText(oldContent)
    }

    /**
     * 更新宽度
     */
    fun updateContent(contentWidth: Int, tagWidth: Int = 0) {
        this.tagWidth = tagWidth
        this.contentWidth = contentWidth
        // Re-runs on the full content last passed to resetText, or the current text if none.
        resetText(originalContent ?: text)
    }

    /**
     * 关键字之前的文字按剩余宽度省略，关键字及其后的内容完整保留
     */
    private fun buildTitle(title: CharSequence, keyWord: String) {
        // list[0] is the text before the first keyword, and list[1] is the text after it up to any
        // next occurrence.
        val list: List<String> = title.split(keyWord)
        val keyList = if (list.size > 1) {
            keyWord + list[1]
        } else ""
        // For example, with contentWidth 300 and a keyword part measuring 120, the prefix gets 180
        // px. If the keyword part alone is 300 or more, the full title is set and left to the END
        // ellipsize.
        val width = contentWidth - measureText(keyList)
        if (width <= 0) {
            text = title
            return
        }
        try {
            // ellipsize cuts the prefix to the remaining width and adds an ellipsis; a space then
            // separates it from the keyword part.
            val tll = TextUtils.ellipsize(list[0], paint, width, TextUtils.TruncateAt.END)
            text = tll.toString() + " " + keyList
        } catch (e: Throwable) {
            // On any failure the full title is shown and the error is logged.
            text = title
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_title_substring_error")
        }
    }

    /**
     * This listener is only called from the posted font-shrinking path in resetText.
     */
    private var mOnViewLoadEnd: OnViewLoadEnd? = null

    /**
     * 处理自适应完成返回状态，只有当自适应情况下会走这个方法
     */
    fun setViewLoadEnd(loadEnd: OnViewLoadEnd) {
        mOnViewLoadEnd = loadEnd
    }

    /**
     * 布局渲染完成事件回调
     */
    interface OnViewLoadEnd {
        /**
         * showTag-是否显示右侧标签
         */
        fun onViewLoadEnd(showTag: Boolean)
    }
}
