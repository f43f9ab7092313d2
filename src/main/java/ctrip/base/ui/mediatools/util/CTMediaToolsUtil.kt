/*
 * Shared helpers for media editing: prefixing local paths, looking up resources and colors with an
 * application-context fallback, faking bold text with a stroke, and converting font scale and text
 * size. The font-scale and text-size helpers both depend on the externally provided
 * dynamic-text-size flag. When it is off, the scale is 1.0 and sizes are converted as dp instead
 * of sp.
 */
package ctrip.base.ui.mediatools.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider
import ctrip.foundation.FoundationContextHolder
import kotlin.math.min

/**
 * 多媒体编辑公共工具
 */
object CTMediaToolsUtil {

    // 不以 file 开头的路径补全 file:// 前缀
    @JvmStatic
    fun getLocalImgUrl(url: String?): String? {
        return if (url?.startsWith("file") == false) {
            "file://${url}"
        } else {url}
    }

    /**
     * A null context falls back to FoundationContextHolder.context. The same rule applies to the
     * drawable lookup below.
     */
    @JvmStatic
    fun getColorByResId(context: Context?, colorResId: Int): Int {
        val ctx = if (context == null) FoundationContextHolder.context else context
        return ContextCompat.getColor(ctx, colorResId)
    }

    @JvmStatic
    fun getDrawableByResId(context: Context?, resId: Int): Drawable? {
        val ctx = if (context == null) FoundationContextHolder.context else context
        return ContextCompat.getDrawable(ctx, resId)
    }

    /**
     * A string that Color.parseColor cannot read yields Color.TRANSPARENT instead of an exception.
     */
    @JvmStatic
    fun getColorByColorStr(colorStr: String): Int {
        var ret = Color.TRANSPARENT
        try {
            ret = Color.parseColor(colorStr)
        } catch (e: Exception) {
            //NOP
        }
        return ret
    }

    /**
     * Bold is imitated by outlining the glyphs with a 0.9 px stroke on top of the fill. The style
     * and stroke width stay on the paint, so later text drawn with the same paint is also bold.
     */
    @JvmStatic
    fun setTextPaintBold(textPaint: TextPaint?) {
        setStroke(textPaint, 0.9f)
    }

    private fun setStroke(textPaint: TextPaint?, width: Float) {
        textPaint?.style = Paint.Style.FILL_AND_STROKE // 设置为填充加描边样式
        textPaint?.strokeWidth = width // 设置描边宽度
    }

    /**
     * 获取当前字体缩放的尺寸
     * @return Float
     */
    @JvmStatic
    private fun getCurrentFontScale(): Float {
        // When the flag is off, the system font scale is ignored entirely. The scale also drops to
        // 1.0 if reading the configuration throws.
        if (!CTMediaToolsExternalApiProvider.userDynamicTextSize()) {
            return 1.0f
        }
        return try {
            FoundationContextHolder.context.resources.configuration.fontScale
        } catch (e: Exception) {
            1.0f
        }
    }
    /**
     * 获取最大限制的字体缩放尺寸
     * @param limit Float
     * @return Float
     */
    @JvmStatic
    fun getFontScaleWithMaxLimit(limit: Float): Float {
        // Example: a system scale of 1.3 with a limit of 1.15 gives 1.15. A limit of 0 or less
        // means no cap, so the raw scale is returned.
        if (limit > 0.0f) {
            return min(this.getCurrentFontScale(), limit)
        }
        return this.getCurrentFontScale()
    }

    /**
     * With dynamic text size, sp conversion uses scaledDensity, which includes the user's font
     * scale. Otherwise the plain density ignores it.
     */
    @JvmStatic
    fun getTextSizePx(context: Context, size: Float): Float {
        if (CTMediaToolsExternalApiProvider.userDynamicTextSize()) {
            return sp2px(context, size)
        }
        return dp2px(context, size)
    }

    private fun sp2px(context: Context, spValue: Float): Float {
        val scale = context.resources.displayMetrics.scaledDensity
        // Example: 12 at a scaledDensity of 3.0 returns 36.5, because the added 0.5 stays in the
        // Float result. dp2px below works the same way.
        return spValue * scale + 0.5f
    }

    private fun dp2px(context: Context, dpValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }
}
