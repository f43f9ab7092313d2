/*
 * Builds the order amount header of a payment page and keeps its displayed amount in step with the
 * selected discount. initView inflates the layout, either through the given ViewStub or with no
 * parent, finds the child views, fills the title and amounts from mCacheBean, and then decides
 * whether to show the detail arrow row. Clicking that row logs a trace and opens the order detail
 * page at the arrow's vertical position. updateView, only in A/B variant B, animates the main
 * amount down by a qualifying fixed discount and shows its text. Every view field stays null until
 * initView has run.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.ctrip.ubt.mobile.util.PxDipUtil

import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.utils.PriceUtil
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.payv2.R
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.commonview.PayAmountView
import ctrip.android.payv2.view.utils.DiscountUtils
import ctrip.android.payv2.view.viewmodel.PayInfoModel

/**
 * viewStub may be null, and then the layout is inflated without a parent, so the caller must
 * attach the returned view itself.
 */
class OrdinaryOrderInfoViewHolder(val context: Context, val viewStub: ViewStub?, var mCacheBean: PaymentCacheBean?) : OrderInfoViewHolder() {
    private val layoutResource = R.layout.payv2_type_ordinary_amount_orderdetail_v2
    var orderAdditionalInfoView: LinearLayout? = null
    var tvPriceExplain: TextView? = null
    var llOrderdeitl: LinearLayout? = null
    var tvAddtionInfo: TextView? = null
    var tvAddtionInfoShow: TextView? = null
    var llAdditionInfoArrow: LinearLayout? = null // 用来显示和隐藏箭头
    var payAmountView: PayAmountView? = null
    /**
     * Reused buffer that getLocationInWindow fills with x and y; only index 1, the y value, is
     * read.
     */
    var location: IntArray? = IntArray(2)
    private var orderDetailKeyClickListener: (() -> (Unit))? = null

    /**
     * The listener is built once here but only takes effect after
     * refreshAdditionalInfoViewVisibility(VISIBLE) attaches it to llOrderdeitl.
     */
    init {
        orderDetailKeyClickListener = {
            val code = PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
            PayLogUtil.logTrace("c_pay_newtitle_orderdetail", code as? HashMap<String, Any?>)
            jumpToDetailInfoDialog()
        }
    }

    override fun initView(): View? {
        // A ViewStub can be inflated only once, so initView must not be called twice on the same
        // stub; the inflated layout takes the stub's place in its parent.
        if(viewStub != null){
            viewStub?.layoutResource = layoutResource
            val inflate = viewStub?.inflate();
            orderAdditionalInfoView = inflate as? LinearLayout
        }else{
            orderAdditionalInfoView = LayoutInflater.from(context).inflate(layoutResource,null) as LinearLayout
        }

        payAmountView = orderAdditionalInfoView?.findViewById(R.id.payv2_tvTotalPrice)
        tvPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_tvPriceExplain)
        llOrderdeitl = orderAdditionalInfoView?.findViewById(R.id.payv2_llOrderdeitl)
        tvAddtionInfo = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfo)
        tvAddtionInfoShow = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfoShow)
        llAdditionInfoArrow = orderAdditionalInfoView?.findViewById(R.id.payv2_llAddtionInfoShow) // 用来显示和隐藏箭头

        // The summary is filled first; the arrow check that follows may hide the arrow row as a
        // side effect.
        setOrderSummary() //先填充价格，标题，二级货币
        setPayOrderAdditionalInfoView() // 判断是否需要设置箭头
        return orderAdditionalInfoView
    }

    override fun getView(): View? {
        return orderAdditionalInfoView
    }

    /**
     * This path only ever shows the row; hiding happens inside judgePayOrderAdditionalInfo when
     * its check fails.
     */
    fun setPayOrderAdditionalInfoView() {
        if (judgePayOrderAdditionalInfo()) {
            refreshAdditionalInfoViewVisibility(View.VISIBLE)
        }
    }

    override fun refreshView() {

    }

    override fun setOrderSummary() {
        if (tvAddtionInfo != null) {//订单总结
            tvAddtionInfo?.text = mCacheBean?.orderInfoModel?.orderTitle
        }
        //主币
        val mainCurrency = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
        val mainCurSymbol = mCacheBean?.orderInfoModel?.mainCurrency
        val mainFormat = CharsHelper.getFormatCurrency(mainCurSymbol)
        //副币
        val slaveCurrency = mCacheBean?.orderInfoModel?.slaveOrderAmount?.priceValue
        val slaveCurSymbol = mCacheBean?.orderInfoModel?.slaveCurrency
        val slave = PriceUtil.formatCNYCurrency(slaveCurSymbol)

        var priceSmallStyle = R.style.pay_text_20_333333
        var priceBoldStyle = R.style.pay_text_20_333333_bold
        var priceLargeStyle = R.style.pay_text_34_333333_bold

        // Variant B swaps all three styles for larger text sizes; otherwise the defaults above
        // stay.
        if (PayABTest.isPayJeysVersionB()) {
            //替换上面的Style
            priceSmallStyle = R.style.pay_text_24_333333
            priceBoldStyle = R.style.pay_text_24_333333_bold
            priceLargeStyle = R.style.pay_text_39_333333_bold
        }
        payAmountView?.initAmountView(mainCurrency ?: 0L, mainFormat, priceSmallStyle, priceBoldStyle, priceLargeStyle)

        // The secondary currency line is made visible only for a positive amount; otherwise its
        // visibility is left as the layout defines it.
        if (slaveCurrency != null && slaveCurrency > 0) {
            tvPriceExplain?.visibility = View.VISIBLE
            tvPriceExplain?.run {
                val template = PayResourcesUtil.getString(R.string.pay_order_detail_slaveAmount_info)
                val slaveAmount = slave + PayAmountUtils.toDecimalString(slaveCurrency)
                text = String.format(template, slaveAmount)
            }
        }
    }

    /**
     * Each call with VISIBLE saves the order summary again and sets the click listener; GONE hides
     * the row but leaves any listener already attached.
     */
    override fun refreshAdditionalInfoViewVisibility(visibility: Int) {
        llAdditionInfoArrow?.visibility = visibility
        if (visibility == View.VISIBLE) {
            PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
            llOrderdeitl?.setOnClickListener {
                orderDetailKeyClickListener?.invoke()
            }
        }
    }

    private fun jumpToDetailInfoDialog() {
        // The window y coordinate is converted from px to dp before it is passed on; if location
        // is null, 0 is used.
        llAdditionInfoArrow?.getLocationInWindow(location)

        PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
        PayTypeFragmentUtil.go2CRNOrderDetailPage(context as? FragmentActivity, PxDipUtil.px2dip(context, location?.get(1)?.toFloat() ?: 0f), mCacheBean?.orderInfoModel?.payOrderCommModel)
    }

    /**
     * Returns true only when both the display title and the displayable main price are non-empty.
     */
    override fun judgePayOrderAdditionalInfo(): Boolean {
        if (!mCacheBean?.displayTitle.isNullOrEmpty()) {
            if (!mCacheBean?.orderInfoModel?.mainOrderAmount?.getPriceValueForDisplay().isNullOrEmpty()) {
                return true
            }
        }
        refreshAdditionalInfoViewVisibility(View.GONE)
        return false
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // The two stage-related events are ignored; any other event, including a null observable,
        // recomputes the amount and text when variant B is active.
        if (o?.event != "TAKE_SPEND_LOAD_COMPLETE"
                && o?.event != "TAKE_SPEND_SELECT_STAGES") {
            //降文案和降价格放到同一个事件中处理，保证同时更新
            if (PayABTest.isPayJeysVersionB()) {
                val reducedDesc = getReduceDesc()
                // Uses !!, so a null mCacheBean throws here; the flag simply records whether any
                // reduction text exists.
                mCacheBean!!.orderInfoModel.showDiscountDesc = reducedDesc.isNotBlank()
                payAmountView?.excuteAmountChangeAnim(getReducedOrderAmount(), reducedDesc)
            }
        }
    }

    /**
     * Example: a priceValue of 10000 and a converted discount of 2000 give 8000. When the discount
     * does not qualify, the unchanged price is returned.
     */
    private fun getReducedOrderAmount(): Long {
        mCacheBean ?: return 0
        var reducedOrderAmount = mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue
        // 优惠券/礼品卡信息
        var currentDiscountModel: Any? = mCacheBean!!.discountCacheModel.currentDiscountModel
        // A new card from DiscountUtils overrides the cached current discount, and getReduceDesc
        // makes the same choice so that the amount and the text agree.
        val (isNewCard, newCard) = DiscountUtils.isNewCard(mCacheBean)
        if (isNewCard) {
            currentDiscountModel = newCard
        }
        //满减：满足满减条件时从订单金额中扣除优惠金额
        if (currentDiscountModel != null) {
            // The chosen model must be a PayDiscountInfo; the cast is unchecked.
            val mPayDiscountInfo = (currentDiscountModel as PayDiscountInfo)
            if (isFixedDiscountAmount(mPayDiscountInfo)) {
                reducedOrderAmount -= PayAmountUtils.formatY2F(mPayDiscountInfo.discountAmount)
            }
        }
        return reducedOrderAmount
    }

    /**
     * An empty string is the result for "no reduction text", which updateView tests with
     * isNotBlank.
     */
    private fun getReduceDesc(): String {
        // 优惠券/礼品卡信息
        var currentDiscountModel: Any? = mCacheBean?.discountCacheModel?.currentDiscountModel
        val (isNewCard, newCard) = DiscountUtils.isNewCard(mCacheBean)
        if (isNewCard) {
            currentDiscountModel = newCard
        }
        //满足条件时返回优惠文案
        if (currentDiscountModel != null) {
            val mPayDiscountInfo = (currentDiscountModel as PayDiscountInfo)
            if (isFixedDiscountDesc(mPayDiscountInfo)) {
                return mPayDiscountInfo.amountChangeText
            }
        }
        return ""
    }

    /**
     * All three must hold: type 1, a positive converted discount, and a still-to-pay value at
     * least the converted minimum. For example, 5000 against a minimum of 5000 qualifies because
     * the comparison is >=.
     */
    private fun isFixedDiscountAmount(currentDiscountModel: PayDiscountInfo): Boolean {
        return if (currentDiscountModel.discountType == 1
                && PayAmountUtils.formatY2F(currentDiscountModel.discountAmount) > 0
                && mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue >=
                PayAmountUtils.formatY2F(currentDiscountModel.availableMinAmount)) {
            true
        } else {
            false
        }
    }

    /**
     * 是否满足满减最低要求
     */
    private fun isFixedDiscountDesc(currentDiscountModel: PayDiscountInfo): Boolean {
        // For type 1 the test matches isFixedDiscountAmount, so the text appears exactly when the
        // amount is reduced.
        if (currentDiscountModel.discountType == 1) {
            return if (PayAmountUtils.formatY2F(currentDiscountModel.discountAmount) > 0
                    && mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue >=
                    PayAmountUtils.formatY2F(currentDiscountModel.availableMinAmount)) {
                true
            } else {
                false
            }
        } else {
            // For other types, text can appear only under the deduct-copy variant B.
            // getReducedOrderAmount never subtracts these types, so the price stays the same while
            // the text changes.
            if (!PayABTest.isDeductCopyB()) {
                return false
            }
            return mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue >= PayAmountUtils.formatY2F(currentDiscountModel.availableMinAmount)
        }
    }

}
