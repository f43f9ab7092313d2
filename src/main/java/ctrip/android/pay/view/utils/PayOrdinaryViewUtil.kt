/*
 * Builds an optional vertical block of extra rows shown under the selected payment type, and
 * decides whether a gift-card combination must be blocked with a toast. buildPayExtendView reads
 * the selection from PayInfoModel and may drop bit 1 from a local copy when a gift card is in use.
 * It then picks rows by exact value: an installment group for 512, or overdue, points and
 * installment rows for 2 or 262144. Any other value returns null. needIntercepView returns true
 * only after it has shown its toast.
 */
package ctrip.android.pay.view.utils

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.takespand.view.PayInstallmentViewGroup
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.viewholder.PayPointItemViewHolder
import ctrip.android.pay.view.viewmodel.PayInfoModel

/**
 * Returns null when payInfoModel or the activity is missing or the activity is destroyed, so
 * callers must handle getting no view.
 */
fun buildPayExtendView(payData: IPayInterceptor.Data?, payInfoModel: PayInfoModel?): View? {
    if (payInfoModel != null && payData?.fragmentActivity != null) {
        if (payData?.fragmentActivity?.isDestroyed == true) return null

        val payExtendView = LinearLayout(payData?.fragmentActivity)
        payExtendView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        payExtendView.orientation = LinearLayout.VERTICAL

        // The xor changes only this local copy, never payInfoModel.selectPayType; e.g. a selection
        // of 3 with a gift card becomes 2 and takes the card branch, while 1 becomes 0 and returns
        // null.
        var selectPayType = payInfoModel.selectPayType
        val usedGift = OrdinaryPayUtil.isUsedGiftCard(payData?.paymentCacheBean)
        // With a gift card in use, pay type bit 1 is dropped from the selection
        if (usedGift && PaymentType.containPayType(selectPayType, 1)) {
            selectPayType = selectPayType xor 1
        }
        // The match is on the exact value, not on bits, so a combined value such as 514 falls to
        // else and returns null.
        when (selectPayType) {
            512 -> {
                payData?.fragmentActivity?.let {
                    val instalLayout = PayInstallmentViewGroup(it)
                    payExtendView.addView(instalLayout)
                }
            }
            2, 262144 -> {
                val cardInfoModel = payInfoModel.selectCardModel
                // status is searched as text, so a "2" anywhere in it, e.g. "12", adds the overdue
                // row.
                if (cardInfoModel.bankCardInfo.status?.contains("2") == true) {
                    payExtendView.addView(payData?.ordinaryPayViewHolders?.PayTypeCardOverdueViewHolder()?.initView())
                }
                val pointSupport = cardInfoModel?.pointInfo?.pointSupported ?: false
                if (pointSupport) {
                    payExtendView.addView(PayPointItemViewHolder(payData, payInfoModel)?.initView())
                }
                if (payData?.paymentCacheBean != null) {
                    // Rows are appended in a fixed order: overdue, then points, then installment.
                    // The installment group needs the cache bean and both PayCardStageUtils checks
                    // to pass.
                    if (PayCardStageUtils.isCreditCardSupportInstallment(cardInfoModel, payData?.paymentCacheBean?.cardInstallmentList) &&
                        PayCardStageUtils.isCurrentCardCanNotUseInstallment(cardInfoModel, payData?.paymentCacheBean)
                    ) {
                        payData?.fragmentActivity?.let {
                            val instalLayout = PayInstallmentViewGroup(it)
                            payExtendView.addView(instalLayout)
                        }
                    }
                }
            }
            else -> {
                return null
            }
        }
        return payExtendView
    }
    return null
}

fun needIntercepView(usedGift: Boolean, selectPayType: Int?): Boolean {
    if (!usedGift) {
        return false
    }
    // Only an exact 16 or 128 gives a name; any other value gives "", which returns false with no
    // toast.
    val selectName = when (selectPayType) {
        16 -> {
            PayResourcesUtil.getString(R.string.pay_creditcard_cash_pay)
        }
        128 -> {
            PayResourcesUtil.getString(R.string.pay_creditcard_integral_guarantee)
        }
        else -> {
            ""
        }
    }
    if (selectName.isNullOrEmpty()) {
        return false
    }
    // The chosen name is the single argument passed to String.format for the tip template.
    val tipFormat = PayResourcesUtil.getString(R.string.payV2_cash_mix_gift_tip)
    val tipTxt = String.format(tipFormat, selectName)
    CommonUtil.showToast(tipTxt)
    // true tells the caller the selection was intercepted and the toast has already been shown.
    return true
}
