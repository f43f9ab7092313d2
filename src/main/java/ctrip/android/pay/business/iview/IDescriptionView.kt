package ctrip.android.pay.business.iview

import android.widget.TextView

/**
 * title 和text 子view 是单纯的text
 */
interface IDescriptionView {
    /**
     * May return null. TextInfoPresenter then skips the update without any error.
     */
    fun getTextView(): TextView?
}
