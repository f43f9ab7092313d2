/*
 * Builds the agreement row of the quick-pay bank card form: a check switcher followed by a tip
 * text whose two clickable parts either toggle the switcher or open an agreement page. Each toggle
 * is written straight into agreementModel.agreementData.isSelected, and getButtomSelectStatus
 * reads it back from there, so the model holds the selection rather than the view. The switcher
 * field exists only after initView has built the row. When the model has no agreement title,
 * default text and the withholding-agreement page are used; otherwise the title is shown and
 * opened through a routed agreement URL.
 */
package ctrip.android.pay.fastpay.bankcard.viewholder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.bankcard.viewmodel.FastPayAgreementModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.getDimensionPixelSize
import ctrip.android.pay.foundation.util.getString
import ctrip.android.pay.foundation.view.component.SvgSwitcher
import ctrip.foundation.crouter.CTRouter
import ctrip.foundation.util.DeviceUtil

class FastPayAgreementViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?, private val agreementModel: FastPayAgreementModel) : CardBaseViewHolder(context, logTraceViewModel) {
    /**
     * Created in initBottomTip, so it is null until initView has run.
     */
    var switcher: SvgSwitcher? = null

    /**
     * Returns the horizontal row that initBottomTip builds.
     */
    override fun initView() = initBottomTip()

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? {
        return null
    }

    private fun initBottomTip(): View? {
        val bottomLayout = LinearLayout(context)
        bottomLayout.orientation = LinearLayout.HORIZONTAL
        bottomLayout.gravity = Gravity.CENTER_VERTICAL
        switcher = SvgSwitcher(context!!)
        // The 12dp padding on the top, right and bottom enlarges the tap area around the icon,
        // which sits in the 30x42dp slot set further down.
        switcher!!.setPadding(0, DeviceUtil.getPixelFromDip(12.0f), DeviceUtil.getPixelFromDip(12.0f), DeviceUtil.getPixelFromDip(12.0f))
        switcher?.setResource(0x6cb1ff, R.raw.pay_svg_select, 0x9eb1ca, R.raw.pay_svg_unselect)
        // Starts from the choice stored in the model; a missing agreementData counts as unchecked.
        switcher?.setChecked(agreementModel.agreementData?.isSelected ?: false)
        switcher?.setOnCheckedChangeListener(object : SvgSwitcher.OnCheckedChangeListener {
            override fun onCheckedChanged(switcher: SvgSwitcher?, isChecked: Boolean) {
                // If agreementData is null, the toggle is dropped and getButtomSelectStatus keeps
                // returning false.
                agreementModel.agreementData?.isSelected = isChecked
            }
        })

        val tipTextView = TextView(context)
        val tipTitleStr: String = getString(R.string.pay_update_bankcard_tips_one)
        // A null or empty title falls back to the default text, and the same emptiness test later
        // picks which page a tap opens, so the shown text and its target stay matched.
        val tipuUrlStr: String = if (TextUtils.isEmpty(agreementModel.agreementTitle)) getString(R.string.pay_fast_agree_open_withhold) else agreementModel.agreementTitle!!
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.DP_12).toFloat())
        tipTextView.setTextColor(ResourcesCompat.getColorStateList(context!!.resources, R.drawable.pay_fast_pay_agree_open_withhold_selector, null))
        // Hides the highlight background that LinkMovementMethod draws behind a pressed span.
        tipTextView.highlightColor = Color.TRANSPARENT

        // Tapping the leading text toggles the switcher; tapping the agreement title opens the agreement
        var spannableString = SpannableString(tipTitleStr + tipuUrlStr)
        var span =  SilentTextSpan(switcher, 0xff639dee.toInt())
        // Spans split the text at the lead length: a 6-character lead and an 8-character title
        // give 0..6 for the switcher and 6..14 for the agreement.
        spannableString.setSpan(span, 0, tipTitleStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        span = SilentTextSpan(View.OnClickListener {
            if (TextUtils.isEmpty(agreementModel.agreementTitle)) {
                logAction("c_pay_bank_daikou_protocol")
                PayJumpUtil.jumpAgreeWithHoldPage(context as Activity)
            } else {
                logAction("c_pay_bank_daikou_protocol_2")
                CTRouter.openUri(context, PayJumpUtil.buildAgreementUrl(logTraceViewModel!!.mBuzTypeEnum, logTraceViewModel!!.mOrderID, agreementModel.agreementTitle, 2L, ""), "")
            }
        }
                , 0xff639dee.toInt())
        spannableString.setSpan(span, tipTitleStr.length, tipTitleStr.length + tipuUrlStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tipTextView.text = spannableString
        // Without this movement method the ClickableSpans receive no taps.
        tipTextView.movementMethod = LinkMovementMethod.getInstance()

        val switchLP = LinearLayout.LayoutParams(DeviceUtil.getPixelFromDip(30.0f), DeviceUtil.getPixelFromDip(42.0f))
        bottomLayout.addView(switcher, switchLP)
        bottomLayout.addView(tipTextView)
        return bottomLayout
    }

    /**
     * Draws its text in the given color, with no underline or shadow, and forwards taps to
     * listener; a null listener leaves the span inert.
     */
    inner class SilentTextSpan(var listener: View.OnClickListener?, var color: Int) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }

        override fun onClick(widget: View) {
            listener?.onClick(widget)
        }
    }

    override fun setDatas(vararg args: Any?) {

    }
    /**
     * Reads from the model, not the switcher, so the result reflects the last toggle; a null
     * agreementData reads as false.
     */
    fun getButtomSelectStatus(): Boolean{
        return agreementModel.agreementData?.isSelected ?: false
    }
}
