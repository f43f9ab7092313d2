/*
 * Builds the agreement line for a fast-pay page: a tip sentence, a clickable agreement title, an
 * optional second agreement clause and an optional question-mark icon. refreshView inflates the
 * stub only for the "pay_quickpay" tag, then sets the spannable built by buildAgreementText. The
 * text comes from the mutable AgreementData and mFundDescInfo. selecteAgreement and
 * refreshSecondAgreement only change that state, so refreshView must run again before the text
 * shows the change. Both links open through the pay config's openUri, titled with the agtitle
 * parameter taken from the first agreement URL.
 */
package ctrip.android.pay.fastpay.widget

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.business.utils.PayTakeSendUtil
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.viewholder.BaseViewHolder
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.viewmodel.PayMainColors
import ctrip.foundation.FoundationContextHolder

import java.net.URLDecoder

class FastPayAgreementViewHolder(private val holderData: AgreementData, private val financeInfo: FinanceExtendPayWayInformationModel?,
                                 viewStub: ViewStub, private val mPageTag: String) : BaseViewHolder(viewStub) {

    private var mAgreementText: TextView? = null
    /**
     * Set by refreshSecondAgreement and read only in the take-spend, simple-cashier branch of
     * buildAgreementText.
     */
    private var mFundDescInfo = ""


    override fun initViews(rootView: View?) {
        mAgreementText = rootView?.findViewById(R.id.pay_fast_pay_agreement_text)
    }

    override fun refreshView() {
        // Other page tags are not inflated here; if mAgreementText is still null, the ?. calls
        // below do nothing.
        if (mPageTag == "pay_quickpay" && !isInflate) {
            initRootView()
        }
        mAgreementText?.highlightColor = 0 //清除textview的点击效果
        //使CharStyle.build后的text生效
        mAgreementText?.text = buildAgreementText()
        // Without LinkMovementMethod the clickable spans would not receive touches.
        mAgreementText?.movementMethod = LinkMovementMethod.getInstance() //点击效果定义（可点击）
    }

    private fun buildAgreementText(): SpannableStringBuilder {
        val mTitle = getTitle(holderData.agreementJumpURL)
        // Example: instructionDesc "A", mFundDescInfo "B" and tip "T" give "A，B。T". With both of
        // the first two blank the result is just "T".
        var resultAgreementTips = if (holderData.isSelectTakeSpend) {
            var conditionTx = ""
            // 先判断是否满足条件
            if (PayTakeSendUtil.isCanActiveTakeSpend(financeInfo)) {
                // 判断是否是收银台
                if (TakeSpendUtils.isSimpleCashier(financeInfo)) {
                    conditionTx = financeInfo?.instructionDesc?.takeIf { it.isNotBlank() } ?: ""
                    if (mFundDescInfo.isNotBlank()) {
                        // The full-width comma is added only when instructionDesc already
                        // contributed text, so no text starts with a comma.
                        conditionTx += if (conditionTx.isBlank()) "" else "，"
                        conditionTx += mFundDescInfo
                    }
                }
            }
            val tipStr = ViewUtil.checkString(holderData.agreementTips, PayResourcesUtil.getString(R.string.pay_password_finger_open_protocal))
            (if (conditionTx.isNotBlank()) conditionTx + "。" else conditionTx + "") + tipStr
        } else {
            ViewUtil.checkString(holderData.agreementTips, PayResourcesUtil.getString(R.string.pay_password_finger_open_protocal))
        }
        // The click range runs from the end of the tips to the end of this string, so the title
        // and its trailing space are tappable. Example: tips of length 10 and a 3-character title
        // give the span 10..14.
        val agreementContent = resultAgreementTips + holderData.agreementTitle + " "

        val agreementSpan = CharsHelper.SpanBuilder(agreementContent)
                .clickableSpanFrom(resultAgreementTips.length, agreementContent.length, View.OnClickListener {
                    if (holderData.isHasTitle) {
                        // The logged action key depends on isHasTitle; the link opens the same way
                        // either way.
                        PayLogUtil.payLogAction("c_pay_bank_daikou_protocol_2", holderData.logTraceModel)
                    } else {
                        PayLogUtil.payLogAction("c_pay_bank_daikou_protocol", holderData.logTraceModel)
                    }
                    // mTitle is computed once per build from the first URL and is reused as the
                    // title for the second link too.
                    CtripPayInit.getCtripPayConfig()?.openUri(FoundationContextHolder.getCurrentActivity(), holderData.agreementJumpURL, mTitle)
                }, PayMainColors.getTextChainColor())

        val multiSpanBuilder = CharsHelper.MultiSpanBuilder().append(agreementSpan)

        if (holderData.isShowSecondAgreement) {
            var secondAgreementContent = ""
            if (holderData.agreementSecondAllText.isNotBlank()) {
                // A blank second text leaves the content empty, so nothing visible is appended
                // below.
                secondAgreementContent = "，${holderData.agreementSecondAllText}"
            }
            // If either the second title or its URL is empty, the whole clause is appended as
            // plain text with no link.
            if (TextUtils.isEmpty(holderData.agreementSecondTitle) || TextUtils.isEmpty(holderData.agreementSecondTitleJumpURL)) {
                multiSpanBuilder.append(secondAgreementContent)
            } else {
                // The search runs over the comma-prefixed content, so a match is found at index 1
                // or later. Example: text "同意Y协议" with title "Y协议" gives "，同意Y协议" and index 3.
                val index = secondAgreementContent.indexOf(holderData.agreementSecondTitle)
                if (index >= 0) {
                    // The text before the title gets a click listener that does nothing and is
                    // colored 333333. The title range index..index+length opens the second URL.
                    val secondAgreementSpan = CharsHelper.SpanBuilder(secondAgreementContent)
                            .clickableSpanFrom(0, index, View.OnClickListener {

                            }, PayResourcesUtil.getColor(R.color.pay_color_333333))
                            .clickableSpanFrom(index, index + holderData.agreementSecondTitle.length, View.OnClickListener {
                                CtripPayInit.getCtripPayConfig()?.openUri(FoundationContextHolder.getCurrentActivity(), holderData.agreementSecondTitleJumpURL, mTitle)
                            }, PayMainColors.getTextChainColor())
                    multiSpanBuilder.append(secondAgreementSpan)
                } else {
                    // If the title does not occur in the text, the clause is shown as plain text.
                    multiSpanBuilder.append(secondAgreementContent)
                }
            }
        }

        // The help icon appears only when TakeSpendUtils extracts both a non-blank "title" and a
        // non-blank "desc" from introduceTip.
        if (holderData.isSelectTakeSpend) {
            financeInfo?.introduceTip?.let {
                if (it.isNotBlank()) {
                    val titleText = TakeSpendUtils.getIntroduceTitleOrContent(it, "title")
                    val contentText = TakeSpendUtils.getIntroduceTitleOrContent(it, "desc")
                    if (titleText != null && !titleText.isNullOrBlank() && contentText != null && !contentText.isNullOrBlank()) {
                        multiSpanBuilder.appendImage(R.drawable.pay_question_icon, PayResourcesUtil.getDimension(R.dimen.DP_14).toInt(), View.OnClickListener {
                            // If the current activity is not a FragmentActivity, null is passed in
                            // its place.
                            AlertUtils.showSingleButtonWithTitle(FoundationContextHolder.getCurrentActivity() as? FragmentActivity,
                                    titleText,
                                    contentText,
                                    PayResourcesUtil.getString(ctrip.android.pay.business.R.string.pay_yes_i_know),
                                    null)
                        })
                    }
                }
            }
        }

        return multiSpanBuilder.build()
    }

    /**
     * Returns the URL-decoded text between the first "agtitle=" and the next "&". Example:
     * "page?agtitle=Terms%20A&id=1" gives "Terms A". A missing "agtitle=" (index [1] is out of
     * range) or a missing "&" (substring end of -1) throws, and the catch turns this into "".
     */
    private fun getTitle(agreementJumpUrl: String): String {
        if (agreementJumpUrl.isBlank()) {
            return ""
        }
        return try {
            URLDecoder.decode(agreementJumpUrl.split("agtitle=")[1].substring(0, agreementJumpUrl.split("agtitle=")[1].indexOf("&")))
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * 设置协议选中状态
     */
    fun selecteAgreement(isSelect: Boolean = false, isTakeSpend: Boolean = false) {
        // Only updates the data; the visible text does not change until refreshView runs.
        holderData.isTakeSpend = isTakeSpend
        holderData.isSelected = isSelect
    }

    /**
     * 二次协议
     */
    fun refreshSecondAgreement(isShowSecondAgreement: Boolean,
                               agreementSecondAllText: String?,
                               agreementSecondTitle: String?,
                               agreementSecondTitleJumpURL: String?,
                               fundDescInfo: String?) {
        // Null arguments are stored as "", and isTakeSpend is always set to true, whatever the
        // inputs.
        holderData.isShowSecondAgreement = isShowSecondAgreement
        holderData.agreementSecondAllText = agreementSecondAllText ?: ""
        holderData.agreementSecondTitle = agreementSecondTitle ?: ""
        holderData.agreementSecondTitleJumpURL = agreementSecondTitleJumpURL ?: ""
        holderData.isTakeSpend = true
        mFundDescInfo = fundDescInfo ?: ""
    }


    /**
     * 协议始终视为已选中
     */
    fun isSelectedAgreement(): Boolean {
        // Returns true whatever isSelected holds.
        return true
    }

    /**
     * The val fields are fixed at construction; the var fields are changed by selecteAgreement and
     * refreshSecondAgreement. isSelectTakeSpend defaults to false, which leaves out the take-spend
     * condition text and the help icon.
     */
    data class AgreementData(
            val logTraceModel: LogTraceViewModel,
            var isSelected: Boolean,
            val agreementTitle: String,
            val agreementJumpURL: String,
            var isShowSecondAgreement: Boolean,
            var agreementSecondAllText: String,
            var agreementSecondTitle: String,
            var agreementSecondTitleJumpURL: String,
            var isHasTitle: Boolean,
            var isTakeSpend: Boolean,
            var isSelectTakeSpend: Boolean = false,
            val agreementTips: String) {

    }
}
