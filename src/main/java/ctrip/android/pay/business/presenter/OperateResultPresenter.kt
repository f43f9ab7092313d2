/*
 * Presenter that writes an icon, texts and an OK button onto the content and bottom views of an
 * IPayResultView.
 */
package ctrip.android.pay.business.presenter

import android.view.View
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.iview.IPayResultView

class OperateResultPresenter : CommonPresenter<IPayResultView>() {

    /**
     * CommonView
     */
    fun setResultIcon(resId: Int) {
        // Every setter here does nothing when the view or its sub-view is null.
        view?.getContentView()?.setResultIcon(resId)
    }

    fun setResultText(text: CharSequence) {
        view?.getContentView()?.setResultText(text)
    }

    fun setSubResultText(text: CharSequence?) {
        view?.getContentView()?.setSubResultText(text)
    }

    fun setOkButton(text: String, listener: View.OnClickListener) {
        // The label and the click listener go to the same bottom view.
        view?.getBottomView()?.setTextView(text)
        view?.getBottomView()?.setBottomClickListener(listener)
    }
}
