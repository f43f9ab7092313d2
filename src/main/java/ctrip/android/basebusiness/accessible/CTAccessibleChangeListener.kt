/*
 * Callbacks for font factor and voice-over changes; both default to no-ops, so implementers
 * override only what they need.
 */
package ctrip.android.basebusiness.accessible

interface CTAccessibleChangeListener {

    /**
     * 系统字体变化通知
     */
    fun onFontFactorChange(newFontFactor: CTEAADynamicTypeFont) {}


    /**
     * 系统VoiceOver状态通知
     */
    fun onVoiceOverChange(enable: Boolean) {}
}
