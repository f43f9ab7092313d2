/*
 * Fills an agreement TextView for the selected payment type using the cache bean's take-spend and
 * stage data. updateAgreementView shows the view only when getAgreementText yields non-empty text.
 * The text is built from an optional instruction and fund description followed by the selected
 * stage's description. That text is passed, along with the protocol description and tip, to
 * TakeSpendUtils.buildAgreementDeclaration.
 */
package ctrip.android.pay.view.viewholder

import android.app.Activity
import android.view.View
import android.widget.TextView

import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.viewmodel.PayInfoModel

class PayAgreementPresenter(val activity: Activity?, val cacheBean: PaymentCacheBean?) {

    fun updateAgreementView(agreementView: TextView?,payInfoModel: PayInfoModel?) {
        val agreementText = getAgreementText(payInfoModel)

        // A null view is skipped. A non-null view is hidden when the text is null or empty, and it
        // keeps its old text.
        agreementView.apply {
            if (this != null) {
                var visibility = View.GONE
                if (!agreementText.isNullOrEmpty()) {
                    visibility = View.VISIBLE
                    text = agreementText
                }
                setVisibility(visibility)
            }
        }
    }

    private fun getAgreementText(payInfoModel: PayInfoModel?) : CharSequence? {
        // Only pay types containing the 512 flag with a currently selected stage produce text;
        // every other case returns null.
        if (payInfoModel != null && PaymentType.containPayType(payInfoModel.selectPayType, 512)) {
            val financeExtendPayWayInformationModel = cacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel
            val simpleCashier = financeExtendPayWayInformationModel?.instruction
            val instructionTip = financeExtendPayWayInformationModel?.instructionTip
            val fundDescInfo = cacheBean?.stageInfoModel?.fundDescInfo
            val supportStagePayInfos = cacheBean?.stageInfoModel
            supportStagePayInfos?.currentSelectInfo?.let {
                var desc = ""
                // 可激活且为简化收银台时，将说明文案与资金描述拼接在分期描述之前
                if (cacheBean?.takeSpendViewModel?.canActivate == true
                    && TakeSpendUtilsV2.isSimpleCashier(financeExtendPayWayInformationModel)) {
                    desc = if (simpleCashier.isNullOrBlank()) "" else simpleCashier
                    fundDescInfo?.apply {
                        if (!isNullOrBlank()) {
                            // Example: instruction "A" and fund description "B" give "A，B". With a
                            // blank instruction, desc is just "B".
                            desc += if (desc.isNotBlank()) "，$this" else this
                        }
                    }
                }

                // Continuing the example, stage description "C" gives "A，B。C". Without activation
                // or a simple cashier, desc stays empty and becomes just "C".
                desc += if (desc.isNotBlank()) "。${it.showProDesc}" else it.showProDesc
                return TakeSpendUtils.buildAgreementDeclaration(activity, desc, it.protocolDesc, instructionTip)
            }
        }
        return null

    }

}
