/*
 * Drives the trip point deduction switch on the payment page. On each toggle, updataViewData
 * stores the switch state on the cache bean and recomputes the still-to-pay amount through
 * setAmount. It then rebuilds the take-spend model from that amount and swaps the amount and title
 * views. A close that is not the first init also clears pay type flag 2097152 from the current
 * selection and republishes it through UpdateSelectPayDataObservable. isOpenTripPoint records that
 * a deduction was applied, so a later close can restore the amount; showCloseAlert asks the user
 * before giving up the deduction.
 */
package ctrip.android.pay.installment.presenter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.view.iview.IPayCtripView

/**
 * 携程积分抵扣
 */
class PayCtripPointPresenter(
    val cacheBean: PaymentCacheBean?,
    val fragmentActivity: FragmentActivity?,
    val iView: IPayCtripView
) {

    /**
     * Set only after a deduction is subtracted and never cleared here, so every later close
     * recomputes the amount from the order total.
     */
    private var isOpenTripPoint = false

    /**
     * Computed once at construction, so later changes to the cache bean's deduction amount are not
     * picked up.
     */
    private var deductionAmount = PayAmountUtils.formatY2F(cacheBean?.payTripPointInfo?.infoModelV2?.deductionAmount)

    fun updataViewData(isFirstInit: Boolean = false, switchChecked: Boolean, tvAmount: TextView?, tvTitle: TextView?) {
        val cacheBean = cacheBean ?: return
        cacheBean.payTripPointInfo?.tripPointOpen = switchChecked
        // Must run before the take-spend rebuild, which reads the stillNeedToPay value that
        // setAmount has just written.
        setAmount()

        cacheBean.takeSpendViewModel.info = PayTakeSendUtilV2.buildTakeSpendViewModel(cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue,
                cacheBean.orderInfoModel.mainOrderAmount.priceValue, cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)

        if (switchChecked) {
            tvAmount?.visibility = View.VISIBLE
            tvTitle?.visibility = View.GONE
            setAmountText(tvAmount)
        } else {
            tvAmount?.visibility = View.GONE
            tvTitle?.visibility = View.VISIBLE
            // On first init a closed switch only sets visibility and leaves the selection alone.
            if (!isFirstInit) {
                // 关闭携程积分，从当前选中的支付方式中移除积分并刷新
                UpdateSelectPayDataObservable.setEvent("TRIP_POINT_CLOSE")
                val currentPayInfoModel = UpdateSelectPayDataObservable.getCurrentPayInfoModel()
                // The flag is subtracted only when it is present, so for example 2097153 becomes 1
                // and no value goes below zero; a null model is tested as 0.
                if (PaymentType.containPayType(currentPayInfoModel?.selectPayType
                                ?: 0, 2097152) && currentPayInfoModel != null) {
                    currentPayInfoModel.selectPayType = currentPayInfoModel.selectPayType - 2097152
                }
                // Runs even when there is no current model, so observers still get the close
                // event.
                UpdateSelectPayDataObservable.updateSelectPayData(currentPayInfoModel)
            }
        }
    }

    fun setAmountText(tvAmount: TextView?) {
        // 携程积分 设置金额动态拼接
        tvAmount?.text = "-" + PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(deductionAmount)
    }

    fun setMainTitle(tvMainTitle: TextView?) {
        tvMainTitle?.let {
            // 携程积分 设置主标题
            var mainTitleStr: String? = cacheBean?.getStringFromTextList("31000101-T-TripPoint-Deduction")
            // Falls back to the local string when the text list entry is missing or empty, and any
            // {0} placeholder is then filled with the deduction amount.
            if (mainTitleStr.isNullOrEmpty()) {
                mainTitleStr = PayResourcesUtil.getString(R.string.payV2_trip_point_amount)
            }
            mainTitleStr?.let { mainTitle ->
                if (mainTitle.contains("{0}")) {
                    tvMainTitle.text = mainTitle.replace("{0}", PayAmountUtils.toDecimalString(deductionAmount))
                } else {
                    tvMainTitle.text = mainTitle
                }
            }
        }
    }

    /**
     * Example with the switch on: 5000 still to pay and a deduction of 1000 give 4000. When 0 is
     * still to pay, it returns before setting isOpenTripPoint or writing anything. With the switch
     * off after an earlier deduction, the amount is rebuilt from the order total. Otherwise the
     * unchanged value is written back.
     */
    fun setAmount() {
        // 设置待支付金额
        var stillAmount = cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0
        if (cacheBean?.payTripPointInfo?.tripPointOpen == true) {
            // 待支付金额为0时不做抵扣
            if (stillAmount == 0L) {
                return
            }
            isOpenTripPoint = true
            // 待支付金额减去携程积分抵扣的金额
            stillAmount -= deductionAmount
        } else if (isOpenTripPoint) {
            stillAmount = tripPointCloseStillAmount()
        }

        cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue = stillAmount
    }


    /**
     * Order amount minus travel money used without service fee, floored at 0, so 10000 minus 3000
     * gives 7000 and 2000 minus 3000 gives 0.
     */
    private fun tripPointCloseStillAmount(): Long {
        val cacheBean = this.cacheBean!!
        val mainOrderAmount = cacheBean.orderInfoModel!!.mainOrderAmount.priceValue -
                (cacheBean.giftCardViewPageModel?.travelMoneyOfUsedWithoutServiceFee ?: 0)
        if (mainOrderAmount > 0) return mainOrderAmount
        return 0
    }

    fun showCloseAlert() {
        val cacheBean = this.cacheBean
        val orderCommModel = cacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logTrace("c_pay_ctrippoint_detainment_show", PayLogUtil.getTraceExt(orderCommModel))
        // 携程积分 关闭挽留弹窗
        var retainMsgStr: String? = cacheBean?.getStringFromTextList("31100101-TripPoint-RetainMsg")
        if (retainMsgStr.isNullOrEmpty()) {
            retainMsgStr = PayResourcesUtil.getString(R.string.payV2_trip_point_amount_close)
        }

        // The placeholder takes the currency symbol and the amount, unlike the title, which takes
        // the bare amount.
        if (retainMsgStr!!.contains("{0}")) {
            retainMsgStr = retainMsgStr.replace("{0}", PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(deductionAmount))
        }

        // The first lambda runs on give up and calls iView.giveUpDeduction; the second runs on
        // continue and only logs a trace.
        AlertUtils.showExcute(
                fragmentActivity,
                retainMsgStr,
                PayResourcesUtil.getString(R.string.payV2_trip_point_give_up_deduction),
                PayResourcesUtil.getString(R.string.payV2_trip_point_continue_deduction),
                {
                    iView.giveUpDeduction()
                    val model = cacheBean?.orderInfoModel?.payOrderCommModel
                    PayLogUtil.logTrace("c_pay_ctrippoint_detainment_giveup_click", PayLogUtil.getTraceExt(model))
                },
                {
                    val model = cacheBean?.orderInfoModel?.payOrderCommModel
                    PayLogUtil.logTrace("c_pay_ctrippoint_detainment_continue_click", PayLogUtil.getTraceExt(model))
                },
                false,
                "")
    }

}
