/*
 * Builds and maintains the gift card row on the payment page, driven by the gift card page model
 * held in the shared PaymentCacheBean. The constructor decides whether the row exists at all.
 * initView inflates it and maps the wallet status to one of three row styles. Taps go to a
 * registered callback, and getOnFinishCilck applies the result when the gift card page closes.
 * select-pay events arriving through updateView adjust the row for travel money and large
 * remittance. Both paths write the used amounts and stillNeedToPay back into the cache bean and
 * compare them with snapshots, so that stage data is reset and PRICE_CHANGE is broadcast only when
 * the amount due actually moved. View updates before initView reach null fields and change nothing
 * on screen.
 */
package ctrip.android.pay.view.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayTakeSendUtilV2
import ctrip.android.pay.view.giftcard.GiftCardViewHolderCallBack
import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.android.pay.view.utils.needIntercepView
import ctrip.android.pay.view.viewmodel.PayInfoModel

class OrdinaryGiftCardViewHolder(val context: FragmentActivity?, val cacheBean: PaymentCacheBean) :
    PayDataObserver(), IPayBaseViewHolder {
    private var rlGiftCardIcon: SVGImageView? = null
    private var rlGiftCard: RelativeLayout? = null
    private var tvGiftCardLabel: TextView? = null
    private var tvGiftCardUsingState: TextView? = null
    private var tvGiftCardUsingAmount: TextView? = null
    private var tvGiftCardState: TextView? = null
    private var tvGiftCardAvailableType: TextView? = null
    private var svgGiftCardArrow: SVGImageView? = null

    private var totalAvailablePrice: Long = 0
    /**
     * Recomputed in refreshGiftCard from the page model's travel money used (true when above 0);
     * cleared when large remittance opens.
     */
    private var isUseTicket = false//是否已经有礼品卡被使用
    /**
     * Assigned only in initView from walletDisplayInfo.status; stays 0 (normal) when status is
     * null or outside 0..2, and is reapplied when large remittance closes.
     */
    private var giftCardCurrentState = 0
    /**
     * Row styles for refreshGiftCardStateView; a separate set from the display styles near the end
     * of the class, although values 1 and 2 appear in both sets.
     */
    private val GIFT_CARD_NORMAL_STYLE = 0//可用
    private val GIFT_CARD_ABNORMAL_STYLE = 1//不可用
    private val GIFT_CARD_UNAVAILABLE_STYLE = 2//不可用 灰色不作处理
    var rootView: RelativeLayout? = null
    /**
     * When true, initView returns null and refreshGiftCard does nothing.
     */
    private var shouldHidenGiftCard = false

    init {
        initGiftCardBaseData()
    }

    private fun initGiftCardBaseData() {
        val payway = cacheBean?.giftCardViewPageModel?.walletDisplayInfo
        shouldHidenGiftCard = payway == null
        if (shouldHidenGiftCard) {
            return
        }
        calcTotalAvailablePrice()
    }

    //选中旅游券钱包的时候/是否已有礼品卡被使用
    //选中大额汇款或者关闭大额汇款选择其他支付方式关注变更情况
    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Both events are handled alike and act only when travel money used differs from the last
        // snapshot, e.g. snapshot 0 and now 500 marks the card as used; a change back to 0 runs
        // the unused path, which zeroes used amounts and recomputes stillNeedToPay.
        if (o?.event == "TRIP_POINT_OPEN" || o?.event == "WALLET_USED_REMINDER_MIXED_TRAVEL") {
            if (oldTravelMoneyOfUsed != cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee) {
                if (cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee > 0) {
                    refreshGiftCard(isUsedGiftCard = true)
                } else {
                    refreshGiftCard(isUsedGiftCard = false)
                }
                initTakeSpendData()
                // New snapshots, so a repeat of the same event with unchanged amounts does
                // nothing.
                oldNeedToPay = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
                oldTravelMoneyOfUsed = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
            }
        } else if (o?.event == "LARGE_REMITTANCE_OPEN") {
            dealLargeRemittanceOpenState()
        } else if (o?.event == "LARGE_REMITTANCE_CLOSE"){
            dealLargeRemittanceCloseState()
        }
    }

    //选中大额汇款的处理逻辑
    private fun dealLargeRemittanceOpenState(){
        if (isUseTicket) {
            isUseTicket = false
            // Both used amounts are zeroed here because refreshGiftCard reads travel money used to
            // set isUseTicket, and the false path then recomputes stillNeedToPay without any gift
            // card deduction.
            cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee = 0L
            cacheBean.giftCardViewPageModel.walletMoneyOfUsedWithoutServiceFee = 0L
            refreshGiftCard(isUsedGiftCard = false)
        }
        // The unavailable style first shows maintainTxt; the next call replaces that text with the
        // conflict tip carrying the large remittance name.
        refreshGiftCardStateView(GIFT_CARD_UNAVAILABLE_STYLE)
        val tipStr = String.format(PayResourcesUtil.getString(R.string.payV2_large_remittance_otherpaytype_conflict_tips), cacheBean.largeRemittanceModel.name)
        setGiftCardUsingStateStyle(tipStr, "", GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE)
    }

    //关闭大额汇款选择其他支付方式的处理逻辑
    private fun dealLargeRemittanceCloseState(){
        hideOrShowRightArrow(true)
        // setGiftCardUsingStateStyle hides tvGiftCardState before anything else, so the conflict
        // tip disappears once the saved row style is back.
        refreshGiftCardStateView(giftCardCurrentState)
        setGiftCardUsingStateStyle("", "", GIFT_CARD_USING_DEFAULT_STYLE)
    }

    //初始化礼品卡视图
    override fun initView(): View? {
        if (shouldHidenGiftCard) {
            return null
        }
        // Inflated without a parent, so whoever calls initView must attach rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.pay_gift_card_view_layout_v2, null) as RelativeLayout
        rlGiftCardIcon = rootView?.findViewById(R.id.payv2_wallet_icon)
        rlGiftCard = rootView?.findViewById(R.id.payv2_rlGiftCard)
        tvGiftCardLabel = rootView?.findViewById(R.id.payv2_tvGiftCardLabel)
        tvGiftCardUsingState = rootView?.findViewById(R.id.payv2_tvGiftCardUsingState)
        tvGiftCardUsingAmount = rootView?.findViewById(R.id.payv2_tvGiftCardUsingAmount)
        tvGiftCardState = rootView?.findViewById(R.id.payv2_tvGiftCardState)
        tvGiftCardAvailableType = rootView?.findViewById(R.id.payv2_tvGiftCardAvailableType)
        svgGiftCardArrow = rootView?.findViewById(R.id.payv2_svgGiftCardArrow)
        // The arrow starts shown; the unavailable style collapses it again.
        hideOrShowRightArrow(true)
        //设置礼品卡支付名称
        cacheBean?.giftCardViewPageModel?.walletDisplayInfo?.name?.let {
            tvGiftCardLabel?.text = it
        }

        //设置礼品卡支付类型
        cacheBean?.giftCardViewPageModel?.walletDisplayInfo?.caption?.let {
            tvGiftCardAvailableType?.text = it
        }
        val giftCardStatus = cacheBean?.giftCardViewPageModel?.walletDisplayInfo?.status
        if (giftCardStatus != null) {
            if (giftCardStatus == 0) {//礼品卡 不可用
                giftCardCurrentState = GIFT_CARD_UNAVAILABLE_STYLE
            } else if (giftCardStatus == 1) {//礼品卡 可用
                giftCardCurrentState = GIFT_CARD_NORMAL_STYLE
            } else if (giftCardStatus == 2) {//礼品卡 存异常 不可用
                giftCardCurrentState = GIFT_CARD_ABNORMAL_STYLE
            }
        }

        refreshGiftCardStateView(giftCardCurrentState)
        initListener()
        // 默认选中大额汇款
        if (cacheBean?.defaultPayInfo?.selectPayType == 536870912) {
            dealLargeRemittanceOpenState()
        }
        return rootView
    }

    /**
     * Hides the arrow by shrinking its width and left margin to 0, not by changing visibility;
     * showing restores 11dp width and 4dp margin only when either is 0, so an arrow that is
     * already shown is not laid out again.
     */
    private fun hideOrShowRightArrow(isShow: Boolean) {
        var layoutParams: RelativeLayout.LayoutParams? = null
        if (isShow) {
            // 需要显示的时候，宽度变为原始宽度
            layoutParams = svgGiftCardArrow?.layoutParams as? RelativeLayout.LayoutParams
            if (layoutParams != null && (layoutParams.width == 0 || layoutParams.leftMargin == 0)) {
                layoutParams.width = PayViewUtil.dip2Pixel(11)
                layoutParams.leftMargin = PayViewUtil.dip2Pixel(4)
                svgGiftCardArrow?.layoutParams = layoutParams
            }
        } else {
            layoutParams = svgGiftCardArrow?.layoutParams as?  RelativeLayout.LayoutParams
            if (layoutParams?.width != 0 || layoutParams?.leftMargin != 0) {
                layoutParams?.width = 0
                layoutParams?.leftMargin = 0
                svgGiftCardArrow?.layoutParams = layoutParams
            }
        }
    }

    override fun getView(): View? {
        return rootView
    }

    /**
     * Left empty; the row is refreshed through refreshGiftCard and refreshGiftCardStateView.
     */
    override fun refreshView() {
    }

    //点击礼品卡项目进入礼品卡支付页面
    fun initListener() {
        rlGiftCard?.setOnClickListener { view: View? ->
            if (needIntercepView(true, cacheBean.selectPayInfo?.selectPayType)) return@setOnClickListener
            giftCardViewHolderCallBack?.goGiftCardFragment()
        }
    }

    var giftCardViewHolderCallBack: GiftCardViewHolderCallBack? = null
    fun regieterGiftCardViewHolderCallBack(callBack: GiftCardViewHolderCallBack) {
        giftCardViewHolderCallBack = callBack
    }

    //刷新礼品卡界面元素
    fun refreshGiftCard(isUsedGiftCard: Boolean) {
        if (shouldHidenGiftCard) {
            return
        }
        // Taken from the page model, not from the argument, so a caller passing true while nothing
        // is used still ends with false here.
        isUseTicket = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee > 0

        if (isUsedGiftCard) {
            tvGiftCardUsingState?.visibility = View.VISIBLE
            tvGiftCardUsingAmount?.visibility = View.VISIBLE
            // Text is a minus sign, the currency string and the decimal form of the amount;
            // extraText is empty, so the single-line setting stays.
            setGiftCardUsingStateStyle("-" + PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee), "", GIFT_CARD_USING_AMOUNT_STYLE)
        } else {
            tvGiftCardUsingAmount?.visibility = View.GONE
            cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee = 0
            cacheBean.giftCardViewPageModel.walletMoneyOfUsedWithoutServiceFee = 0
            // Amount due falls back to the order amount minus points, e.g. 10000 order with 2000
            // in points used gives 8000.
            cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue - GiftCardUtil.getCtripPointUsedAmount(cacheBean)
            for (travelTicketPaymentModel in cacheBean.giftCardViewPageModel.travelTicketList) {
                travelTicketPaymentModel.mIsSelected = false
            }
            // For the unavailable style the state text is left as it is.
            if (giftCardCurrentState == GIFT_CARD_NORMAL_STYLE) {
                setGiftCardUsingStateStyle("", "", GIFT_CARD_USING_DEFAULT_STYLE)
            } else if (giftCardCurrentState == GIFT_CARD_ABNORMAL_STYLE) {
                tvGiftCardUsingState?.visibility = View.GONE
            }
        }
    }

    /**
     * The normal and abnormal styles keep the row tappable and differ only in icon alpha and text
     * style; the unavailable style disables the row, shows maintainTxt (empty when absent) and
     * collapses the arrow.
     */
    fun refreshGiftCardStateView(currentState: Int) {
        //刷新礼品卡页面
        if (currentState == GIFT_CARD_NORMAL_STYLE) {
            //可用
            rlGiftCard?.isEnabled = true
            rlGiftCard?.isClickable = true
            rlGiftCardIcon?.alpha = (1.0f)
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000)
        } else if (currentState == GIFT_CARD_ABNORMAL_STYLE) {
            //异常 不可用
            rlGiftCard?.isEnabled = true
            rlGiftCard?.isClickable = true
            rlGiftCardIcon?.alpha = (0.5f)
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000_a40)
            tvGiftCardUsingState?.visibility = View.GONE
        } else if (currentState == GIFT_CARD_UNAVAILABLE_STYLE) {
            //不可用--置灰
            rlGiftCard?.isEnabled = false
            rlGiftCardIcon?.alpha = (0.5f)
            val statusTxt = cacheBean.giftCardViewPageModel?.walletDisplayInfo?.maintainTxt ?: ""
            setGiftCardUsingStateStyle(statusTxt, "", GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE)
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000_a40)
            tvGiftCardAvailableType?.setTextAppearance(R.style.pay_text_12_000000_a40)
            hideOrShowRightArrow(false)
        }
    }

    /**
     * Sum of travel and wallet totals, e.g. 3000 and 2000 give 5000.
     */
    private fun calcTotalAvailablePrice() {
        totalAvailablePrice = 0L
        totalAvailablePrice += cacheBean.giftCardViewPageModel.travelMoneyOfTotal.priceValue
        totalAvailablePrice += cacheBean.giftCardViewPageModel.walletMoneyOfTotal.priceValue
    }

    // 处理显示汇总逻辑
    private fun setGiftCardUsingStateStyle(stateText: String?, extraText: String?, state: Int) {
        // Exceptions from the view calls below are printed and swallowed.
        val usingAmountFinalStr = "$stateText$extraText"
        try {
            tvGiftCardUsingState?.isSingleLine = true
            // Reset first, so only the unavailable display style leaves tvGiftCardState visible.
            tvGiftCardState?.visibility = View.GONE
            when (state) {
                GIFT_CARD_USING_DEFAULT_STYLE ->
                    tvGiftCardUsingState?.text = if (usingAmountFinalStr.isNotEmpty()) "($usingAmountFinalStr)" else ""
                GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE -> {
                    tvGiftCardState?.visibility = View.VISIBLE
                    tvGiftCardState?.text = usingAmountFinalStr
                }
                GIFT_CARD_USING_AMOUNT_STYLE -> {
                    // Multi-line is allowed only when extra text is supplied.
                    if (!TextUtils.isEmpty(extraText)) {
                        tvGiftCardUsingState?.isSingleLine = false
                    }
                    tvGiftCardUsingAmount?.text = usingAmountFinalStr
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Snapshots of the amount due and of travel money used, both starting at 0; compared against
     * the page model to detect changes between finish calls and events.
     */
    private var oldNeedToPay: Long = 0
    private var oldTravelMoneyOfUsed: Long = 0

    /**
     * Order matters: refreshGiftCard updates stillNeedToPay first, then it is compared with the
     * old snapshot, and only afterwards are the snapshots replaced.
     */
    fun getOnFinishCilck(isUsedGiftCard: Boolean) {
        PayLogTraceUtil.logPage(LogTraceUtil.getLogTraceViewModel(cacheBean), "widget_pay_main", if (context == null) null else ViewUtil.findPageviewIdentify(context))
        refreshGiftCard(isUsedGiftCard)
        submitFromGiftCardFragment(oldNeedToPay != cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue)
        oldNeedToPay = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        oldTravelMoneyOfUsed = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
    }

    //当礼品卡页面完成的时候触发
    private fun submitFromGiftCardFragment(isPriceChange: Boolean) {
        if (cacheBean == null) {
            return
        }
        // The take-spend info is rebuilt from the new amount due before any early return.
        cacheBean.takeSpendViewModel.info = PayTakeSendUtilV2.buildTakeSpendViewModel(cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue, cacheBean.orderInfoModel.mainOrderAmount.priceValue, cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
        // With flag 512 in the selected pay type and no price change, nothing further is
        // refreshed.
        if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, 512) && !isPriceChange) {
            // 如果是快捷支付且价格没有变化，不用刷新
            return
        }
        // oldNeedToPay has not yet been updated by the caller, so this repeats the price-change
        // test; this class's own updateView ignores PRICE_CHANGE.
        if(oldNeedToPay != cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue) {
            initTakeSpendData()
            UpdateSelectPayDataObservable.event = "PRICE_CHANGE"
            UpdateSelectPayDataObservable.notifyUpdateView()
        }
    }

    private fun isPointOrFullPay(): Boolean {
        return cacheBean.selectPayInfo.selectPayType == 2097153 || cacheBean.selectPayInfo.selectPayType == 2097152
    }

    /**
     * Marks stage info as not loaded and as a first load, and copies stageCount into the
     * take-spend model.
     */
    private fun initTakeSpendData() {
        cacheBean.stageInfoModel.hasLoadedStageAgo = false
        cacheBean.stageInfoModel.isFirstLoad = true
        cacheBean.takeSpendViewModel.takeSpendStageCount = cacheBean.stageCount
    }
    /**
     * Display styles for setGiftCardUsingStateStyle: 1 shows text in brackets, 2 writes the used
     * amount and 3 shows the state text.
     */
    private val GIFT_CARD_USING_DEFAULT_STYLE = 1
    private val GIFT_CARD_USING_AMOUNT_STYLE = 2//使用金额
    private val GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE = 3//礼品卡不可用
    /**
     * Reflects the last refreshGiftCard or large remittance handling, not a fresh read of the page
     * model.
     */
    fun isUsedGiftCard(): Boolean {
        return isUseTicket
    }
}
