/*
 * Shows a dialog offering other payment methods after a card payment fails or is cancelled.
 * chagePayType clears every half-screen fragment of the attached activity, then shows the dialog
 * with both flags false. The dialog's content comes from choiceView, which creates a
 * PayBalanceNotEnoughPresenter once, sharing this presenter's cache bean and view holder. That
 * helper calls back into showBalanceNotenoughView with its own flag values, so it can show the
 * dialog again with a freshly built view.
 */
package ctrip.android.payv2.bankcard.presenter

import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayUiUtil
import ctrip.android.payv2.presenter.PayBalanceNotEnoughPresenter
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.listener.PayDialogCallback
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder

/**
 * 银行卡支付失败解决方案
 */
class CardPaymentFailedPresenter(fragmentActivity: FragmentActivity?, cacheBean: PaymentCacheBean?,
                                        private val selfPayTypeViewHolder: SelfPayTypeViewHolder? = null) : PayCommonPresenter<FragmentActivity?>(fragmentActivity) {

    /**
     * Assigned in init from the constructor argument and may be null, in which case choiceView
     * yields no view.
     */
    private val cacheBean: PaymentCacheBean?

    // 解决方案
    private var helpPayPresenter: PayBalanceNotEnoughPresenter? = null

    /**
     * Dialog tags; TAG_CUSTOM_VIEW_BALANCE_NOTENOUGH is the tag passed to showCustomDialog below.
     */
    companion object{

        /**
         * 切换支付方式及失败提示弹窗。
         */
        const val TAG_CUSTOM_VIEW_BALANCE_NOTENOUGH = "balance_notenough"

        /**
         *点击切换支付方式的Dialog Tag
         */
        const val TAG_CUSTOM_PAYTYPE_SELECT_WITH_CANCEL = "paytype_select_with_cancel"
    }

    init {
        this.cacheBean = cacheBean
    }

    /**
     * 支付失败或者取消切换支付方式，需要关闭支付页的所有Fragment
     */
    fun chagePayType() {
        val mActivity = attached
        // The fragments must be gone before the dialog is shown, so the dialog is the only payment
        // UI left on the attached activity.
        removeHalfScreenAllFragment(mActivity?.supportFragmentManager)
        showBalanceNotenoughView(false, false)
    }

    private fun showBalanceNotenoughView(isSpaceable: Boolean, isBackable: Boolean) {
        // isW is true only when the selected card is a wallet-bound card and backToWallet is
        // exactly true. Any null along the chain gives false; for example, isWalletBindCard true
        // with backToWallet null gives false.
        val isW = (cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard ?: false)
                && cacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.backToWallet == true

        // AlertUtils chooses between the globally current pay activity and the attached one, based
        // on isW.
        var activity = AlertUtils.getCurrentFragmentActivity(isW, CtripPayInit.getCurrentFragmentActivity(), attached)

        // choiceView is evaluated here and may be null when the cache bean is missing or the
        // presenter is detached.
        PayUiUtil.showCustomDialog(null, activity, choiceView, TAG_CUSTOM_VIEW_BALANCE_NOTENOUGH, isSpaceable, isBackable)
    }

    /**
     * Recomputed on each access: a new choice view is built every time, while the helper presenter
     * is reused.
     */
    private val choiceView: View?
        get() {
            if (cacheBean == null) {
                return null
            }
            if (!isAttached()) {
                return null
            }
            // The helper is created once; its callback re-enters showBalanceNotenoughView with the
            // flags it decides.
            if (helpPayPresenter == null) {
                helpPayPresenter = PayBalanceNotEnoughPresenter.newInstance(attached, cacheBean, attached, selfPayTypeViewHolder)
                helpPayPresenter?.setBalanceNotEnoughCallback(object : PayDialogCallback {
                    override fun onCallback(isSpaceable: Boolean, isBackable: Boolean) {
                        showBalanceNotenoughView(isSpaceable, isBackable)
                    }
                })
            }
            // The error message reaches the view only for error codes 40 and 6. For example,
            // errorCode 5 leads to createChoiceView(null). The !! relies on newInstance having
            // returned an instance.
            return if (cacheBean.errorCode == 40 || cacheBean.errorCode == 6) {
                helpPayPresenter!!.createChoiceView(cacheBean.errorMessage)
            } else {
                helpPayPresenter!!.createChoiceView(null)
            }
        }

}
