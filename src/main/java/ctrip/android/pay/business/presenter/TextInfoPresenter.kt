/*
 * Presenter that sets padding, text appearance and text on the TextView of an IDescriptionView,
 * doing nothing when either is null.
 */
package ctrip.android.pay.business.presenter

import android.graphics.Rect
import androidx.core.widget.TextViewCompat
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.iview.IDescriptionView

class TextInfoPresenter : CommonPresenter<IDescriptionView>() {

    fun setViewMargin(r: Rect) {
        // The Rect fields are applied as padding inside the TextView, not as layout margins.
        view?.getTextView()?.setPadding(r.left, r.top, r.right, r.bottom)
    }

    fun setTextStyle(resId: Int) {
        view?.getTextView()?.let {
            TextViewCompat.setTextAppearance(it, resId)
        }
    }

    fun setText(text: CharSequence?) {
        view?.getTextView()?.text = text
    }
}
