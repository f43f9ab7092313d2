/*
 * Shows a finance pay-way instruction and an info icon, either in a freshly inflated layout or in
 * a supplied root view. initView finds the two child views, copies the instruction and tip from
 * financeInfo, and then calls loadData(false), so the block starts hidden. A later
 * updateView(true) reveals it. Tapping the icon opens a one-button alert whose title and body both
 * come from the same tip string.
 */
package ctrip.android.payv2.view.viewholder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.foundation.FoundationContextHolder

/**
 * 白条介绍VH
 */
class PayTakeSpendIntroduceViewHolderV2(private val activity: FragmentActivity?, val financeInfo: FinanceExtendPayWayInfo?, val rootView: View?) : IPayBaseViewHolder{
    private var container: View? = null

    //白条介绍
    private var introduceDesc: TextView? = null
    private var instructionDesc : String? = null
    private var introduceIcon: SVGImageView? = null
    private var introduceTip: String? = null

    override fun initView(): View? {
        if (rootView == null) {
            // With no rootView, the layout is inflated with the application context from
            // FoundationContextHolder and no parent, so the caller must attach the returned view
            // itself.
            this.container = LayoutInflater.from(FoundationContextHolder.getContext()).inflate(R.layout.pay_take_spend_introduce_layout, null)
        } else {
            this.container = rootView
        }
        introduceDesc = container?.findViewById(R.id.pay_introduce_take_spend_desc)
        introduceIcon = container?.findViewById(R.id.pay_introduce_take_spend_info)

        instructionDesc = financeInfo?.instruction
        introduceTip = financeInfo?.instructionTip

        // false hides the container right after setup, so nothing is shown until updateView(true)
        // is called.
        loadData(false)

        return this.container
    }


    private fun loadData(isTakeSpend: Boolean){
        if (container == null) {
            return
        }
        // The container is hidden at the start of every call, so updateView(false) hides a block
        // shown earlier. With true, it stays hidden when the instruction is blank, even if a tip
        // exists.
        container?.visibility = View.GONE
        if (!isTakeSpend) {
            return
        }


        if (instructionDesc.isNullOrBlank() != true) {
            container?.visibility = View.VISIBLE
            // LinkMovementMethod makes link spans in the instruction text respond to taps.
            introduceDesc?.movementMethod = LinkMovementMethod.getInstance()
            introduceDesc?.text = instructionDesc
        }

        val tip = introduceTip
        // The icon is only ever set visible here, never hidden again. A repeated call with true
        // replaces the click listener with one built from the same tip.
        if (!tip.isNullOrBlank()) {
            introduceIcon?.visibility = View.VISIBLE
            // The same tip is split into a title and a body by passing the "title" and "desc" keys
            // to TakeSpendUtils.
            val title = TakeSpendUtils.getIntroduceTitleOrContent(tip, "title")
            val content = TakeSpendUtils.getIntroduceTitleOrContent(tip, "desc")
            introduceIcon?.setOnClickListener {
                AlertUtils.showSingleButtonWithTitle(activity,title,content, PayResourcesUtil.getString(R.string.pay_yes_i_know),null)
            }
        }

    }


    override fun getView(): View? {
        return this.container
    }

    override fun refreshView() {

    }

    /**
     * This is the public way to switch the block on or off after initView has run.
     */
    fun updateView(isTakeSpend: Boolean) {
        loadData(isTakeSpend)
    }
}
