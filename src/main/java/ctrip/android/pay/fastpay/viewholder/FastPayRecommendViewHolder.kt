/*
 * Shows a bubble that recommends a bank-card discount. It appears only when the pay-type bit check
 * passes, a recommended discount exists and the amount supports it. The ViewStub is inflated
 * lazily, and only after a discount is found, because initViews wires the tips and use views only
 * when recommendDiscount is non-null. Tapping "use" selects the first bound card that supports the
 * discount, or asks the view to bind a new card.
 */
package ctrip.android.pay.fastpay.viewholder

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.iview.IRecommendView
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayDiscountHelper
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.foundation.server.model.BindCardInformationModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.view.BubbleLayout

/**
 * 推荐银行卡样式holder
 */
class FastPayRecommendViewHolder(
    viewStub: ViewStub,
    val cacheBean: FastPayCacheBean?,
    val iView: IRecommendView?
) : BaseViewHolder(viewStub) {

    private var tips: TextView? = null
    private var used: TextView? = null

    /**
     * Cached once it is found, so later refreshView calls reuse it instead of looking it up again
     * from discountInfoList.
     */
    var recommendDiscount: PDiscountInformationModel? = null

    override fun refreshView() {
        var enable = needShowRecommed()

        if (enable) {
            if (recommendDiscount == null) {
                recommendDiscount = FastPayDiscountHelper.getCardRecommendDiscount(cacheBean?.discountInfoList)
            }

            recommendDiscount?.let {
                // Inflation happens here, after recommendDiscount is set, so initViews can see it
                // and attach the click listener.
                if (!isInflate) {
                    initRootView()
                }
                // This replaces the earlier flag, so a discount that the amount does not support
                // hides the bubble.
                enable = FastPayDiscountHelper.amountSupport(cacheBean, it)
            }

            if (recommendDiscount == null) {
                enable = false
            }
        }

        if (enable) {
            rootView?.visibility = View.VISIBLE
            tips?.text = recommendDiscount?.thirdRetainTips
            (rootView as? BubbleLayout)?.apply {
                bubbleDirection = BubbleLayout.TOP
                setBubbleBackColor(PayResourcesUtil.getColor(R.color.pay_color_FFF8F2))
                setStrokePaint(PayResourcesUtil.getColor(R.color.pay_color_FFF8F2))
                // Posted so the root has been laid out and has a real width. Example: a width of
                // 300px with DP_24 at 72px gives an offset of 150 - 72 = 78.
                post {
                    // 箭头位于holder根布局水平中心，再向左偏移24dp
                    val width = this@FastPayRecommendViewHolder.rootView?.width ?: 0
                    setTriangleOffset((width / 2 - PayResourcesUtil.getDimension(R.dimen.DP_24)).toInt())
                }
            }
        } else {
            rootView?.visibility = View.GONE
        }
    }

    override fun initViews(rootView: View?) {
        if (rootView == null) {
            return
        }

        // With no discount the text and button views stay null, so the text assignment in
        // refreshView does nothing.
        if (recommendDiscount != null) {
            tips = rootView.findViewById(R.id.tv_pay_recommend_tips)
            used = rootView.findViewById(R.id.tv_pay_recommend_use)
            used?.setOnClickListener {
                // Set on every tap, whether a card is selected or the bind-card flow opens.
                cacheBean?.hiddenRedDot = true
                val card = getSupportCard(recommendDiscount)
                if (card != null) {
                    FastPayUtils.selectPaymentWay(cacheBean, 2, card, recommendDiscount)
                    iView?.updateView()
                } else {
                    iView?.gotoBindCard()
                }
            }
        }
    }

    /**
     * 绑卡判断
     */
    private fun needShowRecommed(): Boolean {
        val typeStr = FastPayUtils.getPayEType(cacheBean)
        // Bit test on the pay type. A value of 5 (binary 101) passes, and 3 (binary 011) fails.
        return typeStr and 0x4 == 0x4
    }

    /**
     * 获取支持优惠的银行卡
     */
    private fun getSupportCard(discount: PDiscountInformationModel?): BindCardInformationModel? {
        if (discount == null) {
            return null
        }
        val cards = cacheBean?.bankCardInfo?.bindCardList
        cards?.forEach {
            // Each card lists its discount keys separated by "|". Keys "A|B" match a discountKey
            // of "B".
            val supportedDiscountKeys = CharsSplitter().split(it.supportedDiscountKeys, "|")
            val isRecommend = supportedDiscountKeys?.contains(discount.discountKey) ?: false
            if (isRecommend) {
                // Returns the first matching card in list order. A missing list or no match gives
                // null.
                return it
            }
        }
        return null
    }

}
