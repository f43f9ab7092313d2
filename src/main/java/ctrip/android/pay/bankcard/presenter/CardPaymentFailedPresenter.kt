/*
 * Lets the user switch payment method after a card payment fails: it clears every half-screen
 * fragment and opens a custom dialog whose content comes from a lazily built
 * PayBalanceNotEnoughPresenter. That presenter calls back into the same dialog method with new
 * spacing and back-key flags, so the dialog can be reopened from inside its own content.
 */
package ctrip.android.pay.bankcard.presenter

import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.pay.presenter.PayBalanceNotEnoughPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.listener.PayDialogCallback
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder

/**
 * The activity passed here becomes `attached`; cacheBean may be null, and then no choice view is
 * built.
 */
class CardPaymentFailedPresenter(
        fragmentActivity: FragmentActivity?,
        private val cacheBean: PaymentCacheBean?,
        private val selfPayTypeViewHolder: SelfPayTypeViewHolder? = null
) : PayCommonPresenter<FragmentActivity?>(fragmentActivity) {
    /**
     * Created on the first getChoiceView call and kept, so the callback below is registered once
     * and each later dialog reuses the same presenter.
     */
    private var helpPayPresenter: PayBalanceNotEnoughPresenter? = null

    /**
     * 更换支付方式
     */
    fun chagePayType() {
        // Half-screen fragments are removed before the dialog opens so it is not stacked over
        // them.
        removeHalfScreenAllFragment(attached?.supportFragmentManager)
        showBalanceNotenoughView(false, false)
    }

    private fun showBalanceNotenoughView(isSpaceable: Boolean, isBackable: Boolean) {
        // The host activity is picked by AlertUtils from a flag that is true only when the
        // selected card is a wallet-bound card with backToWallet also true, together with the
        // global current activity and the attached one.
        PayUiUtil.showCustomDialog(null, AlertUtils.getCurrentFragmentActivity(cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true &&
                cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.backToWallet == true, CtripPayInit.getCurrentFragmentActivity(), attached), getChoiceView(), TAG_CUSTOM_VIEW_BALANCE_NOTENOUGH, isSpaceable, isBackable)
    }

    /**
     * 获取List样式页面
     */
    private fun getChoiceView(): View? {
        // A null cache bean or a detached presenter gives a null view for the dialog.
        if (cacheBean == null) return null
        if (!isAttached) return null
        if (helpPayPresenter == null) {
            helpPayPresenter = attached?.let { PayBalanceNotEnoughPresenter.newInstance(it, cacheBean, attached, selfPayTypeViewHolder) }
            helpPayPresenter?.setBalanceNotEnoughCallback(object : PayDialogCallback {
                override fun onCallback(isSpaceable: Boolean, isBackable: Boolean) {
                    showBalanceNotenoughView(isSpaceable, isBackable)
                }
            })
        }
        // Error code 40 or 6 passes cacheBean.errorMessage into the view; any other code, such as
        // 0, passes null.
        return if ((cacheBean.errorCode == 40) or (cacheBean.errorCode == 6)) helpPayPresenter!!.createChoiceView(cacheBean.errorMessage)
        else helpPayPresenter!!.createChoiceView(null)
    }

    companion object {
        const val TAG_CUSTOM_VIEW_BALANCE_NOTENOUGH = "balance_notenough"
        const val TAG_CUSTOM_PAYTYPE_SELECT_WITH_CANCEL = "paytype_select_with_cancel"
    }
}
