/*
 * Builds the view offered when the balance is not enough to pay, and handles taps on its options.
 * A caller creates the presenter through newInstance, which sets the context, cache bean, activity
 * and pay-type view holder, and then calls createChoiceView. That method reads the cache bean to
 * decide needShow and passes it to the view together with the shared click listener. On a tap, the
 * listener removes the "balance_notenough" fragment and clears a pending wallet bind-card flow if
 * one is set. It then selects pay type 512, opens pay-type selection, or only logs the close.
 */
package ctrip.android.pay.presenter

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.bankcard.util.PayCardUtil
import ctrip.android.pay.business.cachebean.PayBaseCacheBean
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.view.commonview.PayBalanceNotEnoughChoiceView
import ctrip.android.pay.view.listener.PayDialogCallback
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.PayInfoModel

class PayBalanceNotEnoughPresenter {

    private var mFragmentActivity: FragmentActivity? = null
    var mCacheBean: PaymentCacheBean? = null
    var mContext: Context? = null
    private var mBalanceNotEnoughCallback: PayDialogCallback? = null
    private var mSelfPayTypeViewHolder: SelfPayTypeViewHolder? = null

    companion object {

        const val TAG_CUSTOM_PAYTYPE_SELECT_WITHOUT_ANIM = "paytype_select_without_anim"

        /**
         * The view holder defaults to null, and then the change-pay-type option does nothing
         * beyond logging.
         */
        fun newInstance(
            context: Context?,
            paymentCacheBean: PaymentCacheBean?,
            fragmentActivity: FragmentActivity?,
            selfPayTypeViewHolder: SelfPayTypeViewHolder? = null
        ): PayBalanceNotEnoughPresenter {
            val presenter = PayBalanceNotEnoughPresenter()
            presenter.mContext = context
            presenter.mCacheBean = paymentCacheBean
            presenter.mFragmentActivity = fragmentActivity
            presenter.mSelfPayTypeViewHolder = selfPayTypeViewHolder
            return presenter
        }
    }

    /**
     * The fragment is removed first on every tap, so the dialog is dismissed whichever option was
     * chosen.
     */
    private val mPayBalanceNotEnoughClick: View.OnClickListener =
        View.OnClickListener { view: View ->

            CtripFragmentExchangeController.removeFragment(
                mFragmentActivity?.supportFragmentManager, "balance_notenough"
            )

            // Copies the mutable property into a local so that every later read in this tap sees
            // the same bean.
            val mCacheBean = mCacheBean
            val bindCardModel = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel
            // Only a bind-card model flagged backToWallet sends the close event, resets the CRN
            // bind-card jump flag and clears the model.
            if (bindCardModel?.backToWallet == true) {
                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                mCacheBean?.isJumpCRNBindCardPage = false
                PayCardUtil.clearWalletBindCardModel(mCacheBean, true)
                PayLogUtil.logDevTrace(
                    "o_pay_bindCard_walletClose",
                    PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
                )
            }

            // The tag must be an Int. A value that matches none of the three tag constants runs no
            // branch, so only the steps above take effect.
            when (view.tag as Int) {
                PayBalanceNotEnoughChoiceView.takespendTags -> {
                    PayLogUtil.payLogAction(
                        "c_FNC4219901_loanpay",
                        LogTraceUtil.getLogTraceViewModel(mCacheBean as PayBaseCacheBean?)
                    )
                    // Clears the current discount before switching. It then sets the event name so
                    // that observers of UpdateSelectPayDataObservable can tell the update came
                    // from this dialog.
                    mCacheBean?.discountCacheModel?.currentDiscountModel = null
                    UpdateSelectPayDataObservable.event = "BALANCE_NOT_ENOUGH"
                    UpdateSelectPayDataObservable.updateSelectPayData(
                        mCacheBean,
                        PayInfoModel(
                            512,
                            null,
                            mCacheBean?.takeSpendViewModel
                                ?.financeExtendPayWayInformationModel?.brandId
                        )
                    )
                }
                PayBalanceNotEnoughChoiceView.changPaytypeTags -> {
                    PayLogUtil.payLogAction(
                        "c_FNC4219901_change",
                        LogTraceUtil.getLogTraceViewModel(mCacheBean as PayBaseCacheBean?)
                    )
                    mSelfPayTypeViewHolder?.go2PayTypeSelectFragment()
                }
                PayBalanceNotEnoughChoiceView.exitTags -> {
                    PayLogUtil.payLogAction(
                        "c_FNC4219901_close",
                        LogTraceUtil.getLogTraceViewModel(mCacheBean as PayBaseCacheBean?)
                    )
                }
            }
        }

    /**
     * Requires mContext and mCacheBean to be set, since both are dereferenced with !!. The bean's
     * takeSpendViewModel, giftCardViewPageModel and orderInfoModel are read the same way.
     */
    fun createChoiceView(title: String?): View {
        val balanceNotEnoughChoiceView = PayBalanceNotEnoughChoiceView(
            mContext!!
        )
        val supportCredit = PaymentType.containPayType(
            mCacheBean!!.supportPayType,
            512
        )


        // True when the status string contains the character 1 anywhere. A null model or null
        // status gives false.
        val hasTimeRight = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.status?.contains("1") == true
        val canOpen = mCacheBean!!.takeSpendViewModel.canActivate
        val need2Pay: Long = mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue
        val orderPrice: Long = mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue
        // Passes the amount still due after gift cards and the main order amount, both as
        // priceValue longs. The returned model's isCanUse decides whether take-spend is usable for
        // this payment.
        val canUseTakeSpend: Boolean =
            PayTakeSendUtilV2.buildTakeSpendViewModel(
                need2Pay,
                orderPrice,
                mCacheBean!!.takeSpendViewModel.financeExtendPayWayInformationModel
            ).isCanUse
        // Infix and binds tighter than !=, so this tests bit 0x10 of userInfoSaveFlag: a flag of
        // 0x13 passes and 0x03 fails. All conditions must hold, including isTakeSpendSwitch being
        // false.
        val needShow = mCacheBean!!.userInfoSaveFlag and
                0x10 != 0 && supportCredit != false &&
                (hasTimeRight || canOpen) &&
                canUseTakeSpend &&
                !mCacheBean!!.isTakeSpendSwitch


        balanceNotEnoughChoiceView.setViewConten(
            mCacheBean,
            needShow,
            mPayBalanceNotEnoughClick,
            title
        )
        return balanceNotEnoughChoiceView
    }

    fun setBalanceNotEnoughCallback(callback: PayDialogCallback?) {
        mBalanceNotEnoughCallback = callback
    }
}
