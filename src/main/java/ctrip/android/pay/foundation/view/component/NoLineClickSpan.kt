/*
 * A ClickableSpan that passes each click to the given lambda and keeps the usual link colour, but
 * with no underline.
 */
package ctrip.android.pay.foundation.view.component

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable text part drawn without the link underline.
 */
class NoLineClickSpan(private val onClick: (View) -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This runs after super, which turns the underline on, so the line overrides it.
        ds.isUnderlineText = false
    }
}
