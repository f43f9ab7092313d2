/*
 * Shows a one-line tooltip of at most 10 characters as a dark rounded bubble with a downward
 * arrow, added straight onto the window's decor view. show measures the text within a width limit,
 * centers the bubble horizontally on the attach view and sets margins so the arrow points at it.
 * dismiss removes the bubble. The bubble path is rebuilt whenever the size changes and is drawn
 * beneath the text.
 */
package ctrip.base.ui.emoticonkeyboard.input.pic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiContextWrapper

@SuppressLint("ViewConstructor")
class CTInputPicGuideWidget(context: Context) : AppCompatTextView(context) {
    private val bgPath: Path
    private val bgPaint: Paint
    private var decorView: ViewGroup? = null
    private val arrowWidth: Int
    private val arrowHeight: Int

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getDpF(13))
        setTextColor(Color.parseColor("#ffffff"))
        gravity = Gravity.CENTER_HORIZONTAL
        setLines(1)
        val leftRightPadding = getDp(12)
        // The 15dp bottom padding, larger than the 8dp top, leaves space under the text for the
        // 7dp arrow.
        setPadding(leftRightPadding, getDp(8), leftRightPadding, getDp(15))
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))

        // The decor view is resolved once. When neither an Activity nor a window from
        // EmojiContextWrapper is found, show does nothing and dismiss is a no-op.
        decorView = if (context is Activity) {
            context.window.decorView as ViewGroup
        } else {
            val emojiContextWrapper = EmojiContextWrapper.getEmojiContextWrapper(this)
            if (emojiContextWrapper != null && emojiContextWrapper.window != null) {
                emojiContextWrapper.window.decorView as ViewGroup
            } else {
                null
            }
        }

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#B3000000")   // 不透明度为70%
        }
        bgPath = Path()
        arrowWidth = getDp(10)
        arrowHeight = getDp(7)
    }

    fun show(attachView: View, text: String) {
        val decorView = decorView ?: return
        // Empty text hides the tooltip instead of showing an empty bubble.
        if (text.isEmpty()) {
            dismiss()
            return
        }
        val lp = (layoutParams as? FrameLayout.LayoutParams) ?: FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // 最大宽度
        val mt = IntArray(2)
        attachView.getLocationInWindow(mt)
        // Because the bubble is centered on the attach view, twice the distance from that center
        // to the decor's right edge is the widest it can be. For example, decor 1080 and attach x
        // 800 with width 100 give (1080-800-50)*2 = 460.
        val maxWidth = (decorView.width - mt[0] - attachView.width / 2) * 2

        setText(text)
        measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        if (measuredWidth >= maxWidth) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // 计算位置
        lp.leftMargin = mt[0] - (measuredWidth - attachView.width) / 2
        // The bubble's bottom lands 4dp below the attach view's top, so the arrow tip overlaps it
        // slightly.
        lp.topMargin = mt[1] - measuredHeight + getDp(4)
        layoutParams = lp

        // When already attached, the new layout params are enough.
        if (decorView == parent) {
            return
        }

        (parent as? ViewGroup)?.removeView(this)
        decorView.addView(this)
    }

    fun dismiss() {
        decorView?.removeView(this)
    }

    override fun draw(canvas: Canvas) {
        // The background is drawn before super.draw so the text stays on top.
        canvas.drawPath(bgPath, bgPaint)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateDrawData()
    }

    private fun updateDrawData() {
        bgPath.reset()
        val width: Float = width.toFloat()
        val height: Float = height.toFloat()
        // A zero size leaves the path empty, so nothing is drawn.
        if (width == 0f || height == 0f) {
            return
        }
        // Corners use a 16dp radius. The path runs clockwise from the top-left arc, and b2 is the
        // body's bottom above the arrow. For example, width 200 with a 30px arrow width gives an
        // arrow base from 115 to 85 and a tip at x 100.
        val r = getDp(16).toFloat()
        val d = 2 * r
        val l = 0f
        val t = 0f
        val r2 = width - l
        val b2 = height - t - arrowHeight

        bgPath.addArc(l, t, d, d, 180f, 90f)
        bgPath.lineTo(r2 - r, t)

        bgPath.arcTo(r2 - d, t, r2, d, 270f, 90f, false)
        bgPath.lineTo(r2, b2 - r)

        bgPath.arcTo(r2 - d, b2 - d, r2, b2, 0f, 90f, false)
        bgPath.lineTo(l + (width + arrowWidth) / 2, b2)

        bgPath.lineTo(l + width / 2, b2 + arrowHeight)

        bgPath.lineTo(l + (width - arrowWidth) / 2, b2)

        bgPath.lineTo(l + r, b2)
        bgPath.arcTo(l, b2 - d, l + d, b2, 90f, 90f, false)

        bgPath.close()
    }

    private fun getDp(dp: Int): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, so 7dp at density 2.75 gives 19.25+0.5, which
        // becomes 19.
        return (dp * scale + 0.5f).toInt()
    }

    private fun getDpF(dp: Int): Float {
        val scale = resources.displayMetrics.density
        return dp * scale
    }
}
