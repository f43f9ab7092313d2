package ctrip.android.pay.front.fragment

import android.view.View
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel.DegradeVerifyItemsModel
import ctrip.android.pay.verifycomponent.widget.VerifyRootView

/**
 * The front cashier's "verify another way" half screen: lists the degrade verify items of the
 * password step (the degradeVerifyData JSON of the verify answer) and hands the chosen one back
 * to [onSelect] after closing.
 */
class PayFrontOtherVerifyTypeFragment : PayBaseHalfScreenFragment() {
    private var degradeVerifyData: String? = null
    private var onSelect: ((DegradeVerifyItemsModel) -> Unit)? = null
    private var verifyRootView: VerifyRootView? = null

    companion object {
        fun newInstance(degradeVerifyData: String?, onSelect: (DegradeVerifyItemsModel) -> Unit): PayFrontOtherVerifyTypeFragment {
            return PayFrontOtherVerifyTypeFragment().apply {
                this.degradeVerifyData = degradeVerifyData
                this.onSelect = onSelect
            }
        }
    }

    override fun initParams() {
        mIsHaveBottom = false
    }

    override fun initContentView(): View {
        return VerifyRootView(requireContext()).also { view ->
            verifyRootView = view
            view.setVerifyItemClick { item ->
                goBack()
                onSelect?.invoke(item)
            }
        }
    }

    override fun initView() {
        mRootView?.titleView?.setLineVisibility(View.GONE)
        val data = degradeVerifyData
        if (data.isNullOrEmpty()) {
            dismissSelf()
        } else {
            verifyRootView?.setNewData(data)
        }
    }
}
