/*
 * Shows a single centered line that summarizes one card installment plan, built from the model
 * once inside initView. The text does not change afterwards, which is why refreshView is empty.
 * createInstallmentDesc chooses between two layouts based on the model's type. In both, the first
 * segment uses one text style and the remainder uses another.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.server.model.CardInstallmentDetailModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 分期信息描述 ViewHolder
 */
class PayInstallmentDescViewHolder(
    val context: Context,
    val cardInstallmentDetailModel: CardInstallmentDetailModel
) : IPayBaseViewHolder {

    companion object

    /**
     * Null until initView runs; hideView and getView do nothing useful before then.
     */
    private var mPayInstallmentDescView: TextView? = null

    override fun initView(): View? {
        mPayInstallmentDescView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            // Keeps the summary on one line; a long summary is not wrapped onto a second line.
            setSingleLine()
            gravity = Gravity.CENTER
            text = createInstallmentDesc(cardInstallmentDetailModel)
        }
        return mPayInstallmentDescView
    }

    override fun getView(): View? {
        return mPayInstallmentDescView
    }

    /**
     * Type "P" shows dueAmt, then " x insNum", the due-fee label and the dueFee amount followed by
     * the per-issue string. Any other type, including a null type, shows dueAmt, then " x insNum"
     * with the total-fee label and the totalFee amount. For example, type "P" with insNum 3 reads:
     * currency sign and dueAmt, then " x 3", the due-fee label, currency sign, dueFee and the
     * per-issue text. Each amount is formatted by toDecimalString.
     */
    private fun createInstallmentDesc(detailModel: CardInstallmentDetailModel): CharSequence {
        val ssb = SpannableStringBuilder()
        if (detailModel.type == "P") {
            val firstPeriodPriceStr = PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(detailModel.dueAmt.priceValue)
            // The first segment gets its own style so the per-period amount stands apart from the
            // fee text that follows.
            ssb.append(PayCommonUtil.getSpannable(context, firstPeriodPriceStr, R.style.pay_text_14_ff6600))

            val leftBottomDesc = " x ${detailModel.insNum}${PayResourcesUtil.getString(R.string.pay_halfscreen_installment_dueFee)}${PayResourcesUtil.getString(R.string.pay_rmb)}${
                PayAmountUtils.toDecimalString(detailModel.dueFee.priceValue)
            }${PayResourcesUtil.getString(R.string.pay_installment_per_issue)}"
            ssb.append(PayCommonUtil.getSpannable(context, leftBottomDesc, R.style.pay_text_14_666666))
        } else {
            val leftTopDesc = PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(detailModel.dueAmt.priceValue)
            ssb.append(PayCommonUtil.getSpannable(context, leftTopDesc, R.style.pay_text_14_ff6600))

            val leftBottomDesc = " x ${detailModel.insNum}${PayResourcesUtil.getString(R.string.pay_halfscreen_installment_totalFee)}${PayResourcesUtil.getString(R.string.pay_rmb)}${
                PayAmountUtils.toDecimalString(detailModel.totalFee.priceValue)
            }"
            ssb.append(PayCommonUtil.getSpannable(context, leftBottomDesc, R.style.pay_text_14_666666))
        }
        return ssb
    }

    /**
     * Only hides the view; the text stays in place.
     */
    fun hideView() {
        mPayInstallmentDescView?.visibility = View.GONE
    }

    override fun refreshView() {
        //界面初始化时已经打好数据
    }
}
