/*
 * Kotlin extension helpers for TextView styling and for dp and resource conversions, plus
 * plain-argument wrappers at the end that delegate to them under distinct JVM names. The dp
 * conversions read density from the given Context's display metrics. The resource lookups go
 * through the view's own Resources.
 */
package ctrip.base.ui.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

object CustomLayoutUtils {

    /**
     * 设置单行显示，超出部分按textEllipsize省略
     */
    @JvmStatic
    fun TextView.singleLine(textEllipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END) {
        setLines(1)
        ellipsize = textEllipsize
    }

    /**
     * 设置字体大小，密度
     */
    @JvmStatic
    fun TextView.setTextDpSize(dp: Int) {
        // DIP units scale with screen density but, unlike SP, ignore the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat())
    }

    /**
     * 设置字体大小，dimen
     */
    fun TextView.setTextSizeRes(dimen: Int) {
        // getDimension already returns pixels scaled for the device, so the PX unit avoids scaling
        // twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(dimen))
    }

    /**
     * 设置文字颜色
     */
    @JvmStatic
    fun TextView.setTextColor(color: String) {
        // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException for
        // strings it cannot parse.
        setTextColor(Color.parseColor(color))
    }

    /**
     * 设置文字颜色
     */
    @JvmStatic
    fun TextView.setTextColorRes(color: Int) {
        this.setTextColor(this.getColor(color))
    }

    /**
     * 设置textView是否加粗
     *
     * @param isBold 是否加粗
     * @param isSystemBold 是否使用系统的加粗
     * android:textStyle="bold"
     */
    @JvmStatic
    fun TextView.setBold(isBold: Boolean = true, isSystemBold: Boolean = false) {
        if (isBold) {
            if (isSystemBold) {
                // This replaces any custom typeface with the default family in bold.
                this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                // This fakes bold by also stroking glyph outlines 1px wide, keeping the current
                // typeface.
                val paint = this.paint
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = 1f
            }
        } else {
            // Unbolding reverses only the mechanism that isSystemBold selects, so pass the same
            // flag that was used to set bold.
            if (isSystemBold) {
                this.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                val paint = this.paint
                paint.style = Paint.Style.FILL
                paint.strokeWidth = 0f
            }
        }
    }

    @JvmStatic
    fun Int.dp(context: Context): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (this * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun Int.dpF(context: Context): Float {
        // This returns the unrounded pixel value, e.g. 10 at density 2.75 gives 27.5.
        return this * context.resources.displayMetrics.density
    }

    @JvmStatic
    fun Float.dp(context: Context): Int {
        return (this * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun Float.dpF(context: Context): Float {
        return this * context.resources.displayMetrics.density
    }

    fun View.getColor(color: Int): Int {
        return this.resources.getColor(color)
    }

    fun View.getDimension(resId: Int): Float {
        return this.resources.getDimension(resId)
    }

    fun View.getDimensionInt(resId: Int): Int {
        // The pixel size is rounded to the nearest int: 12.4 gives 12 and 12.6 gives 13.
        return (this.resources.getDimension(resId) + 0.5f).toInt()
    }

    fun View.getString(resId: Int): String {
        return this.resources.getString(resId)
    }

    /*
     * The same helpers in the form the city selector widgets call them, the receiver first.
     */
    @JvmName("dpOf") fun dp(value: Int, context: Context) = value.dp(context)
    @JvmName("dpFOf") fun dpF(value: Int, context: Context) = value.dpF(context)
    @JvmName("dpFOfFloat") fun dpF(value: Float, context: Context) = value.dpF(context)
    @JvmName("getDimensionIntOf") fun getDimensionInt(view: View, resId: Int) = view.getDimensionInt(resId)
    @JvmName("getColorOf") fun getColor(view: View, color: Int) = view.getColor(color)
    /**
     * The wrapper always ellipsizes at the end.
     */
    @JvmName("singleLineOf") fun singleLine(textView: TextView) = textView.singleLine()
    /**
     * The wrapper always uses the stroke-based bold, never the system typeface.
     */
    @JvmName("setBoldOf") fun setBold(textView: TextView, isBold: Boolean = true) = textView.setBold(isBold)
    @JvmName("setTextColorOf") fun setTextColor(textView: TextView, color: String) = textView.setTextColor(color)
    @JvmName("setTextColorResOf") fun setTextColorRes(textView: TextView, color: Int) = textView.setTextColorRes(color)
    @JvmName("setTextSizeResOf") fun setTextSizeRes(textView: TextView, dimen: Int) = textView.setTextSizeRes(dimen)
}
