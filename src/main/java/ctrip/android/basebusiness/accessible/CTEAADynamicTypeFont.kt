/*
 * Mutable snapshot of font scaling state; only code inside the module can write it, through
 * internal setters, and listeners receive this same shared instance. fontScaleFactor is the capped
 * page factor, fontOldScaleFactor is the previous one, and systemFontScaleFactor is the raw system
 * scale.
 */
package ctrip.android.basebusiness.accessible

import ctrip.foundation.FoundationContextHolder

class CTEAADynamicTypeFont {

    var enable: Boolean = false
        internal set // 字体因子是否生效
    var systemFontScaleFactor: Float = FoundationContextHolder.getApplication()?.resources?.configuration?.fontScale
        ?: 1.0f // 系统字体系数
        internal set

    var fontScaleFactor: Float = 1.0f // 页面字体系数(页面系数和系统系数的较小值)
        internal set
    var fontOldScaleFactor: Float = 1.0f // 页面原始字体系数
        internal set
    val fontScaleMaxSize: Float = 50f // 系统字体最大系数

    override fun toString(): String {
        return "CTEAADynamicTypeFont(enable=$enable, systemFontScaleFactor=$systemFontScaleFactor, fontScaleFactor=$fontScaleFactor, fontOldScaleFactor=$fontOldScaleFactor, fontScaleMaxSize=$fontScaleMaxSize)"
    }
}
