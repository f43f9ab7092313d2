/*
 * Shows the list of cards and pay ways for a scan payment and returns the user's choice to the
 * fragment that opened it. onCreate attaches this view to PaywayPresenter and seeds the presenter
 * with the PayWaysInfo from its arguments. onCreateView then builds the list from the presenter's
 * icon URL, click listener and card data. The presenter answers through handleResult, which passes
 * the choice to the caller's callback and pops the back stack, or through handleError, which shows
 * the message as a toast.
 */
package ctrip.android.pay.scan.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.qrcode.view.QRCodeCardListView
import ctrip.android.pay.scan.presenter.PaywayPresenter
import ctrip.android.pay.scan.viewmodel.MessageData
import ctrip.android.pay.scan.viewmodel.PayWaysInfo
import ctrip.android.pay.scan.viewmodel.PaywayWithCouponsInfo

/**
 * 支付方式列表
 */
class ScanPaywaysFragment : TypeFragmentManager.BaseTypeFragment<PayWaysInfo, PaywayWithCouponsInfo>(), IScanPayView<PaywayWithCouponsInfo, MessageData> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before the data is loaded, so the presenter already holds this
        // fragment when it starts working.
        mPaywayPresenter.attachView(this)
        val info = initData()
        if (info != null) {
            mPaywayPresenter.initPaywaysData(info)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The list is built in code rather than from a layout, and it relies on the presenter
        // having received its data in onCreate.
        val qrCodeCardListView: QRCodeCardListView = QRCodeCardListView(context!!, mPaywayPresenter.getBankIconURL(), mPaywayPresenter.getQRCardItemClickListener(), false)
        qrCodeCardListView.setCardsData(mPaywayPresenter.getCardData())
        return qrCodeCardListView
    }

    override fun handleResult(result: PaywayWithCouponsInfo) {
        mViewDataCallBacker?.onReturnData(result)
        // The caller's callback runs before the back stack is popped, so the opening screen is
        // updated before this list closes.
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun handleError(error: MessageData) {
        CommonUtil.showToast(error.errorMessage)
    }

    override fun getContextActivity(): FragmentActivity? {
        return activity
    }

    private val mPaywayPresenter = PaywayPresenter()// 数据和处理者
}
