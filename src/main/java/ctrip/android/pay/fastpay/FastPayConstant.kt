package ctrip.android.pay.fastpay

import ctrip.android.pay.foundation.util.ViewUtil

/**
 * Constants of the quick-pay cashier.
 */
object FastPayConstant {
    /**
     * Content height (px) of the quick-pay half-screen fragments; PayUIUtils caps it to the window.
     */
    @JvmField
    val FRAGMENT_HEIGHT: Int = ViewUtil.dp2px(450f)
}
