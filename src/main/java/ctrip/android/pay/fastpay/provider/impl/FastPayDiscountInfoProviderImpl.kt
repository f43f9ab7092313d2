/*
 * Presents one discount model, with an icon URL and an optional cache bean. A null or blank
 * bankCode switches to a generic form: a drawable icon, the discount title as the name, and an
 * empty description. Otherwise it shows the bank icon code, the bank name and the title styled in
 * orange. getDescription asks FastPayDiscountHelper.amountSupport whether the discount applies.
 * When it does not, it builds an unavailable message from availableMinAmount.
 */
package ctrip.android.pay.fastpay.provider.impl

import android.text.TextUtils
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.DiscountInfoProvider
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil
import java.text.DecimalFormat

class FastPayDiscountInfoProviderImpl(val discount: PDiscountInformationModel, val url: String, val cacheBean: FastPayCacheBean?) : DiscountInfoProvider  {
    override fun iconURL(): String = url
    
    override fun getDiscountModel(): PDiscountInformationModel = discount
    
    override fun getIcon(): FastPayWayProvider.Icon {
        // The test is true for a null bankCode (null != false) and for a blank one, so both cases
        // get the default bank card drawable.
        return if (discount.bankCode?.isBlank() != false) FastPayWayProvider.Icon(R.drawable.pay_business_bank_card_icon) else
            FastPayWayProvider.Icon(discount.bankCode?:"")
    }
    
    override fun getDiscountPayWayName(): CharSequence =
        if (discount.bankCode?.isBlank() != false) discount.discountTitle else
            discount.bankName
    
    override fun getDiscountDes(): CharSequence {
       return if (discount.bankCode?.isBlank() != false) "" else
           CharsHelper.MultiSpanBuilder().appendAppearance(discount.discountTitle,R.style.pay_text_12_ee8011).build()
    }
    
    fun getDescription(): CharSequence {
        return if(FastPayDiscountHelper.amountSupport(cacheBean,discount)){
            val desc = discount.discountTitle
            // The style span covers the whole text, from 0 to its length.
            CharsHelper.SpanBuilder(
                desc
            ).appearanceSpanFrom(0, desc.length, R.style.pay_text_11_FF7700).build()
        }else{
            val discountDont = discountDontNotUseDesc()
            CharsHelper.SpanBuilder(discountDont)
                .appearanceSpanFrom(0, discountDont.length, R.style.pay_text_13_999999).build()
        }
    }
    
    private fun discountDontNotUseDesc(): String {
        // The server text for this key takes precedence. Only when it is null or empty is the
        // local resource format used.
        val discountDontNotUseDesc = cacheBean!!.getStringFromTextList("31000102-Discount-NotUse-001")
        val discountDesc: String
        if (TextUtils.isEmpty(discountDontNotUseDesc)) {
            // availableMinAmount is divided by 100 and shown with two decimals, so 5000 gives
            // 50.00 and 5 gives 0.05.
            val df = DecimalFormat("0.00")
            discountDesc = String.format(
                PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                df.format(discount.availableMinAmount.toDouble() / 100)
            )
        } else {
            val df = DecimalFormat("0.00")
            val priceInYuan = df.format(discount.availableMinAmount.toDouble() / 100)
            // Every "{0}" in the server text is replaced, and the match is case-sensitive.
            discountDesc = discountDontNotUseDesc.replace("{0}", priceInYuan, false)
        }
        
        return discountDesc
    }
}
