/*
 * Shows a recommendation bubble whose views come from a ViewStub handled by BaseViewHolder.
 * refreshView uses the first cached bindRecommendList entry when none was set. It calls
 * initRootView only when that entry qualifies and nothing is inflated yet, then either shows the
 * bubble with the built text or hides it. Tapping the "use" view marks the red dot hidden on the
 * cache bean. It also logs a trace from the shared log model plus a stage count and passes that
 * count to the listener. The show and hide helpers only toggle the root view's visibility.
 */
package ctrip.android.pay.fastpay.viewholder

import android.view.View
import android.view.ViewStub
import android.widget.TextView

import ctrip.android.pay.business.utils.TakeSpendUtils
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.iview.IRecommendView
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.foundation.server.model.BindRecommendModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.BubbleLayout

/**
 * @Description: 多分期推荐
 */
class PayRecommendHolder(
    viewStub: ViewStub,
    val cacheBean: FastPayCacheBean?,
    val iView: IRecommendView?,
    val logModel: Map<String, Any?>?,
    val listener: ((Int) -> Unit)?,
) : BaseViewHolder(viewStub) {

    private var tips: TextView? = null
    private var used: TextView? = null
    /**
     * Callers may set this before refreshView; otherwise it is filled with the first cached entry,
     * and it stays null when the list is null or empty.
     */
    var bindRecommend: BindRecommendModel? = null

    override fun refreshView() {
        if (bindRecommend == null) {
            bindRecommend = cacheBean?.bindRecommendList?.firstOrNull()
        }
        val needShowRecommend = needShowRecommed()
        // Inflation is guarded by isInflate and only happens when there is something to show;
        // otherwise rootView can stay null, and the visibility calls below then do nothing.
        if (needShowRecommend && bindRecommend != null && !isInflate) {
            initRootView()
        }
        if (needShowRecommend) {
            PayLogUtil.logTrace("pay_quickpay_show_loanpayrecommend", logModel)
            rootView?.visibility = View.VISIBLE
            (rootView as? BubbleLayout)?.apply {
                bubbleDirection = BubbleLayout.TOP
                // Width is known only after layout, so the offset is computed in a post. For
                // example, a width of 300 px and a DP_24 of 48 px give 150 - 48 = 102.
                post {
                    setTriangleOffset(
                        ((this@PayRecommendHolder.rootView?.width ?: 0) / 2 - PayResourcesUtil.getDimension(R.dimen.DP_24)).toInt()
                    )
                }
            }
            tips?.text = TakeSpendUtils.buildRecommendText(
                bindRecommend?.recommendText,
                cacheBean?.financeExtendPayWayInformationModel?.fncMarketDisplay
            )
        } else {
            rootView?.visibility = View.GONE
        }
    }

    /**
     * True only for category exactly 12 with non-empty recommendText; a null bindRecommend yields
     * false.
     */
    private fun needShowRecommed(): Boolean {
        //category == 12，recommendText不为空
        return bindRecommend?.category == 12 && !bindRecommend?.recommendText.isNullOrEmpty()
    }

    private fun selectStageCount(stageCount: Int) {
        // Builds a new map so logModel itself is not modified; the Installment key is added or
        // overwritten in the copy.
        val tempMap = mutableMapOf<String, Any?>().apply {
            logModel?.let { putAll(it) }
            put("Installment", stageCount)
        }
        PayLogUtil.logTrace("c_pay_quickpay_show_loanpayrecommend_Installment", tempMap)
        listener?.invoke(stageCount)
    }

    override fun initViews(rootView: View?) {
        rootView?.apply {
            // Returns from initViews without binding tips or used when no recommendation is set,
            // leaving both null.
            bindRecommend ?: return
            tips = this.findViewById(R.id.tv_pay_recommend_tips)
            used = this.findViewById(R.id.tv_pay_recommend_use)
            used?.apply {
                setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ffffff))
                background = PayResourcesUtil.getDrawable(R.drawable.pay_take_spend_stage_recommend_corner)
                setOnClickListener {
                    cacheBean?.hiddenRedDot = true
                    // Always reports -1028 as the stage count to both the trace and the listener.
                    selectStageCount(-1028)
                }
            }
        }
    }

    fun hideRecommend() {
        rootView?.visibility = View.GONE
    }

    fun takeSpendRecommendIsShow(): Boolean {
        // Also false before inflation, because rootView is then null.
        return rootView?.visibility == View.VISIBLE
    }

    fun showRecommend() {
        rootView?.visibility = View.VISIBLE
    }
}
