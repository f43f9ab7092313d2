/*
 * Inflates and fills in the discount-success prompt. The init block inflates the layout, styles
 * the confirm card and the discount colours, and chooses the leading icon based on isUnionPay.
 * Callers then fill in the order amount, the discount line and the paid amount through setters,
 * each of which writes one text view. setDiscountText, setDiscountAmount and setDiscountContent
 * all write the same discount view, so whichever is called last wins. setBackBgImg can replace the
 * default content block with a remote background image, and brings the block back if loading
 * fails.
 */
package ctrip.android.pay.business.task.impl.discount

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.basebusiness.utils.ResoucesUtils
import ctrip.android.pay.business.R
import ctrip.android.pay.business.utils.ImageUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.paybase.utils.imageloader.DrawableLoadListener

/**
 * 优惠结果提示view
 */
class PromptSuccessView @JvmOverloads constructor(
        context: Context,
        private val isUnionPay: Boolean,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * Each field refers to an id inside the layout that is inflated in init.
     */
    private val tvOrderAmount: TextView by PayButterKnife.bindView(this, R.id.pay_tv_discount_order_amount)
    private val orderAmountLeadingIcon: SVGImageView by PayButterKnife.bindView(this, R.id.discount_amount_leading_icon)
    private val tvDiscountAmount: TextView by PayButterKnife.bindView(this, R.id.pay_tv_discount_minus_amount)
    private val tvPaidAmount: TextView by PayButterKnife.bindView(this, R.id.pay_tv_discount_real_amount)
    private val tvOk: CardView by PayButterKnife.bindView(this, R.id.pay_tv_discount_finish)
    private val unionPayIcon: ImageView by PayButterKnife.bindView(this, R.id.pay_union_pay_icon)
    private val payDiscardContext: LinearLayout by PayButterKnife.bindView(this, R.id.pay_discard_context)
    private val payDiscountBackImg: SVGImageView by PayButterKnife.bindView(this, R.id.pay_discount_back_img)

    init {
        // Inflation must come before any bound field below is read, because the fields refer to
        // children of this layout.
        LayoutInflater.from(context).inflate(R.layout.pay_success_prompt_layout_new, this, true)
        tvOk.setCardBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_0086f6))
        tvOk.cardElevation = 0f
        // The corner radius is 6dp converted to pixels.
        tvOk.radius = ResoucesUtils.getPixelFromDip(6f).toFloat()
        tvDiscountAmount.setTextColor(PayResourcesUtil.getColor(CodeBasedThemeHelper.getResId(1)))
        orderAmountLeadingIcon.setSvgPaintColor(PayResourcesUtil.getColor(CodeBasedThemeHelper.getResId(2)))
        orderAmountLeadingIcon.setSvgSrc(R.raw.pay_success_correct, getContext());
        // Exactly one of the checkmark icon and the union-pay icon is visible.
        if (isUnionPay) {
            orderAmountLeadingIcon.visibility = View.GONE
            unionPayIcon.visibility = View.VISIBLE
        } else {
            orderAmountLeadingIcon.visibility = View.VISIBLE
            unionPayIcon.visibility = View.GONE
        }
    }

    fun setOrderAmount(amount: CharSequence) {
        // The amount is padded with four spaces on each side.
        tvOrderAmount.text = "    $amount    "
    }

    /**
     * Only the checkmark icon is hidden; the union-pay icon's visibility is left as it is.
     */
    fun hideIcon() {
        orderAmountLeadingIcon.visibility = View.GONE
    }

    fun setDiscountText(text: String?) {
        // Null or empty text leaves the current discount text unchanged.
        if (TextUtils.isEmpty(text)) return
        tvDiscountAmount.text = resetDiscountText(text!!)
    }

    fun setDiscountAmount(amount: CharSequence) {
        val payDiscountAmt = PayResourcesUtil.getString(R.string.pay_discount_amount_lead)
        // Union-pay prompts use their own lead string in front of the amount.
        val discountLead = if (isUnionPay) PayResourcesUtil.getString(R.string.pay_discount_amount_lead_union_pay) else payDiscountAmt
        tvDiscountAmount.text = "$discountLead$amount"
    }

    fun setDiscountContent(content: String) {
        tvDiscountAmount.text = content
    }

    fun setPaidAmount(amount: CharSequence) {
        val rmbWithAmt = SpannableString("${PayResourcesUtil.getString(R.string.pay_rmb)}$amount")
        // The first style covers index 0 only, the first character of the currency prefix.
        rmbWithAmt.setSpan(TextAppearanceSpan(context, R.style.text_15_333333), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // For amount "100.00" (length 6), the large style covers indices 1 to 7. That reaches the
        // end of the string only when the prefix is one character long.
        rmbWithAmt.setSpan(TextAppearanceSpan(context, R.style.pay_text_dp_32_333333), 1, amount.length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvPaidAmount.text = rmbWithAmt
    }

    private fun resetDiscountText(discountText: String): SpannableStringBuilder {
        // Segments between pairs of "**" markers land at odd indices. For example, "Save **10**
        // now" splits into ["Save ", "10", " now"], and only "10" gets the highlight style.
        val amountStringArray = discountText.split("**")
        val builder = CharsHelper.MultiSpanBuilder()
        amountStringArray.forEachIndexed { index, s ->
            builder.appendAppearance(s, if (index % 2 == 1) R.style.pay_text_15_ff7700 else R.style.pay_text_16_333333)
        }
        return builder.build()
    }

    fun setBackBgImg(url: String?) {
        // A null or blank url leaves the image view and the default content as they are.
        if (url.isNullOrBlank()) {
            return
        }
        payDiscountBackImg.visibility = View.VISIBLE
        ImageUtils.displayImage(url, payDiscountBackImg,
                null, object : DrawableLoadListener {
            // The default content is hidden only once a drawable has actually been delivered to a
            // non-null image view.
            override fun onLoadingComplete(s: String?, imageView: ImageView?, drawable: Drawable?) {
                if (drawable != null && imageView != null) {
                    payDiscardContext.visibility = View.GONE
                    imageView.setImageDrawable(drawable)
                }
            }

            // On failure the image view is hidden and the default content block is shown again.
            override fun onLoadingFailed(s: String?, imageView: ImageView?) {
                // 图片加载失败，恢复默认背景
                payDiscardContext.visibility = View.VISIBLE
                payDiscountBackImg.visibility = View.GONE
            }
        })
    }

    /**
     * The listener goes on the confirm card itself.
     */
    fun setOkBtnClickListener(listener: View.OnClickListener) {
        tvOk.setOnClickListener(listener)
    }
}
