/*
 * Inflates and maintains the payment-page row for the gift card and wallet, using
 * `walletDisplayInfo` and the amounts in `cacheBean.giftCardViewPageModel`. At construction it
 * decides whether the row exists at all. `initView` then styles the row from its status, and a
 * click opens the gift card screen through the registered callback. When that screen finishes,
 * `getOnFinishCilck` shows the used amount or clears the selection and recomputes what is still to
 * pay. If that amount changed, it resets the stage-loading flags and broadcasts `PRICE_CHANGE`.
 * `oldNeedToPay` and `oldTravelMoneyOfUsed` hold the last values acted on, so both this flow and
 * `updateView` can tell when something changed.
 */
package ctrip.android.payv2.view.viewholder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.ubt.PayLogTraceUtil
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayTakeSendUtilV2
import ctrip.android.payv2.view.giftcard.GiftCardViewHolderCallBack
import ctrip.android.payv2.view.utils.GiftCardUtil
import ctrip.android.payv2.view.utils.needIntercepView
import ctrip.android.payv2.view.viewmodel.PayInfoModel

/**
 * 礼品卡和云钱包ViewHolder
 */
class OrdinaryGiftCardViewHolder(val context: FragmentActivity?, val cacheBean: PaymentCacheBean) : PayDataObserver(), IPayBaseViewHolder {
    /**
     * Set once during construction: true when `walletDisplayInfo` is null, in which case
     * `initView` returns null, the view fields stay null and `refreshGiftCard` does nothing.
     */
    private var shouldHidenGiftCard = false
    private var rlGiftCardIcon: SVGImageView? = null
    private var rlGiftCard: RelativeLayout? = null
    private var tvGiftCardLabel: TextView? = null
    private var tvGiftCardUsingState: TextView? = null
    private var tvGiftCardUsingAmount: TextView? = null
    /**
     * `GIFT_CARD_ABNORMAL_STYLE`, `GIFT_CARD_UNAVAILABLE_STYLE` and `GIFT_CARD_NORMAL_STYLE` are
     * values of `giftCardCurrentState`, while the three `*_DEFAULT_STYLE`/`AMOUNT_STYLE` values
     * are `displayStyle` arguments. The two sets overlap (both contain 1), so they must not be
     * mixed.
     */
    private val GIFT_CARD_ABNORMAL_STYLE = 1
    private val GIFT_CARD_UNAVAILABLE_STYLE = 2
    private var tvGiftCardState: TextView? = null
    private var tvGiftCardAvailableType: TextView? = null
    private var svgGiftCardArrow: SVGImageView? = null
    var rootView: RelativeLayout? = null
    private val GIFT_CARD_USING_DEFAULT_STYLE = 1
    private val GIFT_CARD_USING_AMOUNT_STYLE = 2
    private val GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE = 3
    private var GIFT_CARD_NORMAL_STYLE = 0
    /**
     * Sum of the travel-money and wallet-money totals, computed at construction only.
     */
    private var totalAvailablePrice: Long = 0
    /**
     * Still-to-pay value from the last refresh; a different current value counts as a price
     * change.
     */
    private var oldNeedToPay: Long = 0
    /**
     * Used travel money from the last refresh; `updateView` redraws only when the model differs
     * from it.
     */
    private var oldTravelMoneyOfUsed: Long = 0
    /**
     * True when used travel money was above zero at the last `refreshGiftCard`, and read through
     * `isUsedGiftCard`.
     */
    private var isUseTicket = false
    /**
     * Starts at 0, which equals `GIFT_CARD_NORMAL_STYLE`, so a null status or one other than 0, 1
     * or 2 leaves the row in the normal state.
     */
    private var giftCardCurrentState = 0
    var giftCardViewHolderCallBack: GiftCardViewHolderCallBack? = null
    private fun initGiftCardBaseData() {
        shouldHidenGiftCard = cacheBean.giftCardViewPageModel?.walletDisplayInfo == null
        if (shouldHidenGiftCard) {
            return
        }
        calcTotalAvailablePrice()
    }

    /**
     * Example: event `TRIP_POINT_OPEN`, snapshot 0, model now 300 → the row is redrawn as used,
     * the stage flags are reset and both snapshots are updated. Other events, including
     * `PRICE_CHANGE`, are ignored, so this observer does not re-broadcast.
     */
    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        if ((o?.event == "TRIP_POINT_OPEN" || o?.event == "WALLET_USED_REMINDER_MIXED_TRAVEL")) {
            if (oldTravelMoneyOfUsed != cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee) {
                refreshGiftCard(cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee > 0)
                initTakeSpendData()
                oldNeedToPay = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
                oldTravelMoneyOfUsed = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
            }
        }
    }

    override fun refreshView() {}
    override fun initView(): View? {
        if (shouldHidenGiftCard) {
            return null
        }
        // With a null parent, the root's layout attributes are not applied; the caller that adds
        // the returned view supplies its layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.pay_gift_card_view_layout_v2, null) as RelativeLayout?
        rlGiftCardIcon = rootView?.findViewById(R.id.payv2_wallet_icon)
        rlGiftCard = rootView?.findViewById(R.id.payv2_rlGiftCard)
        tvGiftCardLabel = rootView?.findViewById(R.id.payv2_tvGiftCardLabel)
        tvGiftCardUsingState = rootView?.findViewById(R.id.payv2_tvGiftCardUsingState)
        tvGiftCardUsingAmount = rootView?.findViewById(R.id.payv2_tvGiftCardUsingAmount)
        tvGiftCardState = rootView?.findViewById(R.id.payv2_tvGiftCardState)
        tvGiftCardAvailableType = rootView?.findViewById(R.id.payv2_tvGiftCardAvailableType)
        svgGiftCardArrow = rootView?.findViewById(R.id.payv2_svgGiftCardArrow)
        // The arrow is shown by default; only status 0 hides it again below.
        hideOrShowRightArrow(true)
        cacheBean.giftCardViewPageModel?.walletDisplayInfo?.name?.let { tvGiftCardLabel?.text = it }
        cacheBean.giftCardViewPageModel?.walletDisplayInfo?.caption?.let { tvGiftCardAvailableType?.text = it }
        val status = cacheBean.giftCardViewPageModel?.walletDisplayInfo?.status
        // Status 1 and 2 keep the row clickable (2 with a dimmed icon and label). Status 0
        // disables the row and shows `maintainTxt`, with null treated as an empty string.
        if (status != null && status == 1) {
            giftCardCurrentState = GIFT_CARD_NORMAL_STYLE
            rlGiftCard?.isClickable = true
            rlGiftCardIcon?.alpha = 1.0f
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000)
        } else if ((status != null && status == 0)) {
            giftCardCurrentState = GIFT_CARD_UNAVAILABLE_STYLE
            rlGiftCard?.isEnabled = false
            rlGiftCardIcon?.alpha = 0.5f
            setGiftCardUsingStateStyle(cacheBean.giftCardViewPageModel?.walletDisplayInfo?.maintainTxt
                    ?: "", "", GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE)
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000_a40)
            tvGiftCardAvailableType?.setTextAppearance(R.style.pay_text_12_000000_a40)
            hideOrShowRightArrow(false)
        } else if ((status != null && status == 2)) {
            giftCardCurrentState = GIFT_CARD_ABNORMAL_STYLE
            rlGiftCard?.isClickable = true
            rlGiftCardIcon?.alpha = 0.5f
            tvGiftCardLabel?.setTextAppearance(R.style.pay_text_16_000000_a40)
            tvGiftCardUsingState?.visibility = View.GONE
        }
        // Attached in every non-hidden case; under status 0 the disabled row does not deliver
        // clicks.
        initListener()
        return rootView
    }

    override fun getView(): View? {
        return rootView
    }

    fun initListener() {
        rlGiftCard?.setOnClickListener { v: View? ->
            val selectPayInfo = cacheBean.selectPayInfo
            // The current pay type can veto opening the gift card screen; with no callback
            // registered, the click does nothing.
            if (needIntercepView(true, selectPayInfo?.selectPayType)) {
                return@setOnClickListener
            }
            if (giftCardViewHolderCallBack != null) {
                giftCardViewHolderCallBack!!.goGiftCardFragment()
            }
        }
    }

    private fun calcTotalAvailablePrice() {
        totalAvailablePrice = 0
        totalAvailablePrice += cacheBean.giftCardViewPageModel.travelMoneyOfTotal.priceValue
        totalAvailablePrice += cacheBean.giftCardViewPageModel.walletMoneyOfTotal.priceValue
    }

    /**
     * `tvGiftCardUsingState` is reset to single line on each call, and any exception is printed
     * and swallowed. Unavailable style writes to `tvGiftCardState` and makes it visible; amount
     * style writes to `tvGiftCardUsingAmount`.
     */
    private fun setGiftCardUsingStateStyle(stateText: String, extraText: String, displayStyle: Int) {
        var stateText = stateText
        // extraText is appended to stateText before any style is applied.
        stateText += extraText
        try {
            tvGiftCardUsingState?.setSingleLine(true)
            if (displayStyle == GIFT_CARD_USING_DEFAULT_STYLE) {
                val result = StringBuilder()
                // Example: "abc" becomes "(abc)" and an empty text stays empty.
                if (stateText.isEmpty()) result.append("") else result.append(stateText).insert(0, "(").append(")")
                tvGiftCardUsingState?.text = result.toString()
            } else if (displayStyle == GIFT_CARD_UNAVAILABLE_DEFAULT_STYLE) {
                tvGiftCardState?.visibility = View.VISIBLE
                tvGiftCardState?.text = stateText
            } else if (displayStyle == GIFT_CARD_USING_AMOUNT_STYLE) {
                // A non-empty extraText lets tvGiftCardUsingState wrap, although the text goes to
                // tvGiftCardUsingAmount.
                if (!TextUtils.isEmpty(extraText)) {
                    tvGiftCardUsingState?.setSingleLine(false)
                }
                tvGiftCardUsingAmount?.text = stateText
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The order matters. The refresh may rewrite `stillNeedToPay` first, the comparison then uses
     * the old snapshot, and only afterwards are the snapshots advanced; updating them earlier
     * would hide every change.
     */
    fun getOnFinishCilck(isUsedGiftCard: Boolean) {
        PayLogTraceUtil.logPage(LogTraceUtil.getLogTraceViewModel(cacheBean), "widget_pay_main")
        refreshGiftCard(isUsedGiftCard)
        val isPriceChange = oldNeedToPay != cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        submitFromGiftCardFragment(isPriceChange)
        oldNeedToPay = cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue
        oldTravelMoneyOfUsed = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee
    }

    /**
     * Used: shows "-", the currency string and the used travel money as a decimal. Not used: both
     * used amounts are zeroed and every ticket is deselected. Still-to-pay becomes the main order
     * amount minus points used, e.g. 10000 − 2000 = 8000.
     */
    fun refreshGiftCard(isUsedGiftCard: Boolean) {
        if (shouldHidenGiftCard) {
            return
        }
        isUseTicket = cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee > 0
        if (isUsedGiftCard) {
            tvGiftCardUsingState?.visibility = View.VISIBLE
            tvGiftCardUsingAmount?.visibility = View.VISIBLE
            val useAmount = "-" + PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(cacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
            setGiftCardUsingStateStyle(useAmount, "", GIFT_CARD_USING_AMOUNT_STYLE)
        } else {
            tvGiftCardUsingAmount?.visibility = View.GONE
            cacheBean.giftCardViewPageModel.apply {
                travelMoneyOfUsedWithoutServiceFee = 0
                walletMoneyOfUsedWithoutServiceFee = 0
                stillNeedToPay.priceValue = cacheBean.orderInfoModel.mainOrderAmount.priceValue - GiftCardUtil.getCtripPointUsedAmount(cacheBean)
                for (bean in travelTicketList) {
                    bean.mIsSelected = false
                }
            }

            // Only the normal state clears the text and only the abnormal state hides it; the
            // unavailable state keeps its maintenance text.
            if (giftCardCurrentState == GIFT_CARD_NORMAL_STYLE) {
                setGiftCardUsingStateStyle("", "", GIFT_CARD_USING_DEFAULT_STYLE)
            } else if (giftCardCurrentState == GIFT_CARD_ABNORMAL_STYLE) {
                tvGiftCardUsingState?.visibility = View.GONE
            } else if (giftCardCurrentState == GIFT_CARD_UNAVAILABLE_STYLE) {

            }
        }
    }

    /**
     * The take-spend info is always rebuilt from the current still-to-pay and order amount before
     * any early return. When the selected type contains flag 512 and the price is unchanged,
     * nothing else happens.
     */
    private fun submitFromGiftCardFragment(isPriceChange: Boolean) {
        if (cacheBean == null) {
            return
        } 
        cacheBean.takeSpendViewModel.info = PayTakeSendUtilV2.buildTakeSpendViewModel(cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue,
                cacheBean.orderInfoModel.mainOrderAmount.priceValue, cacheBean.takeSpendViewModel.financeExtendPayWayInformationModel)
        val selectPayType = (if (cacheBean?.selectPayInfo == null) 0 else cacheBean?.selectPayInfo!!.selectPayType)
        if (PaymentType.containPayType(selectPayType, 512)) {
            if (!isPriceChange) {
                return
            }
        }
        // 价格发生变化 才通知刷新页面数据
        if (oldNeedToPay != cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue) {
            initTakeSpendData()
            // The event must be set before notifying, since observers read it from the shared
            // observable.
            UpdateSelectPayDataObservable.event = "PRICE_CHANGE"
            UpdateSelectPayDataObservable.notifyUpdateView()
        }
    }

    private val isPointOrFullPay: Boolean
        get() = cacheBean.selectPayInfo.selectPayType == 2097153 || cacheBean.selectPayInfo.selectPayType == 2097152

    /**
     * 重置分期加载标志位
     */
    private fun initTakeSpendData() {
        // Clears the stage-loaded flags so stages load again for the new amount, and copies the
        // cached stage count back into the take-spend model.
        cacheBean.stageInfoModel.hasLoadedStageAgo = false
        cacheBean.stageInfoModel.isFirstLoad = true
        cacheBean.takeSpendViewModel.takeSpendStageCount = cacheBean.stageCount
    }

    /**
     * Reflects the last `refreshGiftCard` call, not the live model.
     */
    val isUsedGiftCard: Boolean
        get() = isUseTicket

    /**
     * Same effect as assigning `giftCardViewHolderCallBack` directly; one callback at a time, and
     * the latest one wins.
     */
    fun regieterGiftCardViewHolderCallBack(callBack: GiftCardViewHolderCallBack) {
        giftCardViewHolderCallBack = callBack
    }

    /**
     * Show gives the arrow an 11dp width and a 4dp left margin when either value is 0; hide sets
     * both to 0. Layout params are reassigned only when a value actually changes, avoiding
     * needless relayouts.
     */
    private fun hideOrShowRightArrow(isShow: Boolean) {
        if (isShow) {
            val layoutParams = if (svgGiftCardArrow == null) null else svgGiftCardArrow!!.layoutParams
            val arrowParams = if (layoutParams is RelativeLayout.LayoutParams) layoutParams as RelativeLayout.LayoutParams else null
            if (arrowParams != null && (arrowParams.width == 0 || arrowParams.leftMargin == 0)) {
                arrowParams.width = PayViewUtil.dip2Pixel(11)
                arrowParams.leftMargin = PayViewUtil.dip2Pixel(4)
                svgGiftCardArrow?.layoutParams = arrowParams
            }
        } else {
            if (svgGiftCardArrow != null) {
                val layoutParams = if (svgGiftCardArrow == null) null else svgGiftCardArrow!!.layoutParams
                val arrowParams = if (layoutParams is RelativeLayout.LayoutParams) layoutParams as RelativeLayout.LayoutParams? else null
                if (arrowParams == null || arrowParams.width != 0 || arrowParams.leftMargin != 0) {
                    arrowParams?.width = 0
                    arrowParams?.leftMargin = 0
                    svgGiftCardArrow!!.layoutParams = arrowParams
                }
            }
        }
    }

    /**
     * 初始化普通礼品卡View
     *
     * @param context
     * @param cacheBean
     */
    init {
        // Runs after every property initializer because it is declared last; placed above them,
        // the `false` initializer of `shouldHidenGiftCard` would overwrite the computed value.
        initGiftCardBaseData()
    }
}
