/*
 * Shows a restriction hint whose layout and text styling depend on isPayRestrict. When it is true
 * (the default), the card layout shows desc exactly as given. When it is false, the account layout
 * shows desc with the part between "**" markers colored. The view is built once in initView and
 * then returned by getView. refreshView and onClick do nothing, and this holder is never
 * registered as a click listener.
 */
package ctrip.android.payv2.view.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.SpanUtils
import ctrip.android.payv2.R
import ctrip.foundation.FoundationContextHolder

class PayTypeRestrictCardViewHolder(
        val desc: String = PayResourcesUtil.getString(R.string.payV2_bank_card_limited_hint),
        private val isPayRestrict: Boolean = true
) : IPayBaseViewHolder, View.OnClickListener {

    lateinit var rootView: View

    override fun initView(): View {
        // The layout must be chosen before the description view is looked up. Both layouts are
        // expected to contain payv2_type_top_desc.
        rootView = LayoutInflater.from(FoundationContextHolder.context).inflate(getLayoutId(), null)
        // Only the account layout parses "**" markers. In card mode they are shown literally.
        if(!isPayRestrict) {
            rootView.findViewById<TextView>(R.id.payv2_type_top_desc).text = setPayTypeTopDesc(desc)
        } else {
            rootView.findViewById<TextView>(R.id.payv2_type_top_desc).text = desc
        }
        return rootView
    }

    private fun getLayoutId(): Int {
        return if(isPayRestrict) {
            R.layout.payv2_type_card_restrict_v2
        } else {
            R.layout.payv2_type_account_restrict
        }
    }

    override fun getView(): View {
        return rootView
    }

    override fun refreshView() {

    }

    override fun onClick(p0: View?) {

    }

    // 文本中以 "**" 分隔，第二段高亮显示
    private fun setPayTypeTopDesc(text: String?): CharSequence {
        // For example, "a**b**c" splits into a, b and c, and only b is colored. With "a**b**c**d",
        // d stays plain. Text with no marker is returned unchanged. Null or empty text gives an
        // empty string.
        if (TextUtils.isEmpty(text)) return ""
        val splitText = text!!.split("**")
        if (splitText.size < 2) return text
        val spanUtils = SpanUtils()
        for(index in splitText.indices) {
            if(index == 1) {
                spanUtils.append(splitText[index]).setForegroundColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            } else {
                spanUtils.append(splitText[index])
            }
        }
        return spanUtils.create()
    }
}
