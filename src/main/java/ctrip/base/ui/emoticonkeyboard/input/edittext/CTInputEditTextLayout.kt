/*
 * Lays out an edit text with a menu row pinned to its bottom-right corner, and takes its own
 * height from the edit text. With a minimum of one line, the edit text is narrowed by the menu's
 * width so the two sit side by side. With more lines it is measured without that limit and gets
 * extra bottom padding so the menu sits under the text. onFinishInflate must find both views
 * before setMinLineCount runs, because that method changes the edit text's padding and heights.
 */
package ctrip.base.ui.emoticonkeyboard.input.edittext

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import ctrip.android.commoncomponent.R
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.emoticonkeyboard.input.config.InputConfig

@SuppressLint("CustomViewStyleable")
class CTInputEditTextLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : CustomLayout(context, attributeSet, defStyle) {

    /**
     * 文本输入框：1行时        输入框的宽度为：全部宽度 - 按钮的宽度
     *         多行时       输入框的宽度为：全部宽度
     *
     * 按钮区：位于输入框右下角，宽度为：按钮实际宽度
     */

    private lateinit var etInput: EditText
    private lateinit var llMenu: LinearLayout

    /* *
     * 获取最小展示多少行的高度（通过支持）
     * 只允许设置：
     * 1，2，3，4，5，6，7
     */
    private var minLineCount = 0

    override fun onFinishInflate() {
        super.onFinishInflate()

        etInput = findViewById(R.id.et_input)
        llMenu = findViewById(R.id.ll_menu)

        // minLineCount starts at 0, which never equals a clamped value, so this first call always
        // applies padding and heights.
        if (minLineCount == 0) {
            setMinLineCount(1)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 测量按钮
        llMenu.autoMeasure()

        // 测量文本输入框
        if (minLineCount == 1) {
            // 如果是单行，文本输入框的宽度就是：总的宽度 - 按钮的宽度
            etInput.autoMeasure((measuredWidth - llMenu.measuredWidth).toExactlyMeasureSpec)
        } else {
            // 除此之外，宽度=wrap_content
            etInput.autoMeasure()
        }

        // Height follows the edit text alone. The menu is laid over its bottom-right area rather
        // than adding height.
        setMeasuredDimension(measuredWidth, etInput.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // 文本输入框布局
        etInput.layout(0, 0)

        // 右下角按钮布局
        llMenu.layout(
            llMenu.rightToRight(rootLayout),
            llMenu.bottomToBottom(rootLayout)
        )
    }

    /**
     * A null config falls back to one line.
     */
    fun setInputConfig(inputConfig: InputConfig?) {
        if (inputConfig == null) {
            setMinLineCount(1)
        } else {
            setMinLineCount(inputConfig.minInputHeightLineCount)
        }
    }


    /**
     * Clamps to 1..7. For example, 0 or a negative value becomes 1, and 9 becomes 7. An unchanged
     * value returns before touching padding.
     */
    private fun setMinLineCount(lineCount: Int) {
        val newLineCount = when {
            lineCount <= 1 -> 1
            else -> lineCount.coerceAtMost(7)
        }

        if (this.minLineCount == newLineCount) {
            return
        }
        this.minLineCount = newLineCount

        // LineCount=1及之前的高度
        if (this.minLineCount <= 1) {
            // Padding is set before the heights because getLineHeight adds the current top and
            // bottom padding. In single-line mode the right padding becomes half the left, and the
            // box can grow to four lines.
            etInput.setPadding(
                etInput.paddingLeft, etInput.paddingTop, etInput.paddingLeft / 2, etInput.paddingTop
            )
            etInput.minHeight = getLineHeight(1)
            etInput.maxHeight = getLineHeight(4)
        } else {
            // A 31dp bottom padding leaves room for the menu row beneath the text. The box can
            // grow to seven lines.
            etInput.setPadding(
                etInput.paddingLeft, etInput.paddingTop, etInput.paddingRight, 31.dp
            )
            etInput.minHeight = getLineHeight(this.minLineCount)
            etInput.maxHeight = getLineHeight(7)
        }

    }


    /**
     * 获取对应行数的高度（注意，结果包含padding）
     */
    private fun getLineHeight(lineCount: Int): Int {
        val metrics = etInput.paint.fontMetrics
        // For example, ascent -30 and descent 8 give 38. With no extra spacing, 3 lines and
        // padding 10+10, the result is 134.
        val lineHeight = metrics.descent - metrics.ascent
        return ((lineHeight + etInput.lineSpacingExtra) * lineCount + etInput.paddingTop + etInput.paddingBottom).toInt()
    }


}
