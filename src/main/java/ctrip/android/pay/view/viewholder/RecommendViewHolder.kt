/*
 * Shows a discount or recommendation banner under a selected third-party payment option, and
 * applies that offer when it is tapped. On construction the holder inflates one of two layouts,
 * chosen by an A/B flag, and picks the offer once from the cached discount list. After that it
 * waits for updateView notifications from the payment-data observable. Each update sets visibility
 * from the selected pay type, the brand, and the offer's category, and logs an exposure trace when
 * the banner is shown.
 */
package ctrip.android.pay.view.viewholder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.DiscountAndRecommendPresenter
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.foundation.util.StringUtil

class RecommendViewHolder(private val payData: IPayInterceptor.Data) : PayDataObserver(), IPayBaseViewHolder {

    private var discountContainer: LinearLayout? = null
    private var recommendTipsTv: TextView? = null
    private var recommendUseView: TextView? = null
    private var recommendTipsTvStyleB: TextView? = null
    /**
     * Set only during init. If it stays null, the banner never becomes visible.
     */
    private var bottomItemModel: PayDiscountInfo? = null

    /**
     * Views are inflated before the offer is chosen. Without an activity both steps are skipped,
     * so getView returns null.
     */
    init {
        payData.fragmentActivity?.apply {
            initRecommendViewStyle()
            getBottomItemModel()
        }
    }

    private fun initRecommendViewStyle() {
        payData.fragmentActivity?.let {
            // Style B uses one tappable tips text, while the default layout has a tips text plus a
            // separate use button. Taps from either layout go to clickUseDiscount.
            if (isRecommendViewStyleB()) {
                discountContainer = LayoutInflater.from(it).inflate(R.layout.payv2_thirdpay_recommond_layout_b, null) as LinearLayout
                recommendTipsTvStyleB = discountContainer?.findViewById(R.id.tv_payv2_recommend_tips_b)
                recommendTipsTvStyleB?.setOnClickListener {
                    clickUseDiscount()
                }
            } else {
                discountContainer = LayoutInflater.from(it).inflate(R.layout.payv2_thirdpay_recommond_layout, null) as LinearLayout
                recommendTipsTv = discountContainer?.findViewById(R.id.tv_payv2_recommend_tips)
                recommendUseView = discountContainer?.findViewById(R.id.tv_payv2_recommend_use)
                recommendUseView?.setOnClickListener {
                    clickUseDiscount()
                }
            }
            // Starts hidden; only updateView can make it visible.
            discountContainer?.visibility = View.GONE
        }
    }

    private fun clickUseDiscount() {
        val map = PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap
        // With no chosen offer, an empty promotion id is logged.
        map["promotionid"] = bottomDiscountPromotionid()
        PayLogUtil.logTrace("c_pay_recommend_promotion", map)
        clickDiscountItem()
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // These two take-spend events leave visibility unchanged instead of hiding the banner.
        if ("TAKE_SPEND_LOAD_COMPLETE" == o?.event || "TAKE_SPEND_SELECT_STAGES" == o?.event) return
        if (isShowRecommendBySelectThirdPay(payInfoModel) && bottomItemModel != null) {
            setReecommendTips()
            discountContainer?.visibility = View.VISIBLE

            val map = PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap
            // Category 1 is logged as promotion; every other category, including 2, is logged as
            // recommend.
            map["type"] = when (bottomItemModel?.category) {
                1 -> "promotion"
                else -> "recommend"
            }
            map["promotionid"] = bottomDiscountPromotionid()
            // payInfoModel is non-null here, because the check above needs a non-empty brandId
            // from it.
            map["brand"] = payInfoModel!!.brandId
            PayLogUtil.logTrace("c_pay_recommend_promotion", map)
        } else {
            discountContainer?.visibility = View.GONE
        }
    }

    fun setReecommendTips() {
        if (isRecommendViewStyleB()) {
            // Replaces the {0} placeholder of the text-list entry with discountTitle, ignoring
            // case. A null title or a missing template sets the text to null.
            recommendTipsTvStyleB?.text = bottomItemModel?.discountTitle?.let { payData.paymentCacheBean?.getStringFromTextList("31000101-bottom-recommend")?.replace("{0}", it, true) }
        } else {
            recommendTipsTv?.text = bottomDiscountModelText()
        }
    }


    /**
     * All four checks must pass. A missing model counts as pay type 0, and a missing support
     * config returns false.
     */
    private fun isShowRecommendBySelectThirdPay(payInfoModel: PayInfoModel?): Boolean =
            OrdinaryPayThirdUtils.isThirdModule(payInfoModel?.selectPayType ?: 0)
                    && StringUtil.isNotEmpty(payInfoModel?.brandId)
                    && (payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.let {
                it.key?.contains(payInfoModel?.brandId ?: "")
            } ?: false)
                    && bottomDiscountModelAvailabale()


    /**
     * Returns the first discount whose key matches the configured value and that can be used
     * against the amount still to pay. That amount is 0 when unknown.
     */
    private fun getDiscountModel(): PayDiscountInfo? {
        return payData.paymentCacheBean?.discountCacheModel?.discountModelList?.firstOrNull { discountItem ->
            discountItem.discountKey.equals(payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.value) &&
                    PayCouponUtilV2.isCouponCanUsed(discountItem, payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)
        }
    }

    /**
     * Fallback match on the same key that only needs non-blank retain tips, with no usability
     * check.
     */
    private fun getRecommendModel(): PayDiscountInfo? {
        return payData.paymentCacheBean?.discountCacheModel?.discountModelList?.firstOrNull { discountItem ->
            discountItem.discountKey.equals(payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.value) &&
                    !discountItem.thirdRetainTips.isBlank()
        }
    }

    private fun bottomDiscountPromotionid(): String {
        return bottomItemModel?.promotionId ?: ""
    }

    /**
     * Prefers a usable discount and only then a recommendation. If neither matches, the field
     * stays null.
     */
    private fun getBottomItemModel() {
        getDiscountModel()?.let {
            bottomItemModel = it
        } ?: getRecommendModel()?.let {
            bottomItemModel = it
        }
    }

    /**
     * && binds tighter than ||. Category 1 needs tips. Category 2 needs take-spend to be usable
     * and its switch to be explicitly false, so a null switch counts as on and hides the banner.
     * Any other category returns false.
     */
    private fun bottomDiscountModelAvailabale(): Boolean {
        bottomItemModel ?: return false
        return bottomItemModel?.category == 1 && !bottomItemModel?.thirdRetainTips.isNullOrBlank()
                || bottomItemModel?.category == 2 && payData.paymentCacheBean?.takeSpendViewModel?.info?.isCanUse == true
                && !(payData.paymentCacheBean?.isTakeSpendSwitch ?: true)
    }

    private fun bottomDiscountModelText(): String {
        return bottomItemModel?.thirdRetainTips ?: ""
    }

    /**
     * Category 2 clears the current discount and passes the take-spend view model under key 128.
     * Any other category, or a null offer, goes to dealWithDiscount.
     */
    fun clickDiscountItem() {
        val discountAndRecommendPresenter = DiscountAndRecommendPresenter(payData)
        if (bottomItemModel?.category == 2) {
            payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
            val ss = SparseArray<Any>()
            ss.put(128, payData.paymentCacheBean?.takeSpendViewModel)
            discountAndRecommendPresenter.thirdAndTakeSpend(ss, null)
        } else {
            discountAndRecommendPresenter.dealWithDiscount(bottomItemModel)
        }
    }

    override fun getView(): View? = discountContainer

    /**
     * Returns the same container as getView and inflates nothing new.
     */
    override fun initView(): View? = discountContainer

    override fun refreshView() {
    }

    /**
     * Case-insensitive match, so "b" also selects style B. A null abTestInfo or a null style
     * selects the default layout.
     */
    fun isRecommendViewStyleB(): Boolean {
        return ("B".equals(payData.paymentCacheBean?.abTestInfo?.RecommendStyle, true))
    }
}
