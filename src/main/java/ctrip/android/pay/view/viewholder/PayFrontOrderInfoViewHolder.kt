/*
 * Builds and refreshes the order header of the front payment page from a PaymentCacheBean.
 * initView inflates the layout and chooses which amount widgets are visible from the selected pay
 * type. It then fills the title and price texts, and shows the order-detail row only when a title
 * and a displayable amount exist. When the pay type includes flag 512, an optional tip and a cash
 * coupon produce a split, styled title, a struck-through original total and a repayment tip.
 * Otherwise the amount view shows the reduced order amount. refreshView re-reads the cache bean
 * and relies on the views that initView created.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.fragment.PayFrontOrderInfoFragment
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.commonview.PayAmountView
import ctrip.android.pay.view.sdk.ordinarypay.OrderInfoDiscountUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.foundation.FoundationContextHolder
import java.math.BigDecimal

/**
 * Every view is a nullable field that stays null until initView runs, so calls made before then
 * silently do nothing through their safe calls.
 */
class PayFrontOrderInfoViewHolder(
    private val activity: FragmentActivity?,
    val context: Context,
    var mCacheBean: PaymentCacheBean?
) : OrderInfoViewHolder() {
    /**
     * Read once in initView; refreshView and setOrderInfo reuse this cached value, so a tip
     * changed in the cache bean later is ignored until initView runs again.
     */
    private var orderTip: String? = null
    var orderAdditionalInfoView: LinearLayout? = null
    var tvOrderAmount: TextView? = null
    var tvRepaymentTip: TextView? = null
    var tvTotalPrice: TextView? = null
    var llOrderdeitl: LinearLayout? = null
    var tvAddtionInfo: TextView? = null
    var linPriceExplain: LinearLayout? = null
    var tvPriceExplain:TextView ?= null
    var payAmountView:PayAmountView?= null

    override fun initView(): View? {
        orderAdditionalInfoView =
            LayoutInflater.from(context).inflate(R.layout.pay_front_orderdetail_layout_v2, null) as LinearLayout
        tvTotalPrice = orderAdditionalInfoView?.findViewById(R.id.payv2_tvTotalPrice)
        llOrderdeitl = orderAdditionalInfoView?.findViewById(R.id.payv2_llOrderdeitl)
        tvAddtionInfo = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfo)
        linPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_pay_linear)
        tvPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_amount)
        tvOrderAmount = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_order_amount)
        tvRepaymentTip = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_order_repaymentTip)
        payAmountView = orderAdditionalInfoView?.findViewById(R.id.payv2_tvTotalPrice_amount)
        payAmountView?.setAmountModel()
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        // With flag 512 the price-explain row is shown, and the styled tip in tvTotalPrice
        // replaces the amount view only when a tip exists.
        if (PaymentType.containPayType(payType, 512)) {
            orderTip = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.zeroFirstPayTip
            linPriceExplain?.visibility = View.VISIBLE
            if(orderTip.isNullOrBlank()){
                tvTotalPrice?.visibility = View.GONE
                payAmountView?.visibility = View.VISIBLE
            }else{
                tvTotalPrice?.visibility = View.VISIBLE
                payAmountView?.visibility = View.GONE
            }
        } else {
            linPriceExplain?.visibility = View.GONE
            tvTotalPrice?.visibility = View.GONE
            payAmountView?.visibility = View.VISIBLE
        }
        // Texts are filled only after visibilities are chosen; the detail-row check runs last and
        // may hide that row.
        setOrderSummary()
        setPayOrderAdditionalInfoView()
        return orderAdditionalInfoView
    }

    override fun getView(): View? {
        return orderAdditionalInfoView
    }

    override fun refreshView() {
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (PaymentType.containPayType(payType, 512)) {
            // The amount view is animated only when no tip is shown, because otherwise it is GONE;
            // the price texts are then rebuilt for the current coupon.
            if(orderTip.isNullOrBlank()){
                payAmountView?.excuteAmountChangeAnim(
                    OrderInfoDiscountUtil(mCacheBean).getReducedOrderAmount(),
                    ""
                )
            }
            setOrderInfo()
        } else {
            var mainTotalPriceStr = ""
            // When a deduction applies, the currency string plus the decimal form of
            // mainOrderAmount is passed as the second animation text; with no deduction it stays
            // empty.
            if (OrderInfoDiscountUtil(mCacheBean).isDeductionsAmount()){
                val mainCurrency = mCacheBean?.orderInfoModel?.mainCurrency
                val currencyStr = CharsHelper.getFormatCurrency(mainCurrency)
                mainTotalPriceStr = currencyStr+PayAmountUtils.toDecimalString( mCacheBean!!.orderInfoModel.mainOrderAmount.priceValue)
            }
            payAmountView?.excuteAmountChangeAnim(
                OrderInfoDiscountUtil(mCacheBean).getReducedOrderAmount(),
                mainTotalPriceStr
            )
        }
    }

    /**
     * Only shows the row; hiding happens inside judgePayOrderAdditionalInfo when its checks fail.
     */
    fun setPayOrderAdditionalInfoView() {
        if (judgePayOrderAdditionalInfo()) {
            refreshAdditionalInfoViewVisibility(View.VISIBLE)
        }
    }

    override fun setOrderSummary() {
        setDetailInfo()
        tvAddtionInfo?.text = mCacheBean?.orderInfoModel?.orderTitle
    }

    /**
     * Payable amount is the main amount minus the cash coupon, e.g. 10000 minus 1500 gives 8500.
     * The title gets the clamped value and the price texts get the raw value.
     */
    private fun setDetailInfo(){
        val takeSpendCoupon = getTakeSpendCoupon()
        val mainAmount = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
        val mainCurrency = mCacheBean?.orderInfoModel?.mainCurrency
        val currencyStr = CharsHelper.getFormatCurrency(mainCurrency)
        // Can go to zero or below when the coupon covers the whole amount; setOrderAmount skips
        // the total text in that case, and the title shows zero.
        val payAmount = (mainAmount ?: 0L) - takeSpendCoupon.second
        setOrderTitle(orderTip,currencyStr,payAmount.coerceAtLeast(0L))
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        // Without flag 512 there is no coupon or tip block, so only the title is set.
        if (!PaymentType.containPayType(payType, 512)) {
            return
        }
        setOrderInfo(
            orderTip,
            currencyStr,
            mainAmount,
            takeSpendCoupon.first,
            payAmount
        )
    }

    /**
     * Same computation as setDetailInfo but leaves the title alone; refreshView uses it so the
     * price texts follow a newly selected coupon.
     */
    private fun setOrderInfo() {
        val takeSpendCoupon = getTakeSpendCoupon()
        val mainAmount = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
        val mainCurrency = mCacheBean?.orderInfoModel?.mainCurrency
        val currencyStr = CharsHelper.getFormatCurrency(mainCurrency)
        val payAmount = (mainAmount ?: 0L) - takeSpendCoupon.second
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (!PaymentType.containPayType(payType, 512)) {
            return
        }
        setOrderInfo(
            orderTip,
            currencyStr,
            mainAmount,
            takeSpendCoupon.first,
            payAmount
        )
    }

    /**
     * Returns whether a cash coupon applies and its amount in hundredths, e.g. value "15.5"
     * becomes 1550. Any other activity type, or a value truncating to 0 such as "0.004", yields
     * (false, 0), as does a missing pay-type flag or coupon. A non-numeric value makes the
     * BigDecimal constructor throw.
     */
    private fun getTakeSpendCoupon():Pair<Boolean,Long>{
        var hasAvailableCoupon = false
        var takeSpendDiscountAmount: Long = 0
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        if (PaymentType.containPayType(payType, 512)) {
            val currentDiscountInfo = mCacheBean?.stageInfoModel?.fetchSelectedCoupon()
            if (currentDiscountInfo != null && !currentDiscountInfo.value.isNullOrEmpty()) {
                takeSpendDiscountAmount = BigDecimal(currentDiscountInfo.value).multiply(BigDecimal(100)).toLong()
                if (takeSpendDiscountAmount > 0 && "CASH_COUPON" == currentDiscountInfo.activityType) {
                    hasAvailableCoupon = true
                } else {
                    hasAvailableCoupon = false
                    takeSpendDiscountAmount = 0
                }
            }
        }
        return Pair(hasAvailableCoupon,takeSpendDiscountAmount)
    }

    /**
     * setOrderAmount runs first because the repayment-tip prefix below depends on the visibility
     * it leaves on tvPriceExplain.
     */
    private fun setOrderInfo(repaymentTipPart1: String?,currencyStr:String,mainAmount: Long?, hasAvailableCoupon: Boolean, payAmount: Long) {
        setOrderAmount(repaymentTipPart1, currencyStr,payAmount,hasAvailableCoupon)
        //1、订单总额
        if (hasAvailableCoupon) {
            // If the coupon applies but mainAmount is missing or not positive, tvOrderAmount keeps
            // whatever visibility it already had.
            if (mainAmount != null && mainAmount > 0) {
                val totalAmount = mainAmount
                // With a tip, the original total is parenthesised after the tip's amount; without
                // one, it follows the bare "订单总额 " label.
                var repaymentTipPart2 = String.format("(%1\$s%2\$s)", currencyStr, PayAmountUtils.toDecimalString(totalAmount))
                if (repaymentTipPart1.isNullOrBlank()) {
                    repaymentTipPart2 =  currencyStr + PayAmountUtils.toDecimalString(totalAmount)
                }
                tvOrderAmount?.visibility = View.VISIBLE
                tvOrderAmount?.text = repaymentTipPart2
                // Assigning the flags turns on strike-through and anti-alias and clears any other
                // paint flags.
                tvOrderAmount?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
        } else {
            tvOrderAmount?.visibility = View.GONE
        }

        val repaymentTip = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.repaymentTip
        if (repaymentTip.isNullOrBlank()) {
            tvRepaymentTip?.visibility = View.GONE
        } else {
            tvRepaymentTip?.visibility = View.VISIBLE
            var repayTip = repaymentTip.toString()
            // A leading full-width comma joins the repayment tip onto whichever amount text is
            // visible; when neither is visible the tip stands alone.
            if (tvPriceExplain?.visibility == View.VISIBLE) repayTip = "，$repaymentTip"
            else if (tvOrderAmount?.visibility == View.VISIBLE) repayTip = "，$repaymentTip"
            tvRepaymentTip?.text = repayTip
        }
        // Runs on every call, so each refresh under flag 512 replays this expansion with the 0 and
        // 15dp arguments.
        PayAnimationUtil.expandAnimation(linPriceExplain,0,ViewUtil.dp2px(FoundationContextHolder.context,15))
    }

    /**
     * Three cases: a tip makes the label carry the payable amount; a coupon alone leaves the label
     * bare for tvOrderAmount to complete; with neither, the label is hidden.
     */
    private fun setOrderAmount(repaymentTipPart1: String?,currencyStr:String,payAmount: Long,hasAvailableCoupon: Boolean){
        if(!repaymentTipPart1.isNullOrBlank()){
            val orderAmount = if(payAmount <=0) null else payAmount
            // This early return leaves tvPriceExplain at its previous visibility, which
            // setOrderInfo then reads for the repayment-tip prefix.
            if(orderAmount == null)return
            tvPriceExplain?.visibility = View.VISIBLE
            tvPriceExplain?.text = "订单总额 $currencyStr${PayAmountUtils.toDecimalString(orderAmount)}"
        }else if(hasAvailableCoupon){
            tvPriceExplain?.visibility = View.VISIBLE
            tvPriceExplain?.text = "订单总额 "
        }else{
            tvPriceExplain?.visibility = View.GONE
        }
    }

    private fun setOrderTitle(repaymentTipPart1: String?,currencyStr:String,payAmount: Long){
        // Shared by the flag-2 path and the no-tip path so both render the amount with the same
        // styles.
        fun setAmount(){
            payAmountView?.initAmountView(
                payAmount,
                currencyStr,
                R.style.pay_text_20_333333_bold,
                R.style.pay_text_34_333333_bold,
                R.style.pay_text_34_333333_bold
            )
        }
        val payType = mCacheBean?.selectPayInfo?.selectPayType ?: 0
        // Flag 2 always uses the plain amount view, even when a tip exists.
        if(PaymentType.containPayType(payType, 2)){
            setAmount()
            return
        }
        if (!repaymentTipPart1.isNullOrBlank()) {
            // tip text is split into three styled parts by "**"
            val parts = repaymentTipPart1.split("**")
            // With fewer than three parts, e.g. a tip without "**", tvTotalPrice is left unset,
            // and parts after the third are ignored; "a**b**c" gives a, b and c.
            if(parts.size >= 3){
                val part1 = parts[0]
                val part2 = parts[1]
                val part3 = parts[2]
                PayUtil.setFrontConvexShow(
                    context,
                    tvTotalPrice,
                    part1,
                    part2,
                    part3,
                    R.style.pay_text_17_333333,
                    R.style.pay_text_34_333333_bold
                )
            }
        } else {
            setAmount()
        }
    }

    override fun refreshAdditionalInfoViewVisibility(visibility: Int) {
        llOrderdeitl?.visibility = visibility
        // The listener is attached only when showing; hiding leaves any earlier listener on the
        // row, which is then GONE.
        if(visibility == View.VISIBLE){
            llOrderdeitl?.setOnClickListener {
                PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
                val traceExt = PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel)
                PayLogUtil.logTrace("c_pay_prepose_detail_click", traceExt)
                orderDetailKeyClickListener?.invoke()
            }
        }
    }

    /**
     * Invoked through a safe call, so a null value would make clicks only save the summary and log
     * the trace.
     */
    private var orderDetailKeyClickListener: (() -> Unit)? = {
        jumpToDetailInfoDialog()
    }

    private fun jumpToDetailInfoDialog(){
        val commModel = mCacheBean?.orderInfoModel?.payOrderCommModel
        val fragment = PayFrontOrderInfoFragment.getInstance(commModel)
        // A null activity passes a null fragment manager on to go2HalfFragment.
        go2HalfFragment(activity?.supportFragmentManager, fragment)
    }

    /**
     * Both the display title and the display-formatted main amount must be non-empty. If either
     * check fails, the detail row is hidden as a side effect before false is returned.
     */
    override fun judgePayOrderAdditionalInfo(): Boolean {
        val displayTitle = mCacheBean?.displayTitle
        if(displayTitle.isNullOrEmpty()){
            refreshAdditionalInfoViewVisibility(View.GONE)
            return false
        }

        val displayAmount = mCacheBean?.orderInfoModel?.mainOrderAmount?.getPriceValueForDisplay()
        if(displayAmount.isNullOrEmpty()){
            refreshAdditionalInfoViewVisibility(View.GONE)
            return false
        }
        return true
    }

}
