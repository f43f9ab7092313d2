/*
 * Builds a hidden bottom banner that offers one discount or recommendation when a third-party
 * payment brand is selected. On construction it inflates the layout, picks the item once (a usable
 * discount first, else a recommendation with non-blank tips) and wires the click. As a data
 * observer, updateView shows the banner with the item's tips and logs a trace only when the
 * selected pay type is a third-party module, its brand is in the supported key and the item passes
 * its category check; otherwise it hides the banner. A click logs the promotion id and hands the
 * item to DiscountAndRecommendPresenter.
 */
package ctrip.android.payv2.view.viewholder

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.presenter.DiscountAndRecommendPresenter
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.foundation.util.StringUtil

class RecommendViewHolder(private val payData: IPayInterceptor.Data) : PayDataObserver(), IPayBaseViewHolder {

    private var discountContainer: LinearLayout? = null
    private var recommendTipsTv: TextView? = null
    private var recommendUseView: TextView? = null

    private var bottomItemModel: PayDiscountInfo? = null

    init {
        // Everything is built only when an activity exists; without one, all views stay null,
        // initView and getView return null and no click is wired.
        payData.fragmentActivity?.let { it ->
            discountContainer =
                LayoutInflater.from(it).inflate(R.layout.payv2_thirdpay_recommond_layout, null) as LinearLayout
            discountContainer?.visibility = View.GONE
            recommendTipsTv = discountContainer?.findViewById(R.id.tv_payv2_recommend_tips)
            recommendUseView = discountContainer?.findViewById<TextView>(R.id.tv_payv2_recommend_use)
            // The item is chosen once here, so later changes to the discount list do not change
            // what the banner offers.
            getBottomItemModel()

            recommendUseView?.setOnClickListener {
                val ext = PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>
                ext["promotionid"] = bottomDiscountPromotionid()
                PayLogUtil.logTrace("c_pay_recommend_promotion", ext)
                clickDiscountItem()
            }
        }
    }

    override fun initView(): View? {
        return discountContainer
    }

    override fun getView(): View? {
        return discountContainer
    }

    override fun refreshView() {
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Installment loading and stage-selection events leave the banner as it is, neither shown
        // nor hidden.
        if (o?.event == "TAKE_SPEND_LOAD_COMPLETE" || o?.event == "TAKE_SPEND_SELECT_STAGES") {
            return
        }
        if (isShowRecommendBySelectThirdPay(payInfoModel) && bottomItemModel != null) {
            //展示
            recommendTipsTv?.text = bottomDiscountModelText()
            discountContainer?.visibility = View.VISIBLE
            val ext = PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>
            // Category 1 is logged as "promotion"; any other category, including 2, is logged as
            // "recommend".
            val type = if (bottomItemModel?.category == 1) "promotion" else "recommend"
            ext["type"] = type
            ext["promotionid"] = bottomDiscountPromotionid()
            ext["brand"] = payInfoModel!!.brandId
            PayLogUtil.logTrace("c_pay_recommend_promotion", ext)
        } else {
            //隐藏
            discountContainer?.visibility = View.GONE
        }
    }

    //选择的三方支付支持营销设置的底部的recommend信息，或者盖前面的营销也可以了
    private fun isShowRecommendBySelectThirdPay(payInfoModel: PayInfoModel?): Boolean {
        if (OrdinaryPayThirdUtils.isThirdModule(payInfoModel?.selectPayType ?: 0)
            && StringUtil.isNotEmpty(payInfoModel?.brandId)) {
            val isContainSupport = payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.key?.contains(payInfoModel?.brandId ?: "") ?: false
            if (isContainSupport) {
                //已经找到支持营销的
                return bottomDiscountModelAvailabale()
            }
        }
        return false
    }

    /**
     * Returns the first discount whose key equals the supported value and that isCouponCanUsed
     * accepts against the amount still to pay, which becomes 0 when that amount is missing.
     */
    private fun getDiscountModel(): PayDiscountInfo? {
        payData.paymentCacheBean?.discountCacheModel?.discountModelList?.forEach {
            if (it.discountKey == payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.value) {
                if (PayCouponUtilV2.isCouponCanUsed(it , payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Fallback lookup that returns the first entry with the same key whose tips are not blank,
     * with no usability check on the amount.
     */
    private fun getRecommendModel(): PayDiscountInfo? {
        payData.paymentCacheBean?.discountCacheModel?.discountModelList?.forEach {
            if (it.discountKey == payData.paymentCacheBean?.thirdPaySupportBottomDiscount?.value
                && !it.thirdRetainTips.isBlank()
            ) {
                return it
            }
        }
        return null
    }

    /**
     * Gives an empty string when no item is chosen, so every trace still gets a promotionid entry.
     */
    private fun bottomDiscountPromotionid(): String {
        return bottomItemModel?.promotionId ?: ""
    }

    /**
     * If neither lookup finds anything, bottomItemModel stays null and updateView always hides the
     * banner.
     */
    private fun getBottomItemModel() {
        getDiscountModel()?.let {
            bottomItemModel = it
        } ?: run {
            getRecommendModel()?.let {
                bottomItemModel = it
            }
        }
    }

    private fun bottomDiscountModelAvailabale(): Boolean {
        if (bottomItemModel == null) {
            return false
        }
        // Category 1 is shown only with non-blank tips, and category 2 only when the installment
        // info is usable and the installment switch is off. Any other category is never shown.
        if (bottomItemModel?.category == 1) {    //这里只判断了营销的pay_third_retain_tips 不为空
            bottomItemModel?.thirdRetainTips?.let {
                return !it.isBlank()
            } ?: return false
        } else if (bottomItemModel?.category == 2) {
            if (payData.paymentCacheBean?.takeSpendViewModel?.info?.isCanUse == true && payData.paymentCacheBean != null && !payData.paymentCacheBean?.isTakeSpendSwitch!!) {
                return true
            }
        }
        return false
    }

    /**
     * Gives an empty string when the item has no tips, so the label is cleared rather than keeping
     * older text.
     */
    private fun bottomDiscountModelText(): String {
        return bottomItemModel?.thirdRetainTips ?: ""
    }

    //点击底部优惠引导
    fun clickDiscountItem() {
        val discountAndRecommendPresenter = DiscountAndRecommendPresenter(payData)
        // For category 2 the current discount is cleared and the installment view model is passed
        // under key 128 to thirdAndTakeSpend. Otherwise the item goes to dealWithDiscount.
        if (bottomItemModel?.category == 2) {
            payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
            val map = SparseArray<Any?>()
            map.put(128, payData.paymentCacheBean?.takeSpendViewModel)
            discountAndRecommendPresenter.thirdAndTakeSpend(map, null)
        } else {
            discountAndRecommendPresenter.dealWithDiscount(bottomItemModel)
        }

    }


}
