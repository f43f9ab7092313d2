/*
 * Accessibility helpers for the video player: content descriptions, a button role through a
 * node-info delegate, announcements, an explicit traversal order between views, and a font scale
 * gated by the externally provided dynamic-text-size flag. Each method that takes a nullable view
 * skips a null one.
 */
package ctrip.base.ui.videoplayer.util

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider

/**
 * Video Player 无障碍工具类
 * 用于统一处理无障碍相关设置
 */
object CTVideoPlayerAccessibilityUtil {

    /**
     * 设置view的ContentDescription
     */
    @JvmStatic
    fun setViewContentDescription(view: View?, text: String?) {
        view?.contentDescription = text
    }

    /**
     * 设置View的ContentDescription，设置期间暂时将View标记为对无障碍不重要
     */
    @JvmStatic
    fun setViewContentDescriptionAsync(view: View?, text: String?) {
        // The view is marked not important while the text is set, then set to
        // IMPORTANT_FOR_ACCESSIBILITY_YES. Afterwards the view is always YES, whatever its
        // importance was before the call.
        view?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        view?.contentDescription = text
        view?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }

    @JvmStatic
    fun setViewAccessibilityButton(view: View?) {
        if (view == null) {
            return
        }
        // This replaces any existing delegate. Only the reported class name changes, so services
        // announce the view as a button.
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        })
    }

    @JvmStatic
    fun announceForAccessibility(view: View?, text: String?) {
        view?.announceForAccessibility(text)
    }


    /**
     * 设置View的无障碍焦点顺序：
     * 每个view通过setAccessibilityTraversalAfter排在前一个view之后，
     * 通过setAccessibilityTraversalBefore排在后一个view之前
     * @param views Array<out View>
     */
    @JvmStatic
    fun setViewFocusOrder(vararg views: View) {
        if (views.isEmpty()) {
            return
        }
        // Each view is linked to its neighbours by id. For views A, B and C: B comes after A and
        // before C, A only comes before B, and C only comes after B. A neighbour id of 0 is
        // skipped, so views need ids for the links to apply. Walking from last to first does not
        // change the result, because each step sets only the current view's links.
        for (i in views.size - 1 downTo 0) {
            val curView= views[i]
            var preViewId: Int = 0
            if (i-1 >= 0 && i-1 < views.size) {
                preViewId = views[i-1].id
            }
            var nextViewId: Int = 0
            if ((i+1) < views.size) {
                nextViewId = views[i+1].id
            }
            if (curView != null) {
                if (preViewId != 0) {
                    curView.setAccessibilityTraversalAfter(preViewId)
                }
                if (nextViewId != 0) {
                    curView.setAccessibilityTraversalBefore(nextViewId)
                }
            }
        }

    }

    /**
     * 获取当前字体缩放的尺寸
     * @return Float
     */
    @JvmStatic
    fun getCurrentFontScale(context: Context): Float {
        // The result is 1.0 when the flag is off or when reading the configuration throws.
        try {
            if (VideoPlayerExternalApiProvider.userDynamicTextSize()) {
                return context.resources.configuration.fontScale
            }
        } catch (e: Exception) {
            //NOP
        }
        return 1.0f
    }
}
