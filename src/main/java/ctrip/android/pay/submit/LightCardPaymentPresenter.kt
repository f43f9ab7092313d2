/*
 * Validates the chosen bank card before payment and then hands the payment on to an exchange-rate
 * handler. check runs the card-switch test first and the card-limit test second; either one can
 * stop the flow by showing a toast or a dialog. pay can run check first, refuses while
 * mNeedResendSmsCode is set, and zeroes the foreign card fee. It then builds a single
 * SecondaryPaymentExchangeRateHandler on first use and wires that handler's callbacks back through
 * the ViewRole view. The view supplies the fragment, the discount, the point calculation and the
 * final pay(true) call.
 */
package ctrip.android.pay.submit

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.SecondaryPaymentExchangeRateHandler
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.business.common.CommonPresenter
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.business.ViewModel

class LightCardPaymentPresenter(
    private var mCardItemModel: BankCardItemModel?, private var mCacheBean: PaymentCacheBean?
) : CommonPresenter<LightCardPaymentPresenter.ViewRole>() {

    private var mExchangeRateHandler: SecondaryPaymentExchangeRateHandler? = null
    var mNeedResendSmsCode = false

    /**
     * Returns true only when neither test stops the flow. The switch test runs first, so a
     * switched card shows only its toast and never the limit dialog. The holder is used only by
     * the dialog's change-pay-type action.
     */
    fun check(selfPayTypeViewHolder: SelfPayTypeViewHolder? = null): Boolean {
        if (checkCardSwitch()) return false
        if (checkCardLimit(selfPayTypeViewHolder)) return false
        return true
    }

    fun pay(needCheck: Boolean = false): Boolean {
        if (needCheck && !check()) {
            return false
        }
        // This public flag is set by outside code. While it is true, pay shows a toast and returns
        // false, even when check passed.
        if (mNeedResendSmsCode) {
            CommonUtil.showToast(PayResourcesUtil.getString(R.string.pay_sms_code_invalid_resend))
            return false
        }
        // 发送请求之前确保状态正确
        prepareBeforePayment()
        // The handler is built once and reused by later pay calls. It therefore keeps the card
        // model, cache bean, fragment and discount that were present on the first call.
        if (mExchangeRateHandler == null) {
            mExchangeRateHandler = SecondaryPaymentExchangeRateHandler(mCardItemModel, mCacheBean,
                view?.getFragment(), object : IUpdateCardViewCallback {
                    override fun updateView() {
                        // Passes the height of the view's fragment root view, or 0 when the
                        // fragment or its view is absent.
                        view?.callback()?.go2MultiVerificationPage(view?.getFragment()?.view?.height
                            ?: 0)
                    }

                    override fun updateSelectPayData(item: ViewModel) {

                    }
                }, view?.getDiscount())
            mExchangeRateHandler?.setCalcPointCallback { view?.calcPointAmount() }
            // The handler finishes by calling pay(true) on the view, which marks the payment as
            // direct.
            mExchangeRateHandler?.setPayCallback { view?.pay(true) }
        }
        mExchangeRateHandler?.handleExchangeRate()
        return true
    }

    private fun prepareBeforePayment() {
        // 发送请求清空海外手续费
        mCacheBean?.foreignCardFee?.priceValue = 0L
    }

    private fun checkCardLimit(selfPayTypeViewHolder: SelfPayTypeViewHolder? = null): Boolean {
        // isCardLimit yields a message. A null or blank message means no limit applies, so the
        // method returns false without showing a dialog.
        CardUtil.isCardLimit(mCardItemModel, mCacheBean)?.takeIf { it.isNotBlank() }?.let {
            AlertUtils.showErrorInfo(
                view?.getFragment(),
                it,
                PayResourcesUtil.getString(R.string.pay_change_pay_type),
                "DIALOG_CARD_AMOUNT_LIMITED"
            ) {
                // When the user picks "change pay type", the action is logged with the order id (0
                // when missing). The pay type selection then opens, but only if a holder was
                // passed in.
                PayLogUtil.logAction(
                    "c_pay_payway_change",
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0,
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    mCacheBean?.busType.toString(),
                )
                selfPayTypeViewHolder?.go2PayTypeSelectFragment()
            }
            return true
        }
        return false
    }

    private fun checkCardSwitch(): Boolean {
        if (mCardItemModel?.isCardSwitch == true) {
            // A missing switchTxt shows an empty toast, and the check still returns true.
            CommonUtil.showToast(mCardItemModel?.bankCardInfo?.switchTxt ?: "")
            return true
        }

        return false
    }

    interface ViewRole {
        fun callback(): RichVerificationCallback?

        fun pay(directPay: Boolean)

        fun getFragment(): Fragment?

        fun calcPointAmount()

        fun getDiscount(): PDiscountInformationModel?
    }
}
