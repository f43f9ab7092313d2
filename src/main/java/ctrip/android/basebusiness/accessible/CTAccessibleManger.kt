/*
 * Process-wide holder of accessibility state: the page font factor derived from the system
 * fontScale, the screen-reader flag, and the hybrid URL blacklists. Its init block runs on first
 * use. When the base info provider enables EAA, it requests the blacklist config, computes the
 * initial font factor and subscribes to touch-exploration changes, and with dynamic font on it
 * also follows configuration changes. calcAccessibleFontScale updates fontScaleFactor and notifies
 * every registered CTAccessibleChangeListener, and the same listeners receive voice-over changes.
 * Pages read the factor through getAccessibleContext, and web views through getTextZoomWithUrl.
 */
package ctrip.android.basebusiness.accessible

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.view.accessibility.AccessibilityManager
import ctrip.android.service.mobileconfig.CtripMobileConfigManager
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.FoundationLibConfig
import ctrip.foundation.util.LogUtil
import java.util.concurrent.CopyOnWriteArrayList

object CTAccessibleManger {
    const val TAG = "CTAccessibleManger"
    const val DEFAULT_MAX_FONT_SCALE = 1.75f

    private val fontChangeObservers: CopyOnWriteArrayList<CTAccessibleChangeListener> = CopyOnWriteArrayList()
    /**
     * Lookup is by exact Float equality, so a scale such as 1.85 is not found and stays unmapped.
     */
    private val fontScaleMap: Map<Float,Float> = mapOf(
        1.6f to 1.45f,
        1.7f to 1.6f,
        1.8f to 1.65f,
        1.9f to 1.7f,
        2.0f to 1.75f,
    )

    val fontScaleFactor = CTEAADynamicTypeFont() // 字体系数
    val voiceOver = CTEAAVoiceOver() // 听读模式
    internal val hybridBlackList: CopyOnWriteArrayList<String> = CopyOnWriteArrayList() // hybrid黑名单
    internal val hybridRegexBlackList: CopyOnWriteArrayList<Regex> = CopyOnWriteArrayList() // hybrid正则黑名单

    init {
        if (FoundationLibConfig.getBaseInfoProvider() != null
            && FoundationLibConfig.getBaseInfoProvider().enableEAACompile()
        ) {
            // BlackListConfigCallback fills both blacklists once the config is ready; until then
            // both lists are empty and no URL is blacklisted.
            CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("EAA_Url_Config", BlackListConfigCallback, true)
            if (FoundationLibConfig.getBaseInfoProvider().enableDynamicFont()) {
                fontScaleFactor.enable = true
                val systemFontScale = FoundationContextHolder.getApplication()?.resources?.configuration?.fontScale ?: 1.0f
                calcAccessibleFontScale(systemFontScale)
            }
            voiceOver.isVoiceOverRunning = FoundationLibConfig.getBaseInfoProvider().voiceOverEnabled
            val accessibilityManager =
                FoundationContextHolder.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            accessibilityManager.addTouchExplorationStateChangeListener(VoiceOverStateListener)
        }
        // enable was set in the branch above when dynamic font is on, so configuration changes are
        // followed only in that case.
        if (fontScaleFactor.enable) {
            // 监听系统配置变化，同步字体因子
            FoundationContextHolder.getApplication()?.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    updateFontFactor(newConfig.fontScale)
                }

                override fun onLowMemory() {}
            })
        }
    }

    /**
     * 是否支持动态字体（用户设定的）。
     * EAA对字体做适配，设定最大字体显示倍数
     */
    fun isDynamicTypeFontSupported(): Boolean = fontScaleFactor.enable

    /**
     * 是否开启VoiceOver。
     */
    fun isVoiceOverRunning(): Boolean = voiceOver.isVoiceOverRunning


    /**
     * 注册字体因子变化监听
     */
    fun registerFontScaleChangeListener(listener: CTAccessibleChangeListener){
        // CopyOnWriteArrayList lets listeners register or unregister while a notification loop is
        // iterating; a listener added twice is notified twice.
        fontChangeObservers.add(listener)
    }

    fun unregisterFontScaleChangeListener(listener: CTAccessibleChangeListener){
        fontChangeObservers.remove(listener)
    }

    private fun notifyFontScaleChange() {
        for (observer in this.fontChangeObservers) {
            observer.onFontFactorChange(fontScaleFactor)
            LogUtil.d(TAG, "notifyFontScaleChange: $observer")
        }
    }

    /**
     * voiceOver变化
     */
    internal fun notifyVoiceOverChange(enable: Boolean) {
        for (observer in this.fontChangeObservers) {
            observer.onVoiceOverChange(enable)
            LogUtil.d(TAG, "notifyVoiceOverChange: $observer")
        }
    }

    /**
     * 字体因子发生变化
     */
    fun updateFontFactor(newFactor: Float) {
        if (isDynamicTypeFontSupported()) {
            calcAccessibleFontScale(newFactor)
        }
    }

    /**
     * 获取Accessible模式下的Context
     */
    fun getAccessibleContext(base: Context?, accessiblePage: IAccessiblePage): Context? {
        if (base == null) {
            return null
        }
        // A page that does not enable EAA font scale gets 1.0, which keeps text at normal size;
        // with a factor of 1.65 and a custom value of 1.3, fontScale becomes 1.3.
        val customFactor = accessiblePage.takeIf { it.enableEAAFontScale() }?.getCustomMaxFontScaleFactor() ?: 1.0f
        val config = Configuration(base.resources?.configuration)
        // 转化为Accessible模式下的Context
        config.fontScale = fontScaleFactor.fontScaleFactor.coerceAtMost(customFactor)
        val accessibleContext = base.createConfigurationContext(config)
        return AccessibleContextWrapper(accessibleContext)
    }

    /**
     * Returns a WebView text zoom percentage. 100 means no enlargement and is returned for an
     * empty URL, for a URL containing a blacklist substring, and for a URL fully matching a
     * blacklist regex.
     */
    fun getTextZoomWithUrl(context: Context?, url: String?): Int {
        if (url.isNullOrEmpty()) {
            return 100
        }
        for (item in hybridBlackList) {
            if (url.contains(item)) {
                LogUtil.d(TAG, "getTextZoomWithUrl: url is in hybridBlackList: $item")
                return 100
            }
        }
        if(url.containsAnyRegex(hybridRegexBlackList)) {
            return 100
        }

        return getAccessibleTextZoom(context, url)
    }

    // region webView支持EAA
    private fun getAccessibleTextZoom(context: Context?, url: String): Int {
        var textZoom = 100
        try {
            val uri = Uri.parse(url)
            val disableFontScaling = uri.getQueryParameter("disableFontScaling")
            val maxFontSizeMultiplier = uri.getQueryParameter("maxFontSizeMultiplier")
            if ("1" == disableFontScaling) {
                return textZoom
            }

            // A maxFontSizeMultiplier above 1.0 overrides the scale; otherwise the context's
            // fontScale is used, or the page factor when there is no context. A multiplier of 1.5
            // gives 150, and a fontScale of 1.3 gives 130. A non-numeric multiplier throws, the
            // exception is swallowed, and the result is 100.
            val fontSystemFactor = when{
                (maxFontSizeMultiplier?.toFloat()?:0.0f) > 1.0f -> maxFontSizeMultiplier?.toFloat()?:0.0f
                else -> context?.resources?.configuration?.fontScale?:fontScaleFactor.fontScaleFactor
            }
            val curMaxFactor =fontSystemFactor
            textZoom = (curMaxFactor*100).toInt()
        } catch (e: Exception) {
        }
        return textZoom
    }

    /**
     * 获取页面字体因子：系统系数在Map里面可以查询到，则使用映射后的页面系数，否则使用系统系数，上限为DEFAULT_MAX_FONT_SCALE
     * 1.6f -> 1.45f;1.7f -> 1.6f;1.8f -> 1.65f;1.9f -> 1.7f;2.0f -> 1.75f
     */
    private fun calcAccessibleFontScale(systemFontScale: Float): Float {
        // For example, 1.8 maps to 1.65, 1.3 is unmapped and kept, and 2.2 is unmapped and clamped
        // to 1.75.
        val curMaxFactor = fontScaleMap[systemFontScale]?: systemFontScale
        val curMaxFactor_ = curMaxFactor.coerceAtMost(DEFAULT_MAX_FONT_SCALE)
        // The previous factor is saved before it is overwritten, so listeners can compare old and
        // new values on the shared instance.
        fontScaleFactor.fontOldScaleFactor = fontScaleFactor.fontScaleFactor
        fontScaleFactor.fontScaleFactor = curMaxFactor_
        fontScaleFactor.systemFontScaleFactor = systemFontScale
        notifyFontScaleChange()
        return curMaxFactor_
    }
}

/**
 * Regex.matches requires the whole URL to match, unlike the substring check used for the plain
 * list.
 */
internal fun String.containsAnyRegex(regexList: List<Regex>): Boolean {
    for (regex in regexList) {
        if (regex.matches(this)) {
            LogUtil.d(CTAccessibleManger.TAG, "getTextZoomWithUrl: url is in hybridRegexBlackList: $regex")
            return true
        }
    }

    return false
}
