/*
 * Shows a bank-card help tip in a half-screen sheet, using the tip view and model handed to
 * newInstance. The view becomes the sheet content, and initView titles the sheet from the model
 * and passes the model to the view.
 */
package ctrip.android.pay.business.bankcard.fragment

import android.view.View

import ctrip.android.pay.business.bankcard.view.PayBankTipBaseView
import ctrip.android.pay.business.bankcard.viewmodel.PayBankCardInfoTipModel
import ctrip.android.pay.business.fragment.PayBaseHalfScreenFragment
import ctrip.android.pay.business.fragment.view.IPayUIInit
import ctrip.android.pay.business.fragment.view.PayHalfScreenInit
import ctrip.android.pay.foundation.util.ViewUtil

class PayBankHelpHalfFragment : PayBaseHalfScreenFragment() {

    private var mBankCardInfoTipModel: PayBankCardInfoTipModel? = null
    private var mBankTipView: PayBankTipBaseView? = null
    private var isFrontCashier = false

    companion object {
        /**
         * Fields are set directly on the instance; the tip view must come from here because
         * initContentView dereferences it without a null check.
         */
        fun newInstance(bankCardTipModel: PayBankCardInfoTipModel?, bankTipView: PayBankTipBaseView, isFrontCashier: Boolean = false): PayBankHelpHalfFragment {
            val bankHelpHalfFragment = PayBankHelpHalfFragment()
            bankHelpHalfFragment.mBankCardInfoTipModel = bankCardTipModel
            bankHelpHalfFragment.mBankTipView = bankTipView
            bankHelpHalfFragment.isFrontCashier = isFrontCashier
            return bankHelpHalfFragment
        }
    }

    override fun initContentView(): View {
       return mBankTipView!!
    }

    override fun initView() {
        getMRootView()?.titleView?.setBackSvgShow(0)
        getMRootView()?.titleView?.setCloseSvgVisibility(View.GONE)
        getMRootView()?.titleView?.setLineVisibility(View.GONE)
        // A missing model or title shows an empty title.
        getMRootView()?.titleView?.setTitle(mBankCardInfoTipModel?.mTitle?: "")
        mBankTipView?.initializeInfo(mBankCardInfoTipModel)
    }

    override fun initParams() {
        setMIsHaveBottom(false)
    }

    override fun getPayUIInit(): IPayUIInit? {
        // Front-cashier sheets use PayHalfScreenInit; all others keep the parent's choice.
        return if (isFrontCashier) PayHalfScreenInit()
        else super.getPayUIInit()
    }

    override fun getContentHeight(): Int {
        return ViewUtil.dp2px(346f)
    }
}
