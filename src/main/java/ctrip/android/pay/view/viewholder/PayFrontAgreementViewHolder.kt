/*
 * Shows the installment agreement line on the front pay page, built from the cached front
 * installment model. initView inflates the layout, finds its views and fills them; refreshView
 * fills the same views again, so initView must run first, and before it the null views make
 * loadData only log a trace. loadData builds the text from the description and fund-provider
 * fields, falls back to a default text, or hides the row. When a year rate is present it adds a
 * tappable span that opens a rate dialog.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.ResoucesUtils
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.takespand.view.PayStageTipView
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2

/**
 * mCacheBean is a var, so a caller can replace the bean and call refreshView to redraw from it.
 */
class PayFrontAgreementViewHolder(private val activity: FragmentActivity?, val context: Context?, var mCacheBean: PaymentCacheBean?) : IPayBaseViewHolder {

    var container: View? = null
    private var agreementDesc: TextView? = null
    private var agreementIcon: SVGImageView? = null

    override fun refreshView() {
        loadData()
    }

    override fun getView(): View? {
        return container
    }

    override fun initView(): View? {
        container = LayoutInflater.from(context).inflate(R.layout.payv2_front_home_take_spend_layout, null)
        agreementDesc = container?.findViewById(R.id.payv2_front_take_spend_desc)
        agreementIcon = container?.findViewById(R.id.payv2_front_take_spend_info)
        loadData()
        return container
    }

    private fun loadData() {
        // Set back to visible first, because an earlier call may have hidden the row.
        this.container?.visibility = View.VISIBLE
        var agreementDescStr = if (this.mCacheBean?.frontInstallmentInfoModel?.showInfoPro?.isNotBlank() == true) {
            this.mCacheBean?.frontInstallmentInfoModel?.showInfoPro
        } else {
            ""
        }
        // A missing abTestInfo counts as false, which picks fundDescInfo.
        val shouldAppendFundProviderDesc = this.mCacheBean?.abTestInfo?.isTakeSpendCompliance() ?: false
        val fundProviderInfoDesc = if (shouldAppendFundProviderDesc) this.mCacheBean?.frontInstallmentInfoModel?.fundProviderDesc else this.mCacheBean?.frontInstallmentInfoModel?.fundDescInfo
        if (!fundProviderInfoDesc.isNullOrBlank()){
            // Joined with a comma, so "A" and "B" give "A,B", and a lone provider text is used as
            // it is.
            agreementDescStr = if (!agreementDescStr.isNullOrEmpty()) "$agreementDescStr,$fundProviderInfoDesc"  else fundProviderInfoDesc
        }
        // With no text, the row hides only when yearRate is also blank; otherwise the default text
        // is filled in with the take-spend name.
        if (agreementDescStr.isNullOrBlank()) {
            if (this.mCacheBean?.frontInstallmentInfoModel?.yearRate.isNullOrBlank()) {
                this.container?.visibility = View.GONE
                return
            } else {
                agreementDescStr = String.format(PayResourcesUtil.getString(R.string.payV2_front_take_spend_agreement_default_text),
                        TakeSpendUtilsV2.getTakeSpendName(mCacheBean))
            }
        }
        // The tappable span exists only when yearRate is set, so a text taken from showInfoPro
        // with no year rate is passed a null span.
        val urlSpan = if (this.mCacheBean?.frontInstallmentInfoModel?.yearRate.isNullOrBlank()) null else object : ClickableSpan() {

            override fun onClick(view: View) {
                PayLogUtil.logTrace("c_pay_prepose_agreementdetail_click", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
                var isFreeEmpty: Boolean
                val payStageTipView = context?.let { PayStageTipView(it) }
                // The tip view is put in the dialog only when showView returns true for the stage
                // fee description; a null context leaves the flag false.
                isFreeEmpty = payStageTipView?.showView(mCacheBean?.frontInstallmentInfoModel?.getStageFeeDesc()) ?: false
                AlertUtils.showCustomDialog(activity, mCacheBean?.frontInstallmentInfoModel?.yearRate,
                        if (isFreeEmpty) payStageTipView else null, 0,
                        PayResourcesUtil.getString(R.string.pay_yes_i_know), "", {
                    PayLogUtil.logTrace("c_pay_prepose_agreementdetail_close", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
                }, null, PayResourcesUtil.getString(R.string.pay_total_stages_description), false)
            }
        }
        PayLogUtil.logTrace("c_pay_prepose_agreement_show", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        // ClickableSpan gets taps only with LinkMovementMethod, and a transparent highlight stops
        // a colored block showing on press.
        agreementDesc?.setMovementMethod(LinkMovementMethod.getInstance())
        agreementDesc?.setHighlightColor(ResoucesUtils.getColor(android.R.color.transparent))
        // The !! holds: a blank text either returned above or was replaced by the default string.
        // protocolInfo goes in as a JSON string, and the trailing lambda logs the agreement click.
        agreementDesc?.text = TakeSpendUtils.buildAgreementContent(activity, urlSpan, agreementDescStr!!,
                JSON.toJSONString(this.mCacheBean?.frontInstallmentInfoModel?.protocolInfo), PayResourcesUtil.getColor(R.color.payV2_color_616161)) {
            PayLogUtil.logTrace("c_pay_prepose_agreement_click", PayLogUtil.getTraceExt(this.mCacheBean?.orderInfoModel?.payOrderCommModel))
        }
    }
}
