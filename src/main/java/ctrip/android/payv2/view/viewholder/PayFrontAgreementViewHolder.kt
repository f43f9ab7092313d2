/*
 * Builds and refreshes an entry row that shows front-installment agreement text with tappable
 * protocol content, plus an info icon that opens an alert with the year-rate text. initView
 * inflates the layout, caches the description and icon views, then runs loadData. refreshView
 * reruns loadData against whatever mCacheBean holds at that moment. All displayed content comes
 * from mCacheBean's frontInstallmentInfoModel, and the row hides itself when there is neither
 * display text nor year-rate. getView returns the container, so initView must run first.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean

/**
 * 展示垫付信息
 */
class PayFrontAgreementViewHolder(
        private val activity: FragmentActivity?, val context: Context?, var mCacheBean: PaymentCacheBean?
) : IPayBaseViewHolder {

    private var agreementIcon: SVGImageView? = null
    private var agreementDesc: TextView? = null
    /**
     * Set only by initView; calling getView or refreshView before that throws, because the
     * property is lateinit.
     */
    public lateinit var container: View
    override fun initView(): View {
        container = LayoutInflater.from(context).inflate(R.layout.payv2_front_home_take_spend_layout, null)

        agreementDesc = container.findViewById(R.id.payv2_front_take_spend_desc)
        agreementIcon = container.findViewById(R.id.payv2_front_take_spend_info)

        loadData()
        return container
    }

    private fun loadData() {

        // Reset to visible on every load, since an earlier load may have hidden the row and
        // refreshView reuses the same container.
        container.visibility = View.VISIBLE

        if (agreementIcon != null) {
            val yearRate = mCacheBean?.frontInstallmentInfoModel?.yearRate
            // The icon is only shown when there is year-rate text for its alert to display.
            agreementIcon?.visibility = if (!yearRate.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        agreementIcon?.setOnClickListener {
            PayLogUtil.logTrace("c_pay_prepose_agreementdetail_click", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            val title = PayResourcesUtil.getString(R.string.pay_total_stages_description)
            // Read at click time, so the alert reflects the cache bean's current data rather than
            // the value from when the listener was set.
            val desc = mCacheBean?.frontInstallmentInfoModel?.yearRate
            val btnDesc = PayResourcesUtil.getString(R.string.pay_yes_i_know)
            AlertUtils.showSingleButtonWithTitle(activity as FragmentActivity, title, desc, btnDesc) {
                PayLogUtil.logTrace("c_pay_prepose_agreementdetail_close", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
            }
        }

        // A null or blank showInfoPro becomes an empty string, so showTxt is a non-null String
        // that can be concatenated below.
        val fundRate = mCacheBean?.frontInstallmentInfoModel?.showInfoPro.let { if (it.isNullOrBlank()) "" else it }
        val fundDesc = mCacheBean?.frontInstallmentInfoModel?.fundDescInfo

        var showTxt = fundRate
        if (!fundDesc.isNullOrBlank()) {
            // Joins with a comma only when both parts exist: showInfoPro "A" and fundDescInfo "B"
            // give "A,B", while a blank showInfoPro with "B" gives just "B".
            showTxt += if (showTxt.isNotEmpty()) "," + fundDesc else fundDesc
        }

        // 无展示文案时使用默认文案
        if (showTxt.isBlank()) {
            if (mCacheBean?.frontInstallmentInfoModel?.yearRate.isNullOrBlank()) {
                // 配置文案为空且无相关垫付比例信息，不展示入口，不需要埋点。
                container.visibility = View.GONE
                return
            }
            val agreementDesc = PayResourcesUtil.getString(R.string.payV2_front_take_spend_agreement_default_text)
            // Tip 122 supplies the word substituted into the default template; a missing or empty
            // tip falls back to the pay_take_spend string.
            var spendTxtStr: String? = mCacheBean?.getTextFromTips("122")
            if (spendTxtStr.isNullOrEmpty()) {
                spendTxtStr = PayResourcesUtil.getString(R.string.pay_take_spend)
            }
            showTxt = String.format(agreementDesc, spendTxtStr)
        }
        // 入口展示埋点，只有配置文案或者全部数据完整才展示
        PayLogUtil.logTrace("c_pay_prepose_agreement_show", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        // LinkMovementMethod lets clickable spans in the built declaration receive taps.
        agreementDesc?.movementMethod = LinkMovementMethod.getInstance()
        // protocolInfo is passed as a JSON string alongside the display text and colour; the
        // trailing lambda logs the agreement click trace.
        agreementDesc?.text = TakeSpendUtils.buildAgreementDeclaration(activity, showTxt, JSON.toJSONString(mCacheBean?.frontInstallmentInfoModel?.protocolInfo), PayResourcesUtil.getColor(R.color.payV2_color_616161)) {
            PayLogUtil.logTrace("c_pay_prepose_agreement_click", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        }
    }

    override fun refreshView() {
        loadData()
    }

    override fun getView(): View {
        return container
    }
}
