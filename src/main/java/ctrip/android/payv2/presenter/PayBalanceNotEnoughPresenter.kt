/*
 * Builds and handles the choice panel shown when the selected balance cannot cover the order.
 * newInstance fills the shared fields, the setters attach callbacks, and createChoiceView builds a
 * PayBalanceNotEnoughChoiceView wired to one click listener. A click first removes the
 * "balance_notenough" fragment, then dispatches on the clicked view's Int tag. Depending on the
 * tag, the listener switches selection to pay type 512, opens pay-type selection through the view
 * holder, or fires the cancel callback. The remaining helpers derive the WeChat help-pay condition
 * and its view model from the same cache bean.
 */
package ctrip.android.payv2.presenter

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.eventbus.CtripEventCenter
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayTakeSendUtilV2
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.commonview.PayBalanceNotEnoughChoiceView
import ctrip.android.payv2.view.listener.PayDialogCallback
import ctrip.android.payv2.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.thirdpay.ThirdPayViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

class PayBalanceNotEnoughPresenter {

    companion object {
        const val TAG_CUSTOM_PAYTYPE_SELECT_WITHOUT_ANIM = "paytype_select_without_anim"
        /**
         * Fills the fields directly instead of taking constructor arguments; the two callbacks are
         * attached afterwards through their setters.
         */
        fun newInstance(context: Context?,
                        paymentCacheBean: PaymentCacheBean?,
                        fragmentActivity: FragmentActivity?,
                        selfPayTypeViewHolder: SelfPayTypeViewHolder? = null): PayBalanceNotEnoughPresenter {
            val instance = PayBalanceNotEnoughPresenter()
            instance.mContext = context
            instance.mCacheBean = paymentCacheBean
            instance.mFragmentActivity = fragmentActivity
            instance.mSelfPayTypeViewHolder = selfPayTypeViewHolder
            return instance
        }
    }

    private var mBalanceNotEnoughCallback: PayDialogCallback? = null
    var mCacheBean: PaymentCacheBean? = null
    private var mCancelledCallback: CtripDialogHandleEvent? = null
    var mContext: Context? = null
    private var mFragmentActivity: FragmentActivity? = null
    private var mSelfPayTypeViewHolder: SelfPayTypeViewHolder? = null

    fun setCancelledCallback(callback: CtripDialogHandleEvent?) {
        mCancelledCallback = callback
    }

    fun setBalanceNotEnoughCallback(callback: PayDialogCallback?) {
        mBalanceNotEnoughCallback = callback
    }

    /**
     * The listener reads mCancelledCallback and mCacheBean when a click happens, so callbacks set
     * after createChoiceView still take effect.
     */
    private val mPayBalanceNotEnoughClick = View.OnClickListener { view ->
        CtripFragmentExchangeController.removeFragment(mFragmentActivity?.supportFragmentManager, "balance_notenough")
        // Only for the change-pay-type choice, when the bound card came from the wallet, the
        // wallet bind-card flow is told to close and the jump flag is cleared before the selector
        // opens.
        if (view.tag as? Int == PayBalanceNotEnoughChoiceView.changPaytypeTags) {
            if (mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.backToWallet == true) {
                CtripEventCenter.getInstance().sendMessage("closedWalletBindCard", null)
                mCacheBean?.run {
                    isJumpCRNBindCardPage = false
                    PayLogUtil.logDevTrace("o_pay_bindCard_walletClose", PayLogUtil.getTraceExt(orderInfoModel?.payOrderCommModel))
                }
            }
        }
        when (view.tag as Int) {
            PayBalanceNotEnoughChoiceView.takespendTags -> {
                // FNC4219901 -- 点击预支付
                PayLogUtil.payLogAction("c_FNC4219901_loanpay", LogTraceUtil.getLogTraceViewModel(mCacheBean))
                // The current discount is dropped before switching to 512, so a discount chosen
                // for the previous method is not carried over.
                mCacheBean?.discountCacheModel?.currentDiscountModel = null
                UpdateSelectPayDataObservable.setEvent("BALANCE_NOT_ENOUGH")
                // The event tag is set before the update call so observers can tell this selection
                // came from the balance-not-enough panel.
                UpdateSelectPayDataObservable.updateSelectPayData(
                    mCacheBean,
                    PayInfoModel(512, null, mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.brandId))
            }
            PayBalanceNotEnoughChoiceView.changPaytypeTags -> {
                // FNC4219901 -- 点击修改支付方式
                PayLogUtil.payLogAction("c_FNC4219901_change", LogTraceUtil.getLogTraceViewModel(mCacheBean))
                mSelfPayTypeViewHolder?.go2PayTypeSelectFragment()
            }
            PayBalanceNotEnoughChoiceView.exitTags -> {
                // FNC4219901 -- 点击关闭
                PayLogUtil.payLogAction("c_FNC4219901_close", LogTraceUtil.getLogTraceViewModel(mCacheBean))
                mCancelledCallback?.callBack()
            }
        }
    }

    fun createChoiceView(title: String): View {
        val view = PayBalanceNotEnoughChoiceView(mContext)
        // mCacheBean is dereferenced with !! throughout, so this method throws if the presenter
        // was built with a null cache bean.
        val hasTakeSpendType = PaymentType.containPayType(mCacheBean!!.supportPayType, 512)
        val hasTakeSpendTypeInfo = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.status?.contains("1") ?: false
        val canActivate = mCacheBean!!.takeSpendViewModel.canActivate
        val stillNeedToPay = mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue
        val mainOrderAmount = mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue
        // canUse comes from a take-spend model rebuilt from the remaining amount to pay and the
        // main order amount, not from the cached takeSpendViewModel.
        val canUse = PayTakeSendUtilV2.buildTakeSpendViewModel(stillNeedToPay,
            mainOrderAmount, mCacheBean!!.takeSpendViewModel.financeExtendPayWayInformationModel).isCanUse
        // The take-spend option is enabled only when every condition holds. For example, with
        // userInfoSaveFlag 0x18, 0x18 and 0x10 gives 0x10, so the flag check passes and the result
        // then depends on the other five conditions.
        view.setViewConten(mCacheBean,
            (mCacheBean!!.userInfoSaveFlag and 0x10 != 0) &&
                    hasTakeSpendType && (hasTakeSpendTypeInfo || canActivate) && canUse &&
                    !mCacheBean!!.isTakeSpendSwitch,
            mPayBalanceNotEnoughClick, title)
        return view
    }

    /**
     * Whether a callback object is returned is decided when this runs; if mCancelledCallback is
     * set later, this still yields null.
     */
    private fun createResultCallback() = if (mCancelledCallback == null) {
        null
    } else {
        object : ResultCallback<Void?, Void?> {
            override fun onResult(result: Result<Void?>?): Void? {
                if (mCancelledCallback != null) {
                    mCancelledCallback!!.callBack()
                }
                return null
            }
        }
    }

    /**
     * Returns true only when help-pay time is enough, flag bit 0x8 is set, a third-pay model with
     * payType 8 exists, and travelMoneyOfUsedWithoutServiceFee is exactly 0. A flag of 0x10 gives
     * 0x10 and 0x8 equal to 0, so the result is false.
     */
    private fun needShowWechatHelpPay(): Boolean{
        mCacheBean ?: return false
        return if (PayUtil.weChatHelpPayTimeIsEnough(mCacheBean!!) &&
                mCacheBean!!.userInfoSaveFlag and 0x8 != 0 &&
                mCacheBean?.thirdPayViewModels?.firstOrNull{ it.payType == 8 } != null) {
            mCacheBean!!.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee == 0L
        } else false
    }

    private fun buildWechatHelpViewModel(): ThirdPayViewModel {
        return ThirdPayViewModel().apply {
            // Throws if no third-pay model of type 4 exists; discount keys are then cleared on the
            // object returned by clone(), not on the source model's infoModel.
            infoModel = mCacheBean?.getThirdPayViewModel(4)!!.infoModel.clone()
            infoModel.payDiscountKeys = null
            tag = 99
            payType = 16384
            svgColor = Color.WHITE
            icon = R.drawable.payv2_icon_helppay
            name =  mContext?.getString(R.string.payV2_card_not_enough_item_wechathelp)
            thirdSubPayType = 11
        }
    }
}
