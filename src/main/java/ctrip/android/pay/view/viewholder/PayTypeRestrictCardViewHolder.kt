/*
 * Builds a notice row for a restricted card or account from a description string, defaulting to
 * the limited-card hint. isPayRestrict picks the layout and whether the text is shown as is or
 * with one highlighted segment.
 */
package ctrip.android.pay.view.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.SpanUtils
import ctrip.foundation.FoundationContextHolder

class PayTypeRestrictCardViewHolder(val desc: String = PayResourcesUtil.getString(R.string.payV2_bank_card_limited_hint), private val isPayRestrict: Boolean = true) : IPayBaseViewHolder, View.OnClickListener {
    /**
     * Assigned only in initView; reading it through getView before then throws because the
     * property is lateinit.
     */
    lateinit var rootView: View

    override fun initView(): View {
        val mInflater = LayoutInflater.from(FoundationContextHolder.context)
        rootView = mInflater.inflate(getLayoutId(), null)
        // Only the account layout runs the text through the highlighter.
        if (!isPayRestrict) {
            rootView.findViewById<TextView>(R.id.payv2_type_top_desc).text = setPayTypeTopDesc(desc)
        }else{
            rootView.findViewById<TextView>(R.id.payv2_type_top_desc).text = desc
        }
        return rootView
    }

    private fun getLayoutId() = if (isPayRestrict) R.layout.payv2_type_card_restrict_v2 else R.layout.payv2_type_account_restrict

    override fun getView(): View? {
        return rootView
    }

    // The second "**"-separated segment is highlighted
    private fun setPayTypeTopDesc(text: String): CharSequence {
        if (TextUtils.isEmpty(text)) {
            return ""
        }
        // For "a**b**c" the split gives a, b and c, and only b is coloured; the markers are
        // dropped and any segments after the second are appended plain.
        val split = text.split("**")
        // Text with no marker comes back unchanged.
        if (split.size < 2) {
            return text
        }
        val sp = SpanUtils()
        split.forEachIndexed { index, s ->
            if (index == 1) {
                sp.append(s).setForegroundColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            } else {
                sp.append(s)
            }
        }
        return sp.create()
    }

    override fun onClick(view: View?) {

    }

    override fun refreshView() {

    }
}
