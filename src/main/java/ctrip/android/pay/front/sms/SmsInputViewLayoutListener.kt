/*
 * Builds SmsInputView's digit boxes once, on the container's first global layout, then removes
 * itself so later layouts leave them alone.
 */
package ctrip.android.pay.front.sms

import android.view.View
import android.view.ViewTreeObserver

internal class SmsInputViewLayoutListener(
    private val view: View,
    private val owner: SmsInputView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = view.width
        val height = view.height
        owner.initSmsViews()
    }
}
