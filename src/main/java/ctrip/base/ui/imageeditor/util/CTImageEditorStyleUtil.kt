/*
 * Applies text styles and font sizes for the image editor, deciding on each call whether sizes
 * follow the system font scale. The provider's userDynamicTextSize switch gates all scaling. When
 * it is off, sizes are set in dp and the scale is treated as 1. When it is on, the system
 * fontScale is used, optionally capped by a multiplier.
 */
package ctrip.base.ui.imageeditor.util

import android.util.TypedValue
import android.widget.TextView
import ctrip.base.ui.imageeditor.externalapi.ImageEditorExternalApiProvider
import ctrip.foundation.FoundationContextHolder
import kotlin.math.min

object CTImageEditorStyleUtil {

    /**
     * 设置 TextView 的 text style
     */
    @JvmStatic
    fun setTextAppearance(textView: TextView?, textStyle: String?) {
        ImageEditorExternalApiProvider.setTextAppearance(textView, textStyle)
    }

    /**
     * 设置 TextView 的字号
     * @param textSizeNumber 默认字号
     * @param textSizeMaxMult 字体放大极限，上限为默认字号乘以该值
     */
    @JvmStatic
    fun setTextViewSizeNumber(
        textView: TextView?,
        textSizeNumber: Float,
        textSizeMaxMult: Float
    ) {
        // 如果字号有效
        if (textSizeNumber > 0) {
            // 如果开启动态字体
            if (ImageEditorExternalApiProvider.userDynamicTextSize()) {
                // 如果开启字体放大极限
                if (textSizeMaxMult > 0) {
                    // 动态字体且字体有放大极限，则按照放大极限计算
                    textView?.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        textSizeNumber * getFontScaleWithMaxLimit(textSizeMaxMult)
                    )
                } else {
                    // 动态字体且无放大极限，则跟随系统字体缩放（单位 SP）
                    textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeNumber)
                }
            } else {
                // 非动态字体，则按照默认字体大小计算（单位 DP）
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeNumber)
            }
        }
    }

    /**
     * 获取当前的字体缩放因子
     */
    @JvmStatic
    private fun getCurrentFontScale(): Float {
        var fontScale = 1.0f
        // 查询 app 维度字体缩放配置
        if (!ImageEditorExternalApiProvider.userDynamicTextSize()) {
            fontScale = 1.0f
        } else {
            // 读取系统字体缩放因子
            try {
                // The scale is read from the app-wide context's configuration. Any exception falls
                // back to 1, which means no scaling.
                val configuration =
                    FoundationContextHolder.context.resources.configuration
                fontScale = configuration.fontScale
            } catch (ignored: Exception) {
                fontScale = 1.0f
            }
        }
        return fontScale
    }

    /**
     * 在最大缩放极限 limitScale 的情况下获取当前的字体缩放因子
     */
    @JvmStatic
    fun getFontScaleWithMaxLimit(limitScale: Float): Float {
        // The cap only lowers the scale. For example, a system scale of 1.5 with a limit of 1.3
        // gives 1.3, while a scale of 0.9 stays 0.9, and a limit of 0 or below disables the cap.
        // setTextViewSizeNumber multiplies the base size by this result and sets it in dp, so a
        // base of 14 at scale 1.5 with a cap of 1.3 becomes 18.2dp.
        return if (limitScale > 0) min(
            getCurrentFontScale(),
            limitScale
        ) else getCurrentFontScale()
    }
}
