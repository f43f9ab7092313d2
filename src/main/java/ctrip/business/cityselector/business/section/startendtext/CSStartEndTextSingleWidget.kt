/*
 * Shows one line as start text, a " - " separator and end text, side by side. setData fills both
 * texts, or hides the whole widget when either text is missing. setTextDpSize and setTextColor
 * give all three views the same size or colour, so the separator always matches the texts.
 * onMeasure keeps the natural widths when they fit; otherwise it limits the start text first and
 * gives the end text what is left.
 */
package ctrip.business.cityselector.business.section.startendtext

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import ctrip.base.ui.base.widget.CustomLayout
import ctrip.base.ui.base.widget.CustomLayoutUtils.setTextDpSize
import ctrip.base.ui.base.widget.CustomLayoutUtils.singleLine

/**
 * 展示数据结构  startText - endText
 */
class CSStartEndTextSingleWidget(context: Context) : CustomLayout(context) {
    private val tvStartText: TextView = TextView(context).apply {
        singleLine()
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootLayout.addView(this)
    }
    private val tvMiddleLine: TextView = TextView(context).apply {
        text = " - "
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootLayout.addView(this)
    }
    private val tvEndText: TextView = TextView(context).apply {
        singleLine()
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootLayout.addView(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val maxWidth = measuredWidth
        tvMiddleLine.autoMeasure()

        // Room for the two texts after the separator and its margins are taken off.
        val width = maxWidth - tvMiddleLine.measureWidthWithMarginHorizontal
        tvStartText.autoMeasure()
        tvEndText.autoMeasure()

        // Fast path: if all three fit at their natural widths, those measurements are kept.
        if (tvStartText.measuredWidth + tvMiddleLine.measuredWidth + tvEndText.measuredWidth <= maxWidth) {
            //正常展示
            setMeasuredDimension(measuredWidth, tvStartText.measuredHeight)
            return
        }
 
        // Example: a maxWidth of 400 and a separator of 20 give a width of 380. If 170.dp is 340
        // px, the start text is limited to 340; if it then measures 340, the end text may take 40.
        // coerceAtLeast(0) stops that limit from going negative.
        tvStartText.autoMeasure(width.coerceAtMost(170.dp).toAtMostMeasureSpec)
        tvEndText.autoMeasure((width - tvStartText.measuredWidth).coerceAtLeast(0).toAtMostMeasureSpec)
        
        // Height again comes from the start text alone.
        setMeasuredDimension(measuredWidth, tvStartText.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Start text at the top-left padding. The separator and the end text follow to its right,
        // each centred vertically on the start text.
        tvStartText.layout(
            rootLayout.paddingLeft,
            rootLayout.paddingTop
        )
        tvMiddleLine.layout(
            leftToRight(tvMiddleLine, tvStartText),
            centerVertical(tvMiddleLine, tvStartText)
        )
        tvEndText.layout(
            leftToRight(tvEndText, tvMiddleLine),
            centerVertical(tvEndText, tvStartText)
        )
    }

    fun setData(startText: String?, endText: String?) {
        if (startText.isNullOrEmpty() || endText.isNullOrEmpty()) {
            //两个显示一个都不能少
            visibility = GONE
            return
        }
        // Only a complete pair makes this visible. An incomplete pair hides it.
        visibility = VISIBLE
        tvStartText.text = startText
        
        tvEndText.text = endText
    }

    /**
     * The separator is sized too, so its height matches the texts that it is centred against.
     */
    fun setTextDpSize(dpSize: Int) {
        tvStartText.setTextDpSize(dpSize)
        tvMiddleLine.setTextDpSize(dpSize)
        tvEndText.setTextDpSize(dpSize)
    }

    fun setTextColor(colorInt: Int) {
        tvStartText.setTextColor(colorInt)
        tvMiddleLine.setTextColor(colorInt)
        tvEndText.setTextColor(colorInt)
    }
}
