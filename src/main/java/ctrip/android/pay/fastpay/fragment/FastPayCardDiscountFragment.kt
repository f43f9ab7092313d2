/*
 * Shows the fast-pay page that lists bank and credit card discounts. The presenter turns the
 * cached order data into one view model per card, and initView passes that list to the content
 * view and logs it as a trace. Two callbacks are wired when the content view is created: tapping a
 * discount opens its rule page, and the type click goes to gotoBindCard. initPresenter has to run
 * before initView, because a null presenter leaves the page with a null discount list.
 */
package ctrip.android.pay.fastpay.fragment

import android.os.Bundle
import android.view.View
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.function.activityrule.FastPayActivityRuleManager
import ctrip.android.pay.fastpay.presenter.FastPayCardDiscountPresenter
import ctrip.android.pay.fastpay.widget.FastPayCardDiscountsViews
import ctrip.android.pay.fastpay.widget.PayCardView
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.text.CharsSplitter
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil

/**
 * @Des: 快速支付-支持银行及信用卡优惠
 */
class FastPayCardDiscountFragment : PaymentBaseFastFragment() {

    var contentView: FastPayCardDiscountsViews? = null
    var presenter: FastPayCardDiscountPresenter? = null


    /**
     * context!! throws if the fragment is not attached. Both callbacks are set before the view is
     * wrapped in PayCardView.
     */
    override fun initContentView(): View {
        contentView = FastPayCardDiscountsViews(context!!)
        contentView?.orderInfo = mCacheBean?.orderInfoModel?.payOrderCommModel
        contentView?.clickDiscountListener = ::goRuleDescriptionPage
        contentView?.clickType = ::gotoBindCard
        return PayCardView(context, contentView!!)
    }

    override fun initView() {
        mRootView?.titleView?.setTitle(getString(R.string.pay_fast_pay_bank_discount))
        mRootView?.bottomView?.visibility = View.GONE
        // A null presenter gives null here, so the view gets no discounts and the trace log fields
        // stay empty.
        val discounts = presenter?.buildCardDiscountViewModels()
        setDiscountTraceLog(discounts)
        contentView?.updateCardDiscountView(discounts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logPage("c_postpay_morepromotion_select", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel), ViewUtil.findPageviewIdentify(this))
    }

    override fun initPresenter() {
        presenter = FastPayCardDiscountPresenter(mCacheBean)
    }

    /**
     * 打开优惠活动规则说明页
     */
    fun goRuleDescriptionPage(discount: PDiscountInformationModel?) {
        // A null discount does nothing, so no rule page opens.
        if (discount == null) return
        // The rule manager is keyed by the change-card half fragment's tag, not by a tag of this
        // fragment.
        var mActivityRuleManager = FastPayActivityRuleManager.getInstant(FastPayChangeCardHalfFragment.FastPayChangeCardHalfFragment_TAG, discount.promotionId, activity?.supportFragmentManager)
        var model  = LogTraceViewModel()
        // Missing order data falls back to orderId 0, an empty requestId and busType 0.
        model.mOrderID = mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId ?: 0
        model.mRequestID = mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId ?: ""
        model.mBuzTypeEnum = mCacheBean?.busType ?: 0
        mActivityRuleManager.setLogTraceViewModel(model)
        mActivityRuleManager.goRuleDescriptionPage()
    }

    override fun clickKeyBack() {
        PayLogUtil.logTrace("c_postpay_morepromotion_select_back", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        super.clickKeyBack()
    }


    /**
     * 埋日志：nond default replenish show  ·  C_postpayPromotionAreaNondefaultShow
     */
    private fun setDiscountTraceLog(discounts: List<FastPayCardDiscountsViews.CardDiscountViewModel>?) {
        // These three splitters are filled in step. Each promotion calls obligedAppend once on all
        // of them, so the n-th entries refer to the same card and promotion.
        var type = CharsSplitter()
        var brand = CharsSplitter()
        var promotionId = CharsSplitter()
        discounts?.let { dcards ->
            for (dcard in dcards) {
                val promotionInfos = dcard.discountInfos
                // A card with no discount infos adds no entries.
                if (promotionInfos == null) continue
                for (promotion in promotionInfos) {
                    type.obligedAppend("promotion")
                    // A missing promotionId or brandId is appended as "", so the positions still
                    // line up.
                    promotionId.obligedAppend(promotion.discount?.promotionId ?: "")
                    brand.obligedAppend(dcard.brandId ?: "")
                }
            }
        }
        val content = PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
        // If getTraceExt returns null, the three puts are skipped and logTrace receives null.
        content?.let {
            it.put("type", type.toString("|"))
        }
        content?.let {
            it.put("promotionid", promotionId.toString("|"))
        }
        content?.let {
            it.put("brand", brand.toString("|"))
        }
        PayLogUtil.logTrace("c_postpay_promotionarea_nondefault_show", content)
    }

}
