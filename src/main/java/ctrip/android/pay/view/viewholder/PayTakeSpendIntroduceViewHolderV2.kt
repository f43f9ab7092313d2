/*
 * Shows a financing instruction line with an optional info icon that opens a titled single-button
 * alert when tapped. initView either uses the supplied root view or inflates a layout, then reads
 * the instruction text and tip from financeInfo. It finishes with loadData(false), which hides
 * everything, so the content only appears once updateView(true) is called. initView must run
 * first, because loadData does nothing while container is null.
 */
package ctrip.android.pay.view.viewholder

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.foundation.http.model.FinanceExtendPayWayInfo
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.FoundationContextHolder

/**
 * 拿去花说明 ViewHolder v2
 */
class PayTakeSpendIntroduceViewHolderV2(
    private val activity: FragmentActivity?,
    val financeInfo: FinanceExtendPayWayInfo?,
    val rootView: View?
) : IPayBaseViewHolder {

    private var container: View? = null

    private var introduceDesc: TextView? = null
    private var introduceIcon: SVGImageView? = null

    /**
     * 说明文案
     */
    private var instructionDesc: String? = null
    /**
     * 点击图标后弹窗展示的提示内容（标题与描述）
     */
    private var introduceTip: String? = null

    /**
     * Returns the same container that getView returns later; when rootView is given, nothing is
     * inflated and the ids are looked up inside it.
     */
    override fun initView(): View? {
        container =  if (rootView == null) {
            LayoutInflater.from(FoundationContextHolder.getContext()).inflate(R.layout.pay_take_spend_introduce_layout, null)
        } else {
            rootView
        }
        introduceDesc = container?.findViewById(R.id.pay_introduce_take_spend_desc)
        introduceIcon = container?.findViewById(R.id.pay_introduce_take_spend_info)
        instructionDesc = financeInfo?.instruction
        introduceTip = financeInfo?.instructionTip

        loadData(false)
        return container
    }

    /**
     * Each call first hides the container, so updateView(false) hides it again. With true, the
     * container is shown only when the instruction text is non-blank, so a tip alone leaves the
     * icon inside a hidden container.
     */
    private fun loadData(isTakeSpend: Boolean) {
        if (container == null) return
        container?.visibility = View.GONE
        if (!isTakeSpend) return

        if (!instructionDesc.isNullOrBlank()) {
            container?.visibility = View.VISIBLE
            // LinkMovementMethod makes link spans inside the instruction text respond to taps.
            introduceDesc?.movementMethod = LinkMovementMethod.getInstance()
            introduceDesc?.text = instructionDesc
        }

        if (!introduceTip.isNullOrBlank()) {
            introduceIcon?.visibility = View.VISIBLE
            // The tip is split into the alert's title and body on every loadData call, and the
            // click listener captures those two values.
            val title = TakeSpendUtils.getIntroduceTitleOrContent(introduceTip, "title")
            val content = TakeSpendUtils.getIntroduceTitleOrContent(introduceTip, "desc")
            introduceIcon?.setOnClickListener {
                AlertUtils.showSingleButtonWithTitle(
                    activity, title, content, PayResourcesUtil.getString(R.string.pay_yes_i_know), null
                )
            }
        }
    }

    override fun refreshView() {}
    override fun getView(): View? {
        return container
    }

    fun updateView(isTakeSpend: Boolean) {
        loadData(isTakeSpend)
    }

}
