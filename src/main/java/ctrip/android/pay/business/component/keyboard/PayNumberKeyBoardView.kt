/*
 * Draws a numeric KeyboardView, then repaints two keys over the default rendering: the key whose
 * first code is KEYCODE_CUSTOMER_SPACE and the delete key. On every onDraw the keys are searched
 * again, and each found key's rectangle is filled with its pressed or normal color. Its icon is
 * then drawn centered inside that rectangle. highlightPressure switches the pressed color on or
 * off and redraws the view.
 */
package ctrip.android.pay.business.component.keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import ctrip.android.pay.business.R
import ctrip.foundation.FoundationContextHolder

class PayNumberKeyBoardView : KeyboardView {

    companion object {
        /**
         * Marks the key repainted as a spacer; PayNumberKeyboardAction inserts nothing for it and
         * plays no haptic on its release.
         */
        val KEYCODE_CUSTOMER_SPACE = -7

    }
    private var highlightPressure = true
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {

    }

    var mSpaceKey: Keyboard.Key? = null
    var mDeleteKey: Keyboard.Key? = null
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Runs after the superclass drawing so the fills and icons cover what it painted for these
        // two keys.
        reDrawKeys(canvas)
    }

    private fun reDrawKeys(canvas: Canvas) {
        findSpecialView()
        // The space key uses the same color in both states, so it never looks pressed; the delete
        // key turns white while pressed.
        drawKeyBackground(canvas, mSpaceKey, R.color.pay_color_efeff4, R.color.pay_color_efeff4)
        drawKeyBackground(canvas, mDeleteKey, R.color.pay_color_ffffff, R.color.pay_color_efeff4)
    }

    private fun drawKeyBackground(
        canvas: Canvas?,
        key: Keyboard.Key?,
        press_color: Int,
        nor_color: Int
    ) {
        if (key == null) {
            return
        }
        val color = ContextCompat.getColor(FoundationContextHolder.context, press_color)
        // 按下状态的颜色
        val pressDrawable: Drawable = ColorDrawable(color)
        // Key y positions are shifted down by the view's top padding, while x is used as is;
        // drawIcon applies the same shift.
        pressDrawable.setBounds(
            key.x, key.y + paddingTop, key.x + key.width,
            key.y + key.height + paddingTop
        )
        // 正常状态的颜色
        val drawable: Drawable =
            ColorDrawable(ContextCompat.getColor(FoundationContextHolder.context, nor_color))
        drawable.setBounds(
            key.x, key.y + paddingTop, key.x + key.width,
            key.y + key.height + paddingTop
        )
        // 根据状态绘制不同状态的颜色
        if (canvas != null) {
            // With highlighting off, a pressed key keeps its normal color.
            if (key.pressed && highlightPressure) {
                pressDrawable.draw(canvas)
            } else {
                drawable.draw(canvas)
            }
        }
        drawIcon(canvas, key)
    }

    private fun drawIcon(canvas: Canvas?, key: Keyboard.Key) {
        // A key without an icon only gets the background fill.
        val icon = key.icon ?: return
        // Centers the icon, e.g. a key 120 px wide with a 48 px icon gives dx = 36.
        val dx = (key.width - icon.intrinsicWidth) / 2
        val dy = (key.height - icon.intrinsicHeight) / 2
        if (canvas != null) {
            // The canvas is moved to the icon's corner, the icon is drawn at the origin, and the
            // exact inverse move restores the canvas for later drawing.
            canvas.translate(key.x + dx.toFloat(), key.y + dy.toFloat() + paddingTop)
        }
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        if (canvas != null) {
            icon.draw(canvas)
        }
        if (canvas != null) {
            canvas.translate(
                -dx - key.x.toFloat(),
                -dy - key.y.toFloat() - paddingTop
            )
        }
    }

    private fun findSpecialView(){
        // Scans every key on each draw, comparing only the first entry of each key's codes; if
        // several keys share a code, the last one wins.
        for (key in keyboard.keys) {
            val code = key.codes[0]
            if (code == KEYCODE_CUSTOMER_SPACE) {
                mSpaceKey = key
            } else if (code == Keyboard.KEYCODE_DELETE) {
                mDeleteKey = key
            }
        }
    }

    fun highlightPressure(highlight: Boolean) {
        highlightPressure = highlight
        // Triggers onDraw so the new flag shows at once.
        invalidate()
    }
}
