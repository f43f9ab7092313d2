/*
 * Applies accessibility settings to views directly, without checking any on/off switch: content
 * descriptions, a role that services report through a node-info delegate, focus requests and
 * announcements. Each method that takes a nullable view does nothing when it is null. The vararg
 * method accepts only non-null views.
 */
package ctrip.base.ui.mediatools.util

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * Media Tools 无障碍工具类
 * 用于统一处理无障碍相关设置
 * 此类中的方法不做开关判断，直接执行
 */
object CTMediaToolsAccessibilityUtil {

    /**
     * 设置view的ContentDescription
     */
    @JvmStatic
    fun setViewContentDescription(view: View?, text: String?) {
        view?.contentDescription = text
    }

    /**
     * 异步设置view的ContentDescription
     */
    @JvmStatic
    fun setViewContentDescriptionAsync(view: View?, text: String?) {
        // The description is emptied at once, and the real text is applied on the UI thread 200 ms
        // later. Until then the view has an empty description.
        setViewContentDescription(view, "")
        ThreadUtils.runOnUiThread({
            setViewContentDescription(view, text)
        }, 200)
    }

    /**
     * view 设置为 Button
     */
    @JvmStatic
    fun setViewAccessibilityButton(view: View?) {
        if (view == null) {
            return
        }
        // This replaces any delegate already on the view. Only the class name in the node info
        // changes, so services describe the view as a button whatever its real type.
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        })
    }

    /**
     * Applies the button role to each view in turn. With no arguments it does nothing.
     */
    @JvmStatic
    fun setViewsAccessibilityButton(vararg views: View) {
        for (v in views) {
            setViewAccessibilityButton(v)
        }
    }

    /**
     * Works like the button variant but reports ImageView as the class, and it also replaces any
     * existing delegate.
     */
    @JvmStatic
    fun setViewAccessibilityImageView(view: View?) {
        if (view == null) {
            return
        }
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = ImageView::class.java.name
            }
        })
    }

    /**
     * 请求view获取无障碍焦点
     */
    @JvmStatic
    fun requestViewAccessibilityFocus(view: View?) {
        if (view == null) {
            return
        }
        // A height of zero is treated as not yet laid out. In that case the focus event is posted
        // to the view's message queue, so it is sent after pending work such as layout.
        if (view.height > 0) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        } else {
            view.post { view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        }
    }

    /**
     * Forwards the text to the platform announcement. A null view is skipped.
     */
    @JvmStatic
    fun announceForAccessibility(view: View?, text: String?) {
        view?.announceForAccessibility(text)
    }

}
