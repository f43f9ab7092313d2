/*
 * Helpers that control what screen readers speak and how they treat views: content descriptions, a
 * Button role, a custom action, focus requests and spoken announcements. A null view is skipped
 * everywhere. setViewAccessibilityButton and setViewAccessibilityAction each install a new
 * accessibility delegate, so calling both on the same view keeps only the effect of the later
 * call.
 */
package ctrip.base.ui.imageeditor.util

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import ctrip.foundation.util.threadUtils.ThreadUtils

object CTImageEditorAccessibilityUtil {
    // mark - 设置无障碍信息

    /**
     * 设置无障碍模式下朗读的内容
     */
    @JvmStatic
    fun setViewContentDescription(view: View?, text: String?) {
        view?.contentDescription = text
    }

    /**
     * 设置无障碍模式下朗读的内容（异步）
     */
    @JvmStatic
    fun setViewContentDescriptionAsync(view: View?, text: String?) {
        // 先清空，200ms 后再设置新内容
        setViewContentDescription(view, "")
        // The description stays empty for the 200ms before this runs. If two calls land inside
        // that window, both updates are scheduled and the later call's text is applied last.
        ThreadUtils.runOnUiThread({
            setViewContentDescription(view, text)
        }, 200)
    }

    /**
     * 设置无障碍模式下按钮信息
     */
    @JvmStatic
    fun setViewAccessibilityButton(view: View?) {
        view?.let {
            ViewCompat.setAccessibilityDelegate(
                it,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Reporting the node's class as Button lets accessibility services
                        // announce the view as a button. The view's own behavior is unchanged.
                        info.className = Button::class.java.name
                    }
                })
        }
    }

    /**
     * 设置无障碍模式下点击的内容
     */
    @JvmStatic
    fun setViewAccessibilityAction(
        view: View?,
        action: AccessibilityNodeInfoCompat.AccessibilityActionCompat
    ) {
        view?.let {
            ViewCompat.setAccessibilityDelegate(
                it,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // The action is added every time the node info is built, on top of
                        // whatever the default delegate already supplies.
                        info.addAction(action)
                    }
                })
        }
    }

    /**
     * 将 accessibilityButton 设置到 View
     */
    @JvmStatic
    fun setViewsAccessibilityButton(vararg views: View?) {
        views.forEach({
            setViewAccessibilityButton(it)
        })
    }

    /**
     * 请求无障碍模式下的聚焦
     */
    @JvmStatic
    fun requestViewAccessibilityFocus(view: View?) {
        view?.let {
            // A height of zero usually means the view has not been laid out yet. In that case the
            // event is deferred with post to the view's message queue, so it runs later rather
            // than immediately.
            if (it.height > 0) {
                it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            } else {
                it.post {
                    it.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
    }

    /**
     * 无障协助描述
     */
    @JvmStatic
    fun announceForAccessibility(view: View?, text: String?) {
        view?.announceForAccessibility(text)
    }

}
