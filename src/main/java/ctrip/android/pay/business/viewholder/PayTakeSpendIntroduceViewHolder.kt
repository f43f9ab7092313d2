/*
 * Shows an explanatory text line for a finance pay way, plus an optional info icon, and keeps the
 * whole block hidden until told that the take-spend option applies. initView either reuses the
 * supplied rootView or inflates a layout. It looks up the text and icon views and copies
 * instructionDesc and introduceTip from financeInfo. It then calls loadData(false), so the block
 * starts out GONE. Later calls to updateView rerun loadData with the real flag, so initView must
 * run first; until then container is null and loadData does nothing.
 */
package ctrip.android.pay.business.viewholder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.server.model.FinanceExtendPayWayInformationModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.FoundationContextHolder

class PayTakeSpendIntroduceViewHolder(private val activity: FragmentActivity?, val financeInfo: FinanceExtendPayWayInformationModel?, val rootView: View?) : IPayBaseViewHolder {

    private var container: View? = null
    private var introduceDesc: TextView? = null
    private var introduceIcon: SVGImageView? = null
    private var instructionDesc: String? = null
    private var introduceTip: String? = null

    override fun initView(): View? {
        // Without a rootView, the layout is inflated with the application context and no parent,
        // so the caller must attach the returned view itself.
        container = if (rootView == null) {
            LayoutInflater.from(FoundationContextHolder.getContext()).inflate(R.layout.pay_take_spend_introduce_layout, null)
        } else {
            rootView
        }
        introduceDesc = container?.findViewById(R.id.pay_introduce_take_spend_desc)
        introduceIcon = container?.findViewById(R.id.pay_introduce_take_spend_info)
        instructionDesc = financeInfo?.instructionDesc
        introduceTip = financeInfo?.introduceTip
        loadData(false)
        return container
    }

    private fun loadData(takeSpend: Boolean) {
        container?.run {
            // The block is hidden again at the start of every call, so a later updateView(false)
            // hides a block that was shown before.
            this.visibility = View.GONE
            // For example, the call from initView passes false, so the block stays GONE and no
            // text or listener is set.
            if (!takeSpend) return
            instructionDesc?.takeIf { it.isNotBlank() }?.let {
                // The container becomes visible only when instructionDesc is non-blank; a tip
                // alone does not show it.
                this@PayTakeSpendIntroduceViewHolder.container?.visibility = View.VISIBLE
                // LinkMovementMethod makes any link spans in the text respond to taps.
                introduceDesc?.movementMethod = LinkMovementMethod.getInstance()
                introduceDesc?.text = it
            }
            val tip = introduceTip
            if (!tip.isNullOrBlank()) {
                introduceIcon?.visibility = View.VISIBLE
                // Title and content are pulled from the tip once per call, using the keys "title"
                // and "desc", and are captured by the click listener below.
                val title = TakeSpendUtils.getIntroduceTitleOrContent(tip, "title")
                val content = TakeSpendUtils.getIntroduceTitleOrContent(tip, "desc")
                introduceIcon?.setOnClickListener {
                    AlertUtils.showSingleButtonWithTitle(activity, title, content, PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
                }
            }
        }
    }

    /**
     * Does nothing; content changes go through updateView.
     */
    override fun refreshView() {
    }

    override fun getView(): View? = container

    fun updateView(takeSpend: Boolean) {
        loadData(takeSpend)
    }
}
