/*
 * Builds and refreshes the self-service cashier's pay-type list: card rows from
 * paymentCacheBean.bankListOfSelf, capped by subList, followed by market/recommend rows from
 * PayTypeMarketModule, all pushed to payTypeView through updateRecyclerPayData. Taps from the main
 * list and from the half-screen PayTypeSelectedHalfFragment go through onClickEvent or
 * onPayTypeSelectResult. Depending on payType, these open the card-bin flow through
 * NewCardInterceptor, publish the selection through UpdateSelectPayDataObservable, or select a
 * card through PayOnBankSelectedListener. Observable events come back into updateView, which sets
 * the flags isPriceChanged, lastSwitch and isUsedGiftCard and rebuilds through initView.
 * stateChange reads those flags during the render to show alerts and recompute each card's
 * discount, then clears them.
 */
package ctrip.android.pay.view.viewholder

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.NewCardInterceptor
import ctrip.android.pay.manager.SelfPayManager
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.DefaultDiscountPresenter2
import ctrip.android.pay.utils.PayCommonUtilV2
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.PayTypeMarketModule
import ctrip.android.pay.view.PayTypeViewHelper
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.fragment.PayTypeSelectedHalfFragment
import ctrip.android.pay.view.sdk.base.CtripPayBaseActivity
import ctrip.android.pay.view.sdk.base.PayTransationWorker
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.GiftCardUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayTypeClickAdapter
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * desc: 自助收银台支付方式列表
 */
class SelfPayTypeViewHolder(private val payData: IPayInterceptor.Data
) : PayTypeViewHelper(),
    IPayBaseViewHolder, View.OnClickListener {

    /**
     * 展示的所有type
     */
    var showPayTypeList: MutableList<PayTypeModel> = mutableListOf()

    /**
     * 卡支付方式列表
     */
    var payCardList: MutableList<PayTypeModel> = mutableListOf()

    /**
     * 营销支付方式列表
     */
    var recommendList: MutableList<PayTypeModel> = mutableListOf()

    /**
     * 当前选中
     */
    var selectPayType: PayTypeModel? = null

    /**
     * Passed to payTypeView.setDefaultSelectFlag and cleared after every render. It is true on the
     * first render, and again after a TRIP_POINT_CLOSE event while selectPayType is 512. While
     * true, reSetCardDiscount also consults tripPointOpen when picking default discounts.
     */
    var isFirst = true
    /**
     * Set by the price and point events in updateView. It is read by stateChange and
     * reSetCardDiscount during the following render, and cleared only at the end of stateChange.
     */
    var isPriceChanged = false
    /**
     * Snapshot of the selected card's point switch, taken in updateView before the rebuild.
     * stateChange uses it to choose the point-related alerts.
     */
    var lastSwitch = false
    var replaceDiscount = false
    /**
     * Guards setLog so the exposure traces are sent once per holder, not on every rebuild.
     */
    var expan = false
    /**
     * True when wallet or trip points are in use. It is recomputed only on the price and point
     * events. It is fed to buildMarketData and to the half fragment, and showLoading does nothing
     * unless it is set.
     */
    var isUsedGiftCard = false
    // 是否强制需要第一次
    private var takeSpendNeedFirst = false

    // 来收银管理
    var selfManager: SelfPayManager? = null

    /**
     * SelfPayManager receives the same showPayTypeList object that buildPayData clears and refills
     * in place, so the manager sees the current rows. Its callback re-renders only when it
     * delivers a non-null list.
     */
    init {
        selfManager = SelfPayManager(payData, showPayTypeList) { showPayTypeList ->
            showPayTypeList?.let { updateRecyclerPayData(it) }
        }
    }

    /**
     * Runs at first display and again on every updateView event that rebuilds. buildPayData
     * renders first, and that render runs stateChange. The click listeners and the bottom bar are
     * set up afterwards. The view is returned only when supportPaySelf is true; otherwise the
     * caller gets null.
     */
    override fun initView(): View? {
        buildPayData()
        initListener()
        setBottomUI()
        return if (payData.paymentCacheBean?.supportPaySelf!!) payTypeView else null
    }

    // 底部卡片
    private fun setBottomUI() {
        // Red-dot badge on the "more" row at the bottom of the list.
        val littleReddot = payTypeView.findViewById<TextView>(R.id.payv2_tv_red_dot)
        linearMore.visibility = View.VISIBLE

        // Label for the "more" row. It comes from a text-list entry and falls back to the
        // bind-card string. If payCardList holds any payType 1 row, a second text key is used
        // instead, with the replace-card string as fallback.
        var more = payData.paymentCacheBean?.getStringFromTextList("31000101-BankCard-007")
        if (more.isNullOrEmpty()) more = PayResourcesUtil.getString(R.string.payV2_type_bind_card)
        for (model in payCardList) {
            if (model.payType == 1) {
                more = payData.paymentCacheBean?.getStringFromTextList("31000101-BankCard-008")
                if (more.isNullOrEmpty()) more = PayResourcesUtil.getString(R.string.payV2_type_replace_card)
                // The first payType 1 row decides the label, so scanning stops there.
                break
            }
        }
        tvMore.text = more
        svgMore.setSvgPaintColor(ContextCompat.getColor(FoundationContextHolder.context, R.color.pay_color_999999))
        svgMore.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
        // Badge follows showLittleRedDot. go2PayTypeSelectFragment clears that flag and calls this
        // method again, so the badge hides once the half screen has been opened.
        if (payData.paymentCacheBean?.showLittleRedDot!!) {
            littleReddot.visibility = View.VISIBLE
        } else {
            littleReddot.visibility = View.GONE
        }
        // The holder itself handles the click; onClick filters on the view id.
        linearMore.setOnClickListener(this)
    }

    private fun initListener() {
        // Handles taps on rows of the main list.
        payTypeView.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                // Taps are ignored after the activity is gone, and on disabled rows.
                if (null == payData.fragmentActivity || payData.fragmentActivity?.isDestroyed == true) return
                if (payTypeModel != null && payTypeModel.isDisableStatus) return
                // The event name is set before onClickEvent, so anything that publishes the
                // selection during this tap carries ISSELECT_EVENT.
                UpdateSelectPayDataObservable.event = "ISSELECT_EVENT"
                onClickEvent(payTypeModel)
                getUseCardClickLog(payTypeModel)
            }

            // Opens the description page when the row has both discountInformationModel and
            // discountInfoList, or when payType is 2, 5 or 6 whatever its discount data. For
            // example, a payType 1 row with a null discountInfoList returns early, while a payType
            // 6 row in the same state goes on.
            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                if (payTypeModel?.discountInformationModel == null || payTypeModel.discountInfoList == null) {
                    if (payTypeModel?.payType != 2 &&
                        payTypeModel?.payType != 6 &&
                        payTypeModel?.payType != 5) {
                        return
                    }
                }
                OrdinaryPayUtil.goToDescriptionFragment(payData.paymentCacheBean, payData.fragmentActivity,
                    payTypeModel, View.OnClickListener {
                        // The close action of the description page removes every half-screen
                        // fragment.
                        removeHalfScreenAllFragment(payData.fragmentActivity!!.supportFragmentManager)
                    })
                if (payTypeModel?.payType == 5) {
                    val payOrderCommModel = payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                    PayLogUtil.logTrace("c_pay_promotion_naquhua_click", PayLogUtil.getTraceExt(payOrderCommModel))
                }
            }

            // For payType 2 the tap is logged and the card-bin flow opens with lastSelectDiscount.
            // Any other payType sets replaceDiscount and reuses the normal tap path through
            // onItemClick.
            override fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?) {
                if (payTypeModel?.payType == 2) {
                    val tempMap = getLogMap()
                    val discountInformationModel = payTypeModel.discountInformationModel
                    if (discountInformationModel?.category == 1) {
                        tempMap?.put("type", "promotion")
                        tempMap?.put("promotionid", discountInformationModel.promotionId ?: "")
                        tempMap?.put("brandId", discountInformationModel.brandId ?: "")
                    } else if (discountInformationModel?.category == 2) {
                        tempMap?.put("type", "recommend")
                        tempMap?.put("brandId", discountInformationModel.brandId ?: "")
                    }
                    PayLogUtil.logTrace("c_pay_promotionarea", tempMap)
                    // Kotlin's equals on a nullable String is false when PlusSignShow is null, so
                    // a missing AB value logs the plus-click variant.
                    if (payData.paymentCacheBean?.abTestInfo?.PlusSignShow.equals("B", false)) {
                        PayLogUtil.logTrace("c_pay_promotionarea_arrow_click", tempMap)
                    } else {
                        PayLogUtil.logTrace("c_pay_promotionarea_plus_click", tempMap)
                    }
                    // True unless the bank card's attachAttributes contains "1". A missing card or
                    // missing attribute string also yields true.
                    val attachAttributesIsCount = !(payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.attachAttributes?.contains("1") ?: false)
                    NewCardInterceptor().go2CardBinWithDiscount(payData, payTypeModel.lastSelectDiscount,
                        payTypeModel.bankName, payTypeModel.bankCode, attachAttributesIsCount, true,
                        payTypeModel.brandId)
                } else {
                    replaceDiscount = true
                    onItemClick(view, payTypeModel)
                }
            }
        })
    }

    /**
     * 全额支付拦截
     */
    private fun fullPayIntercept(): Boolean{
        // Blocks a choice when the amount still to pay is exactly 0 while trip points are used,
        // and shows an alert instead. If giftCardViewPageModel is null, priceValue is null, which
        // is not 0L, so nothing is blocked.
        val fullAmount = payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay
        if (fullAmount?.priceValue == 0L && GiftCardUtil.getCtripPointUsedAmount(payData.paymentCacheBean) > 0L) {
            AlertUtils.showSingleButtonWithTitle(payData.fragmentActivity,
                PayResourcesUtil.getString(R.string.payV2_fullPay_intercept_title),
                PayResourcesUtil.getString(R.string.payV2_fullPay_intercept_content),
                PayResourcesUtil.getString(R.string.pay_yes_i_know)) {
            }
            return true
        }
        return false
    }

    /**
     * The click trace is sent before the full-pay check, so intercepted taps are still logged.
     * payType 5 and 4 publish the selection, and 5 also drops the current discount. payType 2
     * opens the card-bin flow with every discount key. payType 1, 6 and 7 select the card with its
     * discount. Any other payType only logs.
     */
    private fun onClickEvent(payTypeModel: PayTypeModel?) {
        val payOrderCommModel = payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel
        // The as? cast passes null instead of failing when the trace map is not a HashMap.
        OrdinaryPayUtil.onClickPayType(payTypeModel?.payInfoModel?.brandId ?: "",
            PayLogUtil.getTraceExt(payOrderCommModel) as? HashMap<String, Any?>)

        if (fullPayIntercept()) return

        if (payTypeModel?.payType == 5 || payTypeModel?.payType == 4) {
            // 拿去花
            if (payTypeModel?.payType == 5) {
                payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
                logTakeSpend()
            }
            UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean, payTypeModel?.payInfoModel)
        } else if (payTypeModel?.payType == 2) {
            val tempMap = getLogMap()
            val discountInformationModel = payTypeModel.discountInformationModel
            if (discountInformationModel?.category == 1) {
                tempMap?.put("type", "promotion")
                tempMap?.put("promotionid", discountInformationModel.promotionId ?: "")
                tempMap?.put("brandId", discountInformationModel.brandId ?: "")
            } else if (discountInformationModel?.category == 2) {
                tempMap?.put("type", "recommend")
                tempMap?.put("brandId", discountInformationModel.brandId ?: "")
            }
            PayLogUtil.logTrace("c_pay_promotionarea", tempMap)
            if (payData.paymentCacheBean?.abTestInfo?.PlusSignShow.equals("B", false)) {
                PayLogUtil.logTrace("c_pay_promotionarea_arrow_click", tempMap)
            } else {
                PayLogUtil.logTrace("c_pay_promotionarea_plus_click", tempMap)
            }
            val attachAttributesIsCount = !(payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.attachAttributes?.contains("1") ?: false)
            // pageScene 1 marks a card-bin entry from the main list; taps in the half fragment set
            // 2.
            payData.paymentCacheBean?.pageScene = 1
            var discountKeys: List<String>? = null
            // discountKeys stays null when the row has no discountInformationModels, and a null
            // list is passed on as is.
            payTypeModel.discountInformationModels?.let {
                discountKeys = it.map { discountInformation -> discountInformation.discountKey }
            }
            NewCardInterceptor().go2CardBinWithDiscount(payData, payTypeModel.discountInformationModel,
                payTypeModel.bankName, payTypeModel.bankCode, attachAttributesIsCount, true,
                payTypeModel.brandId, discountKeys)
        } else if (payTypeModel?.payType == 1
            || payTypeModel?.payType == 6
            || payTypeModel?.payType == 7) {
            // 卡类型
            payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = payTypeModel?.discountInformationModel
            // clickPayType defaults to 0 when the row has no payInfoModel.
            val bankSelectedListener = PayOnBankSelectedListener(payData)
            bankSelectedListener.selectCreditCard(payData.paymentCacheBean, payTypeModel?.payInfoModel?.selectCardModel,
                payTypeModel?.payInfoModel?.clickPayType ?: 0)
        }
    }


    /**
     * Sends two take-spend traces. The first tag is chosen by the AB test. The second depends on
     * takeSpendNeedFirst.
     */
    private fun logTakeSpend() {
        val tag = if (PayABTest.isFirstOfFncVersionB()) "c_pay_xiechengnaquhua_click" else "c_pay_naquhua_click"
        PayLogUtil.logTrace(tag, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))

        PayLogUtil.logTrace(
            if (takeSpendNeedFirst) "pay_main_newedition_naquhuafirst_click"
            else "pay_main_newedition_naquhuanotfirst_click",
            PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
    }

    override fun refreshView() {

    }

    override fun getView(): View {
        return payTypeView
    }

    /**
     * Returns early on the two take-spend events: no flag changes, no rebuild, and no forwarding
     * to selfManager. Every other event clears isFirst and re-reads the point switch before any
     * rebuild, so stateChange sees the switch state of the current selection.
     */
    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        if (o?.event == "TAKE_SPEND_LOAD_COMPLETE" ||
            o?.event == "TAKE_SPEND_SELECT_STAGES") {
            // 不需要处理
            return
        }
        isFirst = false
        lastSwitch = payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.switchChecked ?: false
        when (o?.event) {
            "PRICE_CHANGE", "WALLET_USED_REMINDER_MIXED_TRAVEL", "TRIP_POINT_OPEN" -> {
                isUsedGiftCard = PayUtil.isUsedWallet(payData.paymentCacheBean) ||
                        PayUtil.isUsedTripPoint(payData.paymentCacheBean)
                isPriceChanged = true
                selfManager?.let {
                    it.handlePointdata(it.getCurrentSelect(payInfoModel))
                }
                initView()
            }
            "SELECT_NEW_DISCOUNT" -> {
            }
            "POINT_DISCOUNT_CANCEL" -> {
                isPriceChanged = true
                initView()
            }
            "TRIP_POINT_CLOSE" -> {
                // When points close while selectPayType is 512, isFirst is set again. The next
                // render then reapplies the default selection and consults tripPointOpen.
                if (payData.paymentCacheBean?.selectPayInfo?.selectPayType == 512) {
                    isFirst = true
                }
                isUsedGiftCard = PayUtil.isUsedWallet(payData.paymentCacheBean) ||
                        PayUtil.isUsedTripPoint(payData.paymentCacheBean)
                isPriceChanged = true
                selfManager?.let {
                    it.handlePointdata(it.getCurrentSelect(payInfoModel))
                }
                initView()
            }
            else -> {
                initView()
            }
        }
        // Runs after the local rebuild, for every event that was not returned early.
        selfManager?.updateView(o, payInfoModel)
    }

    /**
     * showPayTypeList is cleared and refilled rather than replaced, because selfManager holds the
     * same list. Card rows come first, capped by subList, then recommend rows. The capped rows are
     * the same objects as in payCardList, so reSetCardDiscount's edits during the render change
     * the displayed rows.
     */
    private fun buildPayData() {
        showPayTypeList.clear()
        payCardList = payData.paymentCacheBean?.bankListOfSelf as MutableList<PayTypeModel>
        // Market rows depend on isUsedGiftCard, so they can change only after a price or point
        // event has updated that flag.
        recommendList = PayTypeMarketModule(payData.paymentCacheBean, true).buildMarketData(isUsedGiftCard).toMutableList()
        showPayTypeList.addAll(subList(payCardList))
        showPayTypeList.addAll(recommendList)
        // setLog runs once per holder because of expan; resetTagModel runs on every build.
        setLog()
        resetTagModel()

        updateRecyclerPayData(showPayTypeList)
    }

    /**
     * Called from every render. Alerts appear only when isPriceChanged is set. With points on
     * (lastSwitch), the text depends on whether the current discount or the point minimum still
     * holds. With points off, a payType-512 selection with unusable take-spend gets an alert; any
     * other selection goes to showLoading. reSetCardDiscount runs before isPriceChanged is cleared
     * because it reads that flag.
     */
    private fun stateChange() {
        if (isPriceChanged) {
            if (lastSwitch) {
                // Point name comes from a text key suffixed with the selected card's pointID, with
                // a fixed fallback when empty.
                val pointName = payData.paymentCacheBean?.getStringFromTextList("31000101-Points-Name-" +
                        payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.pointID)
                        .let {
                            if (it.isNullOrEmpty()) "积分" else it
                        }
                val stillAmount = payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
                val curDiscount = payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel
                if (null != curDiscount) {
                    // 抵扣券是否可用
                    if (!PayCouponUtilV2.isCouponCanUsed(curDiscount,
                            payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay!!.priceValue -
                                    payData.paymentCacheBean?.usedPointAmount!!)) {
                        AlertUtils.showSingleButtonExcute(payData.fragmentActivity,
                            String.format(PayResourcesUtil.getString(R.string.pay_type_alert), pointName),
                            PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
                    } else {
                        AlertUtils.showSingleButtonExcute(payData.fragmentActivity,
                            String.format(PayResourcesUtil.getString(R.string.pay_type_alert2), pointName),
                            PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
                    }
                } else {
                    // 积分是否可用
                    if (stillAmount < CharsHelper.toFloat(payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.pointQueryInfo?.atLeastAmount) * 100) {
                        AlertUtils.showSingleButtonWithTitle(payData.fragmentActivity,
                            String.format(PayResourcesUtil.getString(R.string.pay_type_point_cannot_used_tip), pointName),
                            PayResourcesUtil.getString(R.string.pay_type_point_minamount_morethan_stillamount),
                            PayResourcesUtil.getString(R.string.pay_yes_i_know),
                            null)
                    } else {
                        AlertUtils.showSingleButtonWithTitle(payData.fragmentActivity,
                            String.format(PayResourcesUtil.getString(R.string.pay_type_alert3_title), pointName),
                            String.format(PayResourcesUtil.getString(R.string.pay_type_alert3), pointName),
                            PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
                    }
                }
            } else {
                // containPayType tests the 512 flag of selectPayType. An alert is shown only when
                // take-spend info is missing or not usable.
                if (PaymentType.containPayType(payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)) {
                    if (null == payData.paymentCacheBean?.takeSpendViewModel?.info || !payData.paymentCacheBean?.takeSpendViewModel?.info!!.isCanUse) {
                        val payOrderCommModel = payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel
                        PayLogUtil.logTrace("c_pay_show_alert_naquhua_insufficient", PayLogUtil.getTraceExt(payOrderCommModel))
                        AlertUtils.showSingleButtonExcute(payData.fragmentActivity,
                            String.format(PayResourcesUtil.getString(R.string.pay_type_alert4), TakeSpendUtilsV2.getTakeSpendName(payData.paymentCacheBean)),
                            PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
                    }
                } else {
                    // showLoading acts only when wallet or points are used.
                    showLoading()
                }
            }
        }
        // replaceDiscount is set by a discount-row tap on a payType other than 2. The alert shows
        // once for that tap while points were on. The flag is reset after every pass.
        if (lastSwitch && replaceDiscount) {
            var pointName = payData.paymentCacheBean?.getStringFromTextList("31000101-Points-Name-" +
                    payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.pointInfo?.pointID)
            if (StringUtil.emptyOrNull(pointName)) {
                pointName = "积分"
            }
            AlertUtils.showSingleButtonWithTitle(payData.fragmentActivity,
                String.format(FoundationContextHolder.context.getString(R.string.pay_type_alert3_title), pointName),
                String.format(FoundationContextHolder.context.getString(R.string.pay_type_alert3), pointName),
                PayResourcesUtil.getString(R.string.pay_yes_i_know), null)
        }
        // Flags are reset only after the discounts are recomputed, so each price change is handled
        // in exactly one render.
        replaceDiscount = false
        reSetCardDiscount(payCardList)
        isPriceChanged = false
    }

    /**
     * Collects selected card rows whose coupon is unusable against stillNeedToPay, with no point
     * deduction here. If there are none, nothing is shown. Otherwise a loading dialog is shown for
     * a duration taken from text-list seconds, defaulting to "1". For example, "2" dismisses it
     * after 2000 ms. That text must parse as a whole number.
     */
    private fun showLoading() {
        if (!isUsedGiftCard) return
        // 获取选中的卡，判断抵扣券是否可用
        val loadingList = mutableListOf<PayTypeModel>()
        payCardList.forEach {
           val selected = it.isSelected &&
                   !PayCouponUtilV2.isCouponCanUsed(it.discountInformationModel, payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)
            if (selected) {
               loadingList.add(it)
           }
        }
        if (loadingList.isEmpty()) return
        val loadingText = payData.paymentCacheBean!!.getStringFromTextList("31000101-Bankcard-Mixedpay-01")
            .let {
                if (it.isNullOrBlank()) {
                    PayResourcesUtil.getString(R.string.pay_type_bankcard_mixedpay)
                } else it
            }
        val loadTime = payData.paymentCacheBean!!.getStringFromTextList("31000101-Bankcard-Mixedpay-02")
            .let {
                if (it.isNullOrBlank()) {
                    "1"
                } else it
            }.toLong()
        PayCustomDialogUtil.showCustomLoading(payData.fragmentActivity?.supportFragmentManager, loadingText)
        // A Handler created without arguments posts to the current thread's looper; dismissal uses
        // the same fragment manager lookup as the show call.
        Handler().postDelayed({
            PayCustomDialogUtil.dismissCustomLoading(payData.fragmentActivity?.supportFragmentManager)
        }, loadTime * 1000)
    }

    /**
     * For each card row, this builds a discount presenter and the amount to test coupons against.
     * payType 4 rows reach a special branch when a coupon was chosen for a new card and
     * buSelectedDiscountModel exists; that branch builds a one-item discount list and stops. Other
     * rows drop a current discount marked unusable unless the presenter still lists it, restore
     * new-card data, and may pick a new default discount. Their discount list is then refreshed
     * from the presenter.
     */
    private fun reSetCardDiscount(payCardList: List<PayTypeModel>) {
        // 因为积分问题可能导致折扣券问题，重新处理折扣券
        payCardList.forEach {
            val discountPresenter = DefaultDiscountPresenter2(payData.paymentCacheBean!!, it)
            // Points are subtracted only when this row's own point switch is on. For example,
            // stillNeedToPay 20000 and usedPointAmount 5000 give 15000.
            val stillAmount = if (it.payInfoModel?.selectCardModel?.pointInfo?.switchChecked ?: false) {
                payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay!!.priceValue -
                        payData.paymentCacheBean?.usedPointAmount!!
            } else {
                payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay!!.priceValue
            }
            if (it.payType == 4 && payData.paymentCacheBean?.isCouponSelectedNewCard!! && payData.paymentCacheBean?.buSelectedDiscountModel != null) {
                val defaultRecommendations =
                    discountPresenter.getDefaultAvailableDiscount(payData.paymentCacheBean?.buSelectedDiscountModel?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>)
                val discountItemList = ArrayList<PayDiscountItemModel>()
                val discountItemModel = PayDiscountItemModel()
                discountItemModel.pDiscountInformationModel = defaultRecommendations
                // When unusable, the row loses its discount, and the cached current discount is
                // cleared if the row is selected.
                if (!PayCouponUtilV2.isCouponCanUsed(defaultRecommendations, stillAmount)) {
                    it.discountInformationModel = null
                    discountItemModel.available = false
                    val unAvailableTip = payData.paymentCacheBean?.getStringFromTextList("31000102-Discount-NotUse-001")
                    if (TextUtils.isEmpty(unAvailableTip)) {
                        // The status text shows availableMinAmount, converted by formatString2Long
                        // and formatted with two decimals. A text-list template has its "{0}"
                        // replaced by the same value.
                        discountItemModel.statusDesc = String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                            DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(discountItemModel.pDiscountInformationModel!!.availableMinAmount)))
                    } else {
                        discountItemModel.statusDesc = unAvailableTip?.replace("{0}", DecimalFormat("0.00")
                            .format(PayAmountUtils.formatString2Long(discountItemModel.pDiscountInformationModel!!.availableMinAmount)))
                    }
                    if (it.isSelected) {
                        payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
                    }
                } else {
                    it.discountInformationModel = defaultRecommendations
                    discountItemModel.available = true
                    if (it.isSelected) {
                        payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel =
                            it.discountInformationModel
                    }
                }
                // The item status is "000000" in both cases; availability is carried by the
                // available flag.
                discountItemModel.status = "000000"
                discountItemModel.pDiscountInformationModel = defaultRecommendations
                discountItemList.add(discountItemModel)
                it.discountInfoList = discountItemList
                // Skips the remaining steps for this row only and moves to the next card.
                return@forEach
            }
            if (null != it.payInfoModel && null != it.payInfoModel?.selectCardModel
                && null != it.payInfoModel?.selectCardModel?.bankCardInfo) {
                // Looks for a status entry whose key matches the row's discount and whose status
                // is not "000000". For such an entry, the row keeps the cached current discount
                // only if the presenter's list contains it; otherwise the row's discount becomes
                // null.
                it.payInfoModel?.selectCardModel?.bankCardInfo?.discountStatusInfoList?.forEach { info ->
                    if (info.key == it.discountInformationModel?.discountKey &&
                        info.status != "000000") {
                        val currentDiscount = payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel
                        var selectDiscountItemModel: PayDiscountItemModel? = null
                        discountPresenter.getPayTypeDiscountList()?.forEach { itemModel ->
                            if (itemModel.pDiscountInformationModel != null &&
                                itemModel.pDiscountInformationModel == currentDiscount) {
                                selectDiscountItemModel = itemModel
                                return@forEach
                            }
                        }
                        if (selectDiscountItemModel != null) {
                            it.discountInformationModel = currentDiscount
                            return@forEach
                        } else {
                            it.discountInformationModel = null
                        }
                    }
                }
            }
            useBankCard(it)
            // True only on the first render, and only when trip points are open.
            val pointOpenChanged = if (isFirst) { payData.paymentCacheBean?.payTripPointInfo?.tripPointOpen ?: false } else { false }
            if (isPriceChanged || pointOpenChanged) {
                // A discountType of -1 keeps the row's discount as it is; any other value,
                // including a null discount, gets the presenter's default.
                if (it.discountInformationModel?.discountType != -1) {
                    it.discountInformationModel =
                        discountPresenter.getDefaultPayTypeDiscount(pointOpenChanged)
                    if (it.isSelected) {
                        payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel =
                            it.discountInformationModel
                    }
                }
            }
            // Every row that does not take the payType 4 branch ends with its discount list
            // rebuilt from the presenter.
            it.discountInfoList = discountPresenter.getPayTypeDiscountList()
        }
    }

    /**
     * Only payType 6 rows change. Their newCardDiscountList keeps only coupons usable against the
     * full stillNeedToPay, and the title goes back to originalTitle when that is non-empty. If
     * newCardDiscountList is null, the filtered coupons are dropped.
     */
    private fun useBankCard(payTypeModel: PayTypeModel) {
        if (payTypeModel.payType == 6) {
            // 处理抵扣券
            payData.paymentCacheBean?.discountCacheModel?.newCardAllDiscountList?.let { discountList ->
                val canUseDiscounts = discountList.filter {
                    // 卡券是否可用
                    PayCouponUtilV2.isCouponCanUsed(it,
                        payData.paymentCacheBean?.giftCardViewPageModel?.stillNeedToPay!!.priceValue)
                } as ArrayList<PayDiscountInfo>
                payTypeModel.newCardDiscountList?.clear()
                payTypeModel.newCardDiscountList?.addAll(canUseDiscounts)
            }
            val oldTitle = payTypeModel.originalTitle
            if (!TextUtils.isEmpty(oldTitle)) {
                payTypeModel.title = payTypeModel.originalTitle
            }
        }
    }

    // 展示所有的卡列表
    private fun updateRecyclerPayData(newPayCardList: List<PayTypeModel>) {
        // Selection state is computed on showPayTypeList, while payTypeView gets newPayCardList.
        // The two are the same list when called from buildPayData, but not when selfManager
        // supplies its own list.
        var defaultTagModel = OrdinaryPayUtil.setSelectState(payData.paymentCacheBean, showPayTypeList)

        // stateChange runs before the take-spend check and before setData, so recomputed discounts
        // reach the rendered rows.
        stateChange()

        // 当前选择拿去花
        if (PaymentType.containPayType(defaultTagModel?.payType ?: 0, 5) &&
            defaultTagModel?.isSelected == true && defaultTagModel?.isDisableStatus == true) {
            val takeSpendModel = this.showPayTypeList.find { PaymentType.containPayType(it.payType, 5) }
            takeSpendModel?.isSelected = false
            payData.paymentCacheBean?.selectPayInfo?.selectPayType = 0
            defaultTagModel = null
        }
        // A dropped default is null, which is not 5, so after deselecting take-spend the card's
        // first-order flag is refreshed from the current discount.
        if (defaultTagModel?.payType != 5) {
            payData.paymentCacheBean?.selectPayInfo?.selectCardModel?.setSelectedCardSupportFirstOrder(
                PayCommonUtilV2.isFirstOrderDiscount(payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel))
        }
        payTypeView.setData(newPayCardList, payData.paymentCacheBean,
            payData.fragmentActivity?.supportFragmentManager)
        payTypeView.setDefaultSelectFlag(isFirst)
        // Cleared after setDefaultSelectFlag, so only the render that follows a set of isFirst
        // applies the default selection.
        isFirst = false
    }

    // linearMore click
    override fun onClick(v: View?) {
        // The tap is logged before the full-pay check, so blocked taps are still traced.
        if (v?.id == R.id.payv2_linear_more) {
            PayLogUtil.logTrace("c_pay_bindcard_redpoint", getLogMap())
            if (fullPayIntercept()) return
            go2PayTypeSelectFragment()
        }
    }

    /**
     * The red dot is cleared and the bottom bar redrawn before the half screen opens. Taps in the
     * fragment set pageScene 2 and go to onPayTypeSelectResult. A discount update on payType 2
     * opens the card-bin flow; for other payTypes it becomes a plain tap. Unlike the main list, it
     * never sets replaceDiscount.
     */
    fun go2PayTypeSelectFragment() {
        payData.paymentCacheBean?.showLittleRedDot = false
        setBottomUI()
        val fragment = PayTypeSelectedHalfFragment.newInstance(payData.paymentCacheBean, isUsedGiftCard)
        go2HalfFragment(payData.fragmentActivity?.supportFragmentManager, fragment)
        fragment.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                if (null == payData.fragmentActivity || payData.fragmentActivity?.isDestroyed == true) return
                payData.paymentCacheBean?.pageScene = 2
                onPayTypeSelectResult(view, payTypeModel)
                logInfo(payTypeModel)
            }

            override fun onDiscountUpdate(view: View, payTypeModel: PayTypeModel?) {
                super.onDiscountUpdate(view, payTypeModel)
                if (payTypeModel?.payType == 2) {
                    val attachAttributesIsCount = !(payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.attachAttributes?.contains("1") ?: false)
                    NewCardInterceptor().go2CardBinWithDiscount(payData, payTypeModel.lastSelectDiscount,
                        payTypeModel.bankName, payTypeModel.bankCode, attachAttributesIsCount, true,
                        payTypeModel.brandId)
                } else {
                    onItemClick(view, payTypeModel)
                }
            }
        })
    }

    private fun logInfo(payTypeModel: PayTypeModel?) {
        val tempMap = getLogMap()
        // The trace tag depends on payType. Only payType 2 adds promotion fields to the map. Any
        // other payType logs under an empty tag.
        val viewTag = when (payTypeModel?.payType) {
            1 -> "c_pay_bindcard_card"
            5 -> "c_pay_bindcard_loanpay"
            6 -> "c_pay_bindcard_newcard"
            2 -> {
                val discountInformationModel = payTypeModel?.discountInformationModel
                if (discountInformationModel?.category == 1) {
                    tempMap?.put("type", "promotion")
                    tempMap?.put("promotionid", discountInformationModel.promotionId ?: "")
                    tempMap?.put("brandId", discountInformationModel.brandId ?: "")
                } else if (discountInformationModel?.category == 2) {
                    tempMap?.put("type", "recommend")
                    tempMap?.put("brandId", discountInformationModel.brandId ?: "")
                }
                "c_pay_bindcard_promotion"
            }
            else -> ""
        }
        PayLogUtil.logTrace(viewTag, tempMap)
    }

    // 在支付方式页面选择了支付类型后，返回了结果，这里需要更新数据
    fun onPayTypeSelectResult(view: View?, payTypeModel: PayTypeModel?) {
        // The event name is set before any path, so selections made through the half screen are
        // published as ADD_EVENT.
        UpdateSelectPayDataObservable.event = "ADD_EVENT"
        if (payTypeModel != null) {
            payData.scrollToTop()
            // payType 6, 7 and 2 all open the card-bin flow with false where the main-list calls
            // pass true, and return. Discount ids come from getNewCardDiscount for 6, from the
            // row's discount keys for 2, and are null for 7.
            if (payTypeModel.payType == 6 ||
                payTypeModel.payType == 7 ||
                payTypeModel.payType == 2) {
                val attachAttributesIsCount = !(payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.attachAttributes
                    ?.contains("1") ?: false)
                val discountIds = if (payTypeModel.payType == 6) {
                    OrdinaryPayUtil.getNewCardDiscount(payData.paymentCacheBean)
                } else if (payTypeModel.payType == 2) {
                    var discountKeys: List<String>? = null
                    payTypeModel.discountInformationModels?.let {
                        discountKeys = it.map {
                            discountInformation -> discountInformation.discountKey
                        }
                    }
                    discountKeys
                } else {
                    null
                }
                NewCardInterceptor().go2CardBinWithDiscount(payData, payTypeModel.discountInformationModel,
                    payTypeModel.bankName,
                    payTypeModel.bankCode, attachAttributesIsCount, false, payTypeModel.brandId, discountIds)
                return
            }
            // payType 4 and 5 skip addNewCard and go straight to onClickEvent.
            if (payTypeModel.payType != 2 && payTypeModel.payType != 4
                && payTypeModel.payType != 5
            ) {
                reSetPayData(payTypeModel)
            }
            onClickEvent(payTypeModel)
        }
    }

    private fun reSetPayData(payTypeModel: PayTypeModel) {
        if (payTypeModel.payType == 6) {
            payTypeModel.payInfoModel?.selectCardModel?.isNewCard = true
        }
        // The chosen model is handed to addNewCard before onClickEvent selects it.
        OrdinaryPayUtil.addNewCard(payData, payTypeModel)
    }

    // 重置是否展示tagModel
    private fun resetTagModel(){
        // A payType 5 row hides its tag when take-spend info is missing or unusable. Every other
        // row shows its tag exactly when tagModel is non-null.
        showPayTypeList.filterNotNull().forEach {
            if (PaymentType.containPayType(it.payType, 5) &&
                (payData.paymentCacheBean?.takeSpendViewModel?.info == null ||
                !payData.paymentCacheBean?.takeSpendViewModel?.info!!.isCanUse)) {
                it.isShowTagModel = false
            } else {
                it.isShowTagModel = it.tagModel != null
            }
        }
    }

    // 获取卡列表上限数
    fun subList(payTypeList: List<PayTypeModel>): List<PayTypeModel> {
        // The cap defaults to 3. Any parse failure of the tips value, including null, keeps 3. For
        // example, a value of "2" with five cards shows the first two, as a view over the same
        // models.
        var subNum = 3
        try {
            subNum = Integer.parseInt(payData.paymentCacheBean?.getTextFromTips("111"))
        } catch (e: Exception) {
        }
        return if (payTypeList.size > subNum) payTypeList.subList(0, subNum) else payTypeList
    }

    fun onResume() {
        // Forwards resume to the manager and, when present, to the transaction's pay worker.
        selfManager?.onResume()
        getPayWorker()?.onResume()
    }

    private fun getPayWorker(): PayTransationWorker? {
        // Null when the activity is not a CtripPayBaseActivity or has no transaction.
        return if (payData.fragmentActivity is CtripPayBaseActivity) {
            (payData.fragmentActivity as CtripPayBaseActivity).ctripPayTransaction?.payWorker
        } else null
    }

    fun getLogMap(): HashMap<String, Any>? {
        return PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>?
    }

    private fun getUseCardClickLog(payTypeModel: PayTypeModel?) {
        // brandid is added only for payType 1 rows. This trace is sent for every main-list tap,
        // including blocked ones.
        val tempMap = getLogMap()
        if (payTypeModel?.payType == 1) {
            tempMap?.put("brandid", payTypeModel.payInfoModel?.brandId ?: "")
        }
        PayLogUtil.logTrace("c_pay_bindcard_card", tempMap)
    }

    private fun setLog() {
        // Only the first build logs, because expan is set at the end.
        if (expan) return
        PayLogUtil.logTrace("c_pay_show_newcard", getLogMap())
        if (payCardList.size > 0) {
            val tempMap = getLogMap()
            val brandIds = StringBuilder()
            payCardList.forEachIndexed { index, payTypeModel ->
                if (!StringUtil.emptyOrNull(payTypeModel.payInfoModel?.brandId)) {
                    // "|" goes before each non-empty brand except at index 0, so brands "", "A",
                    // "B" give "|A|B".
                    if (index != 0) {
                        brandIds.append("|")
                    }
                    brandIds.append(payTypeModel.payInfoModel?.brandId)
                }
            }
            tempMap?.put("brandid", brandIds)
            PayLogUtil.logTrace("c_pay_promotioncard_show", tempMap)
        }
        if (recommendList.size > 0) {
            val tempMap = getLogMap()
            val type = StringBuilder()
            val brand = StringBuilder()
            val promotionIds = StringBuilder()
            // Each recommend row adds one segment to all three strings. Rows with a category other
            // than 1 or 2 add empty segments, and category 2 writes "$" as the promotion id. For
            // example, promotion(b1,p1) then recommend(b2) give type "promotion|recommend", brand
            // "b1|b2" and promotionid "p1|$".
            recommendList.forEachIndexed { index, payTypeModel ->
                if (index != 0) {
                    type.append("|")
                    brand.append("|")
                    promotionIds.append("|")
                }
                val discountInformationModel = payTypeModel.discountInformationModel
                if (discountInformationModel?.category == 1) {
                    type.append("promotion")
                    brand.append(discountInformationModel.brandId)
                    promotionIds.append(discountInformationModel.promotionId)
                } else if (discountInformationModel?.category == 2) {
                    type.append("recommend")
                    brand.append(discountInformationModel.brandId)
                    promotionIds.append("$")
                }
            }
            tempMap?.put("type", type.toString())
            tempMap?.put("promotionid", promotionIds.toString())
            tempMap?.put("brand", brand.toString())
            PayLogUtil.logTrace("c_pay_show_promotionarea", tempMap)
            if (payData.paymentCacheBean?.abTestInfo?.PlusSignShow.equals("B", false)) {
                PayLogUtil.logTrace("c_pay_promotionarea_arrow_show", tempMap)
            } else {
                PayLogUtil.logTrace("c_pay_promotionarea_plus_show", tempMap)
            }
        }
        // Insufficient take-spend is logged when the info is missing as well as when it is not
        // usable.
        val takeSpendCanUse = payData.paymentCacheBean?.takeSpendViewModel?.info?.isCanUse == true
        if (!takeSpendCanUse) {
            PayLogUtil.logTrace("c_pay_show_newedition_naquhua_insufficient", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        }
        expan = true
    }


    /**
     * Callback contract that hands over a chosen PayTypeModel.
     */
    interface SelectBankCard {
        fun onSelectBankCard(payTypeModel: PayTypeModel)
    }


}
