/*
 * Shared helpers for the middle-pay flow: running code on the main thread, checking whether an
 * activity can still be used, and deciding from a payToken's last two characters whether the
 * componentized channel applies.
 */
package ctrip.android.pay.business.core.middlepay

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.foundation.util.threadUtils.ThreadUtils

/**
 * The block runs inline when already on the main thread, so it may run before this returns.
 * Otherwise it is posted and runs later.
 */
fun runOnUiThread(block: () -> Unit) {
    if (ThreadUtils.isMainThread()) {
        block()
    } else {
        ThreadUtils.runOnUiThread(block)
    }
}

/**
 * activity是否为空、正在结束或已销毁
 */
fun isActivityFinish(activity: FragmentActivity?): Boolean {
    if (activity == null || activity.isFinishing || activity.isDestroyed) return true
    return false
}

fun isOpenComponent(payToken: String?): Boolean {
    // 如果 payToken 为空，则返回 false
    if (TextUtils.isEmpty(payToken)) {
        return false
    }

    // payToken 长度不足 2，直接返回 false
    if (payToken!!.length < 2) {
        return false
    }

    // 规则：倒数第二个必须是 "1"，且最后一个必须是字母
    val penultimate = payToken[payToken.length - 2] // 倒数第二个字符
    // Example: "ab1C" gives true, while "ab2C" and "ab19" give false.
    val last = payToken[payToken.length - 1]        // 最后一个字符

    // 如果倒数第二个是 "1" 且最后一个是字母，则返回 true
    return penultimate == '1' && last.isLetter()
}
