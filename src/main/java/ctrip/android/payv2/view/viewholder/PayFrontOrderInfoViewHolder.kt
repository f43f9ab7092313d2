/*
 * Builds the order-summary header of a pay screen from a PaymentCacheBean and keeps it filled.
 * initView inflates the layout, looks up its child views, fills the title and detail lines, then
 * decides whether the clickable detail row is shown. setOrderSummary, which refreshView also runs,
 * takes the main order amount, subtracts a selected cash coupon and shows the result in the title.
 * Only when a coupon is selected does it also fill the explanation, struck-through original price
 * and repayment-tip lines. The other methods change views only through safe calls, so before
 * initView they do nothing.
 */
package ctrip.android.payv2.view.viewholder

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayAnimationUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.fragment.PayFrontOrderInfoFragment
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.PayTypeFragmentUtil
import ctrip.android.payv2.view.PayUtil
import ctrip.android.payv2.view.utils.go2HalfFragment
import ctrip.foundation.FoundationContextHolder

import java.math.BigDecimal

/**
 * activity is used only for its fragment manager when the detail sheet opens. mCacheBean is a var
 * and is read again on every refresh.
 */
class PayFrontOrderInfoViewHolder constructor(
    private val activity: FragmentActivity?,
    val context: Context,
    var mCacheBean: PaymentCacheBean?
) : OrderInfoViewHolder() {

    var tvTotalPrice: TextView? = null
    var llOrderdeitl: LinearLayout? = null
    var tvAddtionInfo: TextView? = null
    var linPriceExplain: LinearLayout? = null
    var tvPriceExplain: TextView? = null
    var tvOrderAmount: TextView? = null
    var tvRepaymentTip: TextView? = null
    var orderAdditionalInfoView: LinearLayout? = null
    /**
     * Default action for the detail row, run after the summary is saved and the click trace is
     * logged.
     */
    private var orderDetailKeyClickListener: (() -> (Unit))? = { jumpToDetailInfoDialog() }

    override fun initView(): View? {
        // Inflated with no parent, so the caller must attach the returned view itself.
        orderAdditionalInfoView = LayoutInflater.from(context).inflate(R.layout.pay_front_orderdetail_layout_v2, null) as LinearLayout
        tvTotalPrice = orderAdditionalInfoView?.findViewById(R.id.payv2_tvTotalPrice)
        llOrderdeitl = orderAdditionalInfoView?.findViewById(R.id.payv2_llOrderdeitl)
        tvAddtionInfo = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfo)
        linPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_pay_linear)
        tvPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_amount)
        tvOrderAmount = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_order_amount)
        tvRepaymentTip = orderAdditionalInfoView?.findViewById(R.id.payv2_tv_order_repaymentTip)
        // The amounts are filled before the detail-row visibility is decided.
        setOrderSummary()
        setPayOrderAdditionalInfoView()
        return orderAdditionalInfoView
    }

    /**
     * Null until initView has run.
     */
    override fun getView() = orderAdditionalInfoView

    /**
     * Re-renders the amounts only and leaves the detail row's visibility and listener as they are.
     */
    override fun refreshView() {
        setOrderSummary()
    }

    fun setPayOrderAdditionalInfoView() {
        // When the check fails, judgePayOrderAdditionalInfo has already hidden the row.
        if (judgePayOrderAdditionalInfo()) {
            refreshAdditionalInfoViewVisibility(View.VISIBLE)
        }
    }

    override fun setOrderSummary() {
        setDetailInfo()
        tvAddtionInfo?.text = mCacheBean?.orderInfoModel?.orderTitle
    }

    private fun setDetailInfo() {
        val payType: String? = mCacheBean?.takeSpendViewModel
            ?.financeExtendPayWayInformationModel?.zeroFirstPayTip
        var hasAvailableCoupon = false
        val coupon = mCacheBean?.stageInfoModel?.fetchSelectedCoupon()
        var couponValue = if (coupon != null) {
            if (coupon.value.isNullOrEmpty()) {
                0L
            } else {
                // Turns the coupon value into hundredths and truncates toward zero, so "12.5"
                // becomes 1250. Text that is not a number makes BigDecimal throw.
                BigDecimal(coupon.value).multiply(BigDecimal(100)).toLong()
            }
        } else {
            0L
        }
        // only a cash coupon reduces the amount shown
        if (couponValue > 0 && coupon != null && coupon.activityType == "CASH_COUPON") {
            hasAvailableCoupon = true
        } else {
            couponValue = 0L
        }
        val mainAmount: Long? = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
        val mainCurrency: String? =  mCacheBean?.orderInfoModel?.mainCurrency
        // The amount is not clamped here, so with 10000 and a 1250 coupon it is 8750, and a
        // coupon above the total gives a negative value that setOrderAmount then hides and the
        // title shows as zero.
        val payAmount : Long = (mainAmount ?: 0L) - couponValue
        // Only the title gets the clamped amount. setOrderInfo receives the raw value.
        setOrderTitle(payType, CharsHelper.getFormatCurrency(mainCurrency), payAmount.coerceAtLeast(0L))
        // With no selected coupon, the explanation, original-price and repayment lines keep
        // whatever state the layout or an earlier call left them in.
        if (coupon == null) {
            return
        }
        setOrderInfo(payType, CharsHelper.getFormatCurrency(mainCurrency), mainAmount, hasAvailableCoupon, payAmount)
    }

    private fun setOrderInfo(orderTip: String?, mainCurrency: String?, mainAmount: Long?, hasAvailableCoupon: Boolean, payAmount: Long) {
        // order amount
        setOrderAmount(orderTip, mainCurrency, payAmount, hasAvailableCoupon)

        // original amount, struck through
        if (hasAvailableCoupon) {
            // A null or non-positive main amount leaves tvOrderAmount as it was.
            mainAmount?.takeIf { it > 0 }?.let {
                var originPrice = "($mainCurrency${PayAmountUtils.toDecimalString(it)})"
                // The original price is wrapped in parentheses only when a pay tip precedes it.
                if (orderTip.isNullOrBlank()) {
                    originPrice = "$mainCurrency${PayAmountUtils.toDecimalString(it)}"
                }
                tvOrderAmount?.visibility = View.VISIBLE
                tvOrderAmount?.text = originPrice
                // Assigning the flags replaces every existing paint flag with just strike-through
                // and anti-alias.
                tvOrderAmount?.paint?.flags = (Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            }
        } else {
            tvOrderAmount?.visibility = View.GONE
        }

        val repaymentTip: String? = mCacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel?.repaymentTip
        if (!repaymentTip.isNullOrBlank()) {
            tvRepaymentTip?.visibility = View.VISIBLE
            // These checks read the visibilities set earlier in this same pass, so this block must
            // stay after them. When either line is visible, the tip is joined to it with a
            // full-width comma.
            val orderSummaryVisible = tvPriceExplain?.visibility == View.VISIBLE
            val orderAmountVisible = tvOrderAmount?.visibility == View.VISIBLE
            val text = if (orderSummaryVisible || orderAmountVisible) {
                "，$repaymentTip"
            } else {
                repaymentTip
            }
            tvRepaymentTip?.text = text
        } else {
            tvRepaymentTip?.visibility = View.GONE
        }

        // Expands the price-explanation container from 0 to 15 dp.
        PayAnimationUtil.expandAnimation(linPriceExplain,
                0, ViewUtil.dp2px(FoundationContextHolder.context, 15))
    }

    private fun setOrderAmount(orderTip: String?, mainCurrency: String?, payAmount: Long, hasAvailableCoupon: Boolean) {
        if (!orderTip.isNullOrBlank()) {
            // With a tip, a payable amount of zero or less leaves tvPriceExplain unchanged rather
            // than hiding it.
            payAmount.takeIf { it > 0 }?.let {
                tvPriceExplain?.visibility = View.VISIBLE
                tvPriceExplain?.text = "订单总额 $mainCurrency${PayAmountUtils.toDecimalString(it)}"
            }
        } else if (hasAvailableCoupon) {
            tvPriceExplain?.visibility = View.VISIBLE
            // With no tip but a cash coupon, only the label is shown. The amount appears struck
            // through in tvOrderAmount.
            tvPriceExplain?.text = "订单总额 "
        } else {
            tvPriceExplain?.visibility = View.GONE
        }
    }

    private fun setOrderTitle(orderTip: String?, mainCurrency: String?, payAmount: Long) {
        if (!orderTip.isNullOrBlank()) {
            // "a**b**c" splits into a prefix, an emphasized middle and a suffix. Parts after the
            // third are ignored.
            val payTips = orderTip.split("**")
            // With fewer than three parts, the title text is left untouched.
            if (payTips.size >= 3) {
                PayUtil.setFrontConvexShow(
                        context, tvTotalPrice, payTips[0], payTips[1], payTips[2],
                        R.style.pay_text_17_333333, R.style.pay_text_34_333333_bold)
            }
        } else {
            // With no tip, the currency and clamped amount are shown with an empty prefix.
            PayUtil.setConvexAmountShow(
                    context, tvTotalPrice, "", mainCurrency, payAmount,
                    R.style.pay_text_20_333333, R.style.pay_text_20_333333_bold,
                    R.style.pay_text_34_333333_bold, R.style.pay_text_34_333333_bold)
        }
    }

    override fun refreshAdditionalInfoViewVisibility(visibility: Int) {
        llOrderdeitl?.visibility = visibility
        if (visibility == View.VISIBLE) {
            // The listener is attached only when the row is shown. Hiding the row leaves any
            // earlier listener in place.
            llOrderdeitl?.setOnClickListener {
                PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
                val payOrderCommModel = mCacheBean?.orderInfoModel?.payOrderCommModel
                PayLogUtil.logTrace("c_pay_prepose_detail_click", PayLogUtil.getTraceExt(payOrderCommModel))
                orderDetailKeyClickListener?.invoke()
            }
        }
    }

    private fun jumpToDetailInfoDialog() {
        val payOrderCommModel = mCacheBean?.orderInfoModel?.payOrderCommModel
        val fragment = PayFrontOrderInfoFragment.getInstance(payOrderCommModel)
        go2HalfFragment(activity?.supportFragmentManager, fragment)
    }

    override fun judgePayOrderAdditionalInfo(): Boolean {
        // Both a display title and a displayable main price are needed. Otherwise the row is
        // hidden here as a side effect.
        if (mCacheBean?.displayTitle.isNullOrEmpty() || mCacheBean?.orderInfoModel?.mainOrderAmount?.getPriceValueForDisplay().isNullOrEmpty()) {
            refreshAdditionalInfoViewVisibility(View.GONE)
            return false
        }
        return true
    }
}
