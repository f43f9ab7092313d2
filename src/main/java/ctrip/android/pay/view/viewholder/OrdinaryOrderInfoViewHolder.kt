/*
 * Builds and keeps up to date the order summary header of an ordinary payment page. It inflates a
 * layout, from the given ViewStub or directly, then fills in the title, the main amount and an
 * optional secondary-currency line, and resizes the host head view to fit. initView must run
 * first, because it binds the view fields the other methods read through safe calls. Later
 * discount changes arrive from the PayOrdinaryViewModel orderNeedChange LiveData and from
 * updateView; both recompute the reduction text and reduced amount from the shared
 * PaymentCacheBean and animate the amount view.
 */
package ctrip.android.pay.view.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ctrip.ubt.mobile.util.PxDipUtil

import ctrip.android.pay.R
import ctrip.android.pay.business.utils.PriceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.commonview.PayAmountView
import ctrip.android.pay.view.sdk.ordinarypay.OrderInfoDiscountUtil
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel

class OrdinaryOrderInfoViewHolder(
        val context: Context?,
        val viewStub: ViewStub?,
        var mCacheBean: PaymentCacheBean?,
        val payOrdinaryHead: LinearLayout
) : OrderInfoViewHolder() {

    /**
     * The same layout is used whether it comes from the stub or from the direct inflate.
     */
    private val layoutResource = R.layout.payv2_type_ordinary_amount_orderdetail_v2
    var orderAdditionalInfoView: LinearLayout? = null

    var payAmountView: PayAmountView? = null
    var tvPriceExplain: TextView? = null
    var tvAddtionInfo: TextView? = null
    var tvAddtionInfoShow: TextView? = null
    var llOrderdeitl: LinearLayout? = null
    var llAdditionInfoArrow: LinearLayout? = null
    /**
     * Buffer filled with the window x and y by getLocationInWindow; only index 1, the y offset, is
     * read.
     */
    var location: IntArray? = IntArray(2)

    /**
     * Runs when the detail row is clicked: it logs a trace with the order's extension data, then
     * opens the detail page.
     */
    private var orderDetailKeyClickListener: (() -> Unit)? = {
        PayLogUtil.logTrace("c_pay_newtitle_orderdetail", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any?>)
        jumpToDetailInfoDialog()
    }

    /**
     * With a stub, the inflated root is cast with as?, so a non-LinearLayout root leaves every
     * bound view null; the direct path uses a hard cast instead.
     */
    override fun initView(): View? {
        if (viewStub != null) {
            viewStub.layoutResource = layoutResource
            orderAdditionalInfoView = viewStub.inflate() as? LinearLayout
        } else {
            orderAdditionalInfoView = LayoutInflater.from(context).inflate(layoutResource, null) as LinearLayout
        }

        payAmountView = orderAdditionalInfoView?.findViewById(R.id.payv2_tvTotalPrice)
        tvPriceExplain = orderAdditionalInfoView?.findViewById(R.id.payv2_tvPriceExplain)
        llOrderdeitl = orderAdditionalInfoView?.findViewById(R.id.payv2_llOrderdeitl)
        tvAddtionInfo = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfo)
        tvAddtionInfoShow = orderAdditionalInfoView?.findViewById(R.id.payv2_tvAddtionInfoShow)
        llAdditionInfoArrow = orderAdditionalInfoView?.findViewById(R.id.payv2_llAddtionInfoShow)

        // The summary and additional-info steps need the views bound above. The observer is
        // registered last, so the initial amount is already shown before any animation.
        setOrderSummary()
        setPayOrderAdditionalInfoView()

        initOrderObserver()

        return orderAdditionalInfoView
    }

    private fun initOrderObserver() {
        // Registered only when the context is a FragmentActivity. The ViewModel is
        // activity-scoped, so it is shared with other users of the same activity, and observation
        // follows the activity lifecycle.
        val activity = context as? FragmentActivity
        activity?.let {
            ViewModelProvider(it)[PayOrdinaryViewModel::class.java].orderNeedChange.observe(it, Observer {
                val reduceStr = OrderInfoDiscountUtil(mCacheBean).getReduceDesc()
                // The discount description is flagged for display only when the reduce text has
                // non-whitespace characters.
                mCacheBean!!.orderInfoModel.showDiscountDesc = reduceStr.isNotBlank()
                payAmountView?.excuteAmountChangeAnim(OrderInfoDiscountUtil(mCacheBean).getReducedOrderAmount(), reduceStr)
            })
        }
    }

    override fun getView(): View? {
        return orderAdditionalInfoView
    }

    /**
     * Only switches the row on; the hidden case is applied inside judgePayOrderAdditionalInfo.
     */
    fun setPayOrderAdditionalInfoView() {
        val ifShowPayOrderAdditionalInfoView = judgePayOrderAdditionalInfo()
        if (ifShowPayOrderAdditionalInfoView) {
            refreshAdditionalInfoViewVisibility(View.VISIBLE)
        }
    }

    override fun setOrderSummary() {
        val titleDiscountPrice = mCacheBean?.orderInfoModel?.orderTitle
        tvAddtionInfo?.text = titleDiscountPrice

        val amountDisplayPrice = mCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
        val mCurrency = mCacheBean?.orderInfoModel?.mainCurrency
        val formatCurrency = CharsHelper.getFormatCurrency(mCurrency)

        val cnTicketConversionPrice = mCacheBean?.orderInfoModel?.slaveOrderAmount?.priceValue
        val cnCurrency = mCacheBean?.orderInfoModel?.slaveCurrency
        val formatCnCurrency = PriceUtil.formatCNYCurrency(cnCurrency)

        // A missing main amount falls back to 0L.
        payAmountView?.initAmountView(amountDisplayPrice ?: 0L, formatCurrency,
                R.style.pay_text_24_333333,
                R.style.pay_text_24_333333_bold,
                R.style.pay_text_39_333333_bold)


        // 副币种金额大于0时显示换算说明
        cnTicketConversionPrice?.takeIf { it > 0 }?.let { cnPrice ->
            tvPriceExplain?.visibility = View.VISIBLE
            tvPriceExplain?.apply {
                text = String.format(PayResourcesUtil.getString(R.string.pay_order_detail_slaveAmount_info),
                        formatCnCurrency + PayAmountUtils.toDecimalString(cnPrice))
            }
        }

        // The head is 100dp when no conversion line is visible and 120dp when it is. This method
        // only ever sets the explain text VISIBLE, so its state from the layout or from earlier
        // calls decides the height.
        if (tvPriceExplain == null || tvPriceExplain?.visibility != View.VISIBLE) {
            val headParams = payOrdinaryHead.layoutParams as? LinearLayout.LayoutParams
            headParams?.let {
                it.height = ViewUtil.dp2px(100)
                payOrdinaryHead.layoutParams = it
            }
        } else {
            val headParams = payOrdinaryHead.layoutParams as? LinearLayout.LayoutParams
            headParams?.let {
                it.height = ViewUtil.dp2px(120)
                payOrdinaryHead.layoutParams = it
            }
        }
    }

    /**
     * The click listener is attached only on VISIBLE; hiding does not remove a listener attached
     * earlier.
     */
    override fun refreshAdditionalInfoViewVisibility(visible: Int) {
        llAdditionInfoArrow?.visibility = visible

        if (visible == View.VISIBLE) {
            PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
            llOrderdeitl?.setOnClickListener {
                orderDetailKeyClickListener?.invoke()
            }
        }
    }

    private fun jumpToDetailInfoDialog() {
        // The arrow's window y is in pixels and is converted to dip for the detail page; it falls
        // back to 0 if the buffer is null.
        llAdditionInfoArrow?.getLocationInWindow(location)
        PayTypeFragmentUtil.saveOrderSummaryInfo(mCacheBean)
        PayTypeFragmentUtil.go2CRNOrderDetailPage(context as? FragmentActivity, PxDipUtil.px2dip(context, location?.get(1)?.toFloat()
                ?: 0F), mCacheBean?.orderInfoModel?.payOrderCommModel)
    }


    /**
     * Both displayTitle and the display price must be non-empty. For example, a title with an
     * empty price yields false and hides the arrow row as a side effect.
     */
    override fun judgePayOrderAdditionalInfo(): Boolean {

        // 是否有订单概要信息-订单标题、订单金额
        var ifShowPayOrderAdditionalInfoView = false
        if (!mCacheBean?.displayTitle.isNullOrEmpty() &&
                !mCacheBean?.orderInfoModel?.mainOrderAmount?.getPriceValueForDisplay().isNullOrEmpty()) {
            ifShowPayOrderAdditionalInfoView = true
        }
        if (!ifShowPayOrderAdditionalInfoView) {
            refreshAdditionalInfoViewVisibility(View.GONE)
        }

        return ifShowPayOrderAdditionalInfoView
    }

    /**
     * Intentionally empty; refreshes go through updateView or the LiveData observer.
     */
    override fun refreshView() {
    }

    override fun updateView(observable: UpdateSelectPayDataObservable?, model: PayInfoModel?) {

        // This event is ignored entirely and leaves the amount unchanged.
        if (observable?.getEvent() == "TAKE_SPEND_SELECT_STAGES") {
            return
        }

        // When the selected type contains flag 512, the amount animates only on the load-complete
        // event or if stage info was loaded before; otherwise it returns untouched.
        if (PaymentType.containPayType(mCacheBean!!.selectPayInfo.selectPayType, 512)) {

            if (observable?.getEvent() == "TAKE_SPEND_LOAD_COMPLETE" || (mCacheBean?.stageInfoModel?.hasLoadedStageAgo == true)) {
                val reduceStr = OrderInfoDiscountUtil(mCacheBean).getReduceDesc()
                mCacheBean!!.orderInfoModel.showDiscountDesc = reduceStr.isNotBlank()
                payAmountView?.excuteAmountChangeAnim(OrderInfoDiscountUtil(mCacheBean).getReducedOrderAmount(), reduceStr)
            }
            return
        }

        // Every other pay type recomputes the discount and animates on each update.
        val reduceStr = OrderInfoDiscountUtil(mCacheBean).getReduceDesc()
        mCacheBean!!.orderInfoModel.showDiscountDesc = reduceStr.isNotBlank()
        payAmountView?.excuteAmountChangeAnim(OrderInfoDiscountUtil(mCacheBean).getReducedOrderAmount(), reduceStr)
    }

}
