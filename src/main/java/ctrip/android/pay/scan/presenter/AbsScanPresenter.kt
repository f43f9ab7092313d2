/*
 * Base for scan-pay presenters, which hold one view set through attachView and report results and
 * errors back to it.
 */
package ctrip.android.pay.scan.presenter

import ctrip.android.pay.presenter.IPresenter
import ctrip.android.pay.scan.view.IScanPayView

abstract class AbsScanPresenter<PresentData, ResultData, ErrorData> : IPresenter {

    protected var mView: IScanPayView<ResultData, ErrorData>? = null

    fun attachView(view: IScanPayView<ResultData, ErrorData>) {
        this.mView = view
    }


    /**
     * The shown subclasses return false when no view activity is available.
     */
    abstract fun startPresent(data: PresentData): Boolean

    fun getIView(): IScanPayView<ResultData, ErrorData>? {
        return mView
    }

}
