/*
 * Drives the payment screen's points-deduction row: it builds a PayPointView lazily, attaches
 * itself to a PayPointPresenter as its view, and redraws the row from the selected card's
 * pointInfo. A tap on the switch either starts card binding, asks for point info, or turns the
 * switch off. Switch changes write the deducted amount into PaymentCacheBean and raise the shared
 * activity ViewModel flags so the button and order views refresh. When deducting points makes the
 * current coupon unusable, an alert can drop the coupon into tempDiscount. Turning the switch off
 * later puts it back on currentPayType.
 */
package ctrip.android.pay.view.viewholder

import ctrip.common.view.dialog.CtripDialogHandleEvent
import android.view.View
import android.widget.CompoundButton

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider

import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.CharsHelper
import ctrip.android.pay.foundation.util.CheckDoubleClick
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.VibratorHelper
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.presenter.PayPointPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.commonview.PayTypePointInfoView
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayOrdinaryViewModel
import ctrip.android.pay.widget.PayPointView
import ctrip.business.handle.PriceType
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil
import ctrip.foundation.util.threadUtils.ThreadUtils
import ctrip.android.pay.view.iview.IPointView

/**
 * Row holder for points deduction. Besides building the view, it is the IPointView that the
 * presenter is attached to, and its fields hold the state that setPointInfo and the switch
 * listeners share.
 */
class PayPointItemViewHolder(
        private val payData: IPayInterceptor.Data?,
        private val payInfoModel: PayInfoModel?
) : IPayBaseViewHolder, IPointView {
    /**
     * Receives the stashed discount back when the switch is turned off after the coupon was
     * dropped.
     */
    var currentPayType: PayTypeModel? = null
    /**
     * Coupon checked by discountDisabled against the card amount left after deduction; null means
     * there is no coupon to protect.
     */
    var discount: PayDiscountInfo? = null
    /**
     * Amount to be paid by card, before coupon and points; a null value counts as 0 in every
     * calculation here.
     */
    var mCardAmount: Long? = null
    /**
     * Set by resetPayPoint or setPriceChanged and cleared before each new point query; while true
     * and pointInfo exists, setPointInfo resets the row instead of showing an amount.
     */
    private var mCardAmountChanged = false
    private var mPayPointView: PayPointView? = null
    private var mPresenter: PayPointPresenter? = null
    private var tempDiscount: PayDiscountInfo? = null // 用户确认取消优惠时暂存的优惠信息，关闭开关后恢复
    private var mPointAmount: Long = 0 // 积分抵扣金额
    /**
     * Taken once at construction, so it stays the cache bean of the payData passed in.
     */
    private val mCacheBean: PaymentCacheBean? = payData?.paymentCacheBean
    /**
     * These LiveData come from the activity-scoped PayOrdinaryViewModel, so other views of the
     * same activity observe them; all three are null when payData has no activity.
     */
    private val buttonNeedChange: MutableLiveData<Boolean>?
    private val isGlobalLoading: MutableLiveData<Boolean>?
    private val orderNeedChange: MutableLiveData<Boolean>?

    init {
        buttonNeedChange = payData?.fragmentActivity?.let { ViewModelProvider(it).get(PayOrdinaryViewModel::class.java).buttonNeedChange }
        isGlobalLoading = payData?.fragmentActivity?.let { ViewModelProvider(it).get(PayOrdinaryViewModel::class.java).isGlobalLoading }
        orderNeedChange = payData?.fragmentActivity?.let { ViewModelProvider(it).get(PayOrdinaryViewModel::class.java).orderNeedChange }
    }

    /**
     * Logs the tap before the double-click guard, so fast repeats are still logged. Binding a card
     * takes priority over everything else. With the switch off, it only requests point info; the
     * switch is turned on later by the toggle in setPointInfo.
     */
    private val mSwitchClickListener = View.OnClickListener {
        PayLogUtil.logAction("c_pay_points", payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId
                ?: 0, payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId
                , payData?.paymentCacheBean?.busType.toString())
        if (CheckDoubleClick.isFastDoubleClick())
            return@OnClickListener

        if (!needBindCard()) {
            // Turning the switch on with a coupon that would no longer apply must be confirmed
            // first, so the request is not sent.
            if (discountDisabled()) { // 优惠不可用时，打开开关前弹窗提示
                if (mPayPointView?.getSwitch()?.isChecked == false) {
                    showDiscountDisabledAlert()
                    VibratorHelper.startVibrate()
                    return@OnClickListener
                }
            }
            if (mPayPointView?.getSwitch()?.isChecked == false) {
                loadPayPointInfo()
            } else {
                // Toggling off fires mSwitchChangeListener, which pushes a used amount of 0 before
                // the row is redrawn in its initial state.
                mPayPointView?.getSwitch()?.toggle()
                initPayPointInfo(true)
            }
        } else {
            bindCard()
        }
        VibratorHelper.startVibrate()
    }

    /**
     * Records the state on pointInfo, and clears the bank card referenceID when status bit 4 says
     * the payable amount changes. It then pushes the current deduction, or 0 when not eligible, to
     * the cache and the shared flags.
     */
    private val mSwitchChangeListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        PayLogUtil.logDevTrace("o_pay_points_checked", mapOf("checked" to checked.toString(), "oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
        payInfoModel?.selectCardModel?.pointInfo?.switchChecked = checked
        if (isPaymentAmountWillChanged()) {
            payData?.paymentCacheBean?.cardViewPageModel?.bankCardPageModel?.referenceID = ""
        }
        updateUsedPointAmount(getUsedPointAmount())
        // discount is null with tempDiscount set only after the alert's confirm action; only
        // currentPayType is restored, and the discount field stays null.
        if (!checked && discount == null && tempDiscount != null) { // 关闭点卡：恢复优惠信息
            currentPayType?.discountInformationModel = tempDiscount
            tempDiscount = null
            updateDiscount()
        }
    }

    /**
     * Shows the rule title and caption from pointQueryInfo, each falling back to an empty string,
     * with a single acknowledge button.
     */
    private val mRuleClickListener = View.OnClickListener {
        AlertUtils.showSingleButtonWithTitle(payData?.fragmentActivity, payInfoModel?.selectCardModel?.pointInfo?.pointQueryInfo?.ruleDescTitle
                ?: "", payInfoModel?.selectCardModel?.pointInfo?.pointQueryInfo?.caption
                ?: "", PayResourcesUtil.getString(R.string.yes_i_know), null)
    }

    /**
     * Bit test on pointStatus: status 5 (binary 101) gives 5 and 4 = 4, so true; status 3 gives 0,
     * so false; missing pointInfo gives false.
     */
    private fun isPaymentAmountWillChanged(): Boolean {
        // 状态位 4 置位时，支付金额会变化
        return payInfoModel?.selectCardModel?.pointInfo?.let { pointInfo ->
            (pointInfo.pointStatus and 4) == 4
        } == true
    }

    /**
     * Creates the view with the application context on the first call only; the presenter is
     * created alongside it, and later calls return the same view.
     */
    override fun initView(): View {
        if (mPayPointView == null) {
            mPayPointView = PayPointView(FoundationContextHolder.context)
            mPayPointView?.parentViewHolder = this
            initPresenter()
            return mPayPointView!!
        }
        return mPayPointView!!
    }

    override fun getView(): View? {
        return mPayPointView
    }

    /**
     * Builds the presenter once and attaches this holder to it. Without payInfoModel, no card
     * model is set and the initial row is not drawn.
     */
    private fun initPresenter(): PayPointPresenter {
        if (mPresenter == null) {
            mPresenter = PayPointPresenter(payData?.paymentCacheBean)
            mPresenter!!.attachView(this)
            if (payInfoModel != null) {
                mPresenter!!.setCardModel(payInfoModel.selectCardModel)
                initPayPointInfo(false)
            }
        }
        return mPresenter!!
    }

    /**
     * A null view counts as GONE, so errors are dropped when the row is missing or hidden.
     */
    override fun showError(errorRemind: CharSequence?) {
        if (mPayPointView?.visibility ?: View.GONE == View.GONE)
            return
        mPayPointView?.showError(errorRemind)
    }

    /**
     * Raises the shared global loading flag as well as the row's own spinner; stopLoading lowers
     * both.
     */
    override fun startLoading() {
        isGlobalLoading?.value = true
        mPayPointView?.showLoading()
    }

    override fun stopLoading() {
        isGlobalLoading?.value = false
        mPayPointView?.hideLoading()
    }

    override fun getIsPointChecked(): Boolean {
        return false
    }

    override fun refreshView() {}

    /**
     * Decision chain, first match wins: price changed, then reset; card must be bound, then rule
     * tip; too few points, then toast; computed deduction 0 or less, then toast; otherwise the
     * amount is shown and the switch set. Each toast branch redraws the initial row later through
     * convertPointText.
     */
    override fun setPointInfo() {
        PayLogUtil.logDevTrace("o_pay_points_set_info", mapOf("oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
        if (mPayPointView != null) {
            val pointInfo = payInfoModel?.selectCardModel?.pointInfo
            if (pointInfo != null) {
                if (mCardAmountChanged) {
                    mPointAmount = 0L
                    pointInfo.switchChecked = false
                    initPayPointInfo()
                    return
                }
                mPayPointView?.setRulename(pointInfo.pointQueryInfo?.ruleName)
            }
            if (mPresenter != null && mPresenter!!.needBindCard()) {
                mPayPointView?.setPointInfo(null, pointInfo?.pointQueryInfo?.ruleTip, mRuleClickListener, PayTypePointInfoView.NORMAL, isNeedAnimation = true)
                mPayPointView?.setSwitch(View.VISIBLE)
                return
            } else {
                val pointName = payData?.paymentCacheBean?.getStringFromTextList("31000101-Points-Name-" + pointInfo?.pointID)
                if (mPresenter != null && !mPresenter!!.isPointEnough()) {
                    convertPointText(pointName, "{0}不足，无法抵扣", payData?.paymentCacheBean, "31000101-Points-Insufficient")
                    return
                } else {
                    // The deduction is sized on what is left after the coupon: card 10000 with
                    // discount 1000 asks calcPointAmount(9000). The pair's first value becomes
                    // mPointAmount, and its second is shown as points consumed.
                    val pair = mPresenter?.calcPointAmount((mCardAmount ?: 0L) - getDiscountAmount())
                    // Read before mPointAmount is overwritten, so it holds the deduction that was
                    // in effect before this call.
                    val usedPointAmount = getUsedPointAmount()
                    mPointAmount = (pair?.first as Long?) ?: 0
                    if (mPointAmount <= 0) {
                        convertPointText(pointName, "无法使用，小于{0}可抵扣的最小金额", payData?.paymentCacheBean, "31000101-Points-LessThanAvaAmount")
                    } else  {
                        var checked = pointInfo?.switchChecked ?: false
                        // After the alert's confirm action clears discount and calls this method
                        // again, discountDisabled returns false, so the amount is shown.
                        if (discountDisabled() && mPayPointView?.getSwitch()?.isChecked == false) { // 优惠不可用，拦截后续逻辑
                            showDiscountDisabledAlert()
                            return
                        } else if (discountDisabled()) { // 优惠不可用：弃用已打开状态
                            checked = false
                        } else if (mCardAmountChanged && usedPointAmount != 0L && usedPointAmount != mPointAmount) { // 询价后操作,校验金额变动：弃用已打开状态
                            checked = false
                        }
                        mPayPointView?.setPointInfo(formatAmount(mPointAmount), "消耗" + pair?.second + pointName, mRuleClickListener, PayTypePointInfoView.NORMAL, isNeedAnimation = true)
                        // The change listener is registered before toggle, so the toggle's flip of
                        // whatever state setSwitch left runs mSwitchChangeListener and pushes the
                        // new deduction.
                        mPayPointView?.setSwitch(View.VISIBLE, checked , mSwitchClickListener)
                        mPayPointView?.getSwitch()?.setOnCheckedChangeListener(mSwitchChangeListener)
                        mPayPointView?.getSwitch()?.toggle()
                    }
                }
            }
        }
        PayLogUtil.logDevTrace("o_pay_points_set_info_end", mapOf("pointAmount" to mPointAmount.toString(), "oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
    }

    override fun getFragmentActivity(): FragmentActivity? {
        return payData?.fragmentActivity
    }

    /**
     * Formats a deduction as a minus sign, the currency symbol from resources, and the display
     * price.
     */
    private fun formatAmount(amount: Long): CharSequence {
        val displayPrice = PriceType(amount).priceValueForDisplay
        val price = CharsHelper.formatNumber(CharsHelper.toFloat(displayPrice))
        return "-" + PayResourcesUtil.getString(R.string.pay_rmb) + price
    }

    /**
     * The bound card replaces the selection on both the model and the presenter, and bank
     * selection is announced. The changed flag is then cleared so the next point result is drawn
     * rather than reset.
     */
    override fun onBindCardSuccess(cardModel: BankCardItemModel?) {
        payInfoModel?.selectCardModel = cardModel
        mPresenter?.setCardModel(cardModel)
        PayOnBankSelectedListener(payData).onBankSelected(cardModel, cardModel?.isNewCard
                ?: false, null, false)
        mCardAmountChanged = false
        mPresenter?.requestPointInfo()
    }

    /**
     * A configured text under key replaces the built-in template, and {0} becomes the point name,
     * or 积分 when the name is empty. The switch stays visible so the user can retry.
     */
    private fun convertPointText(pointName: String?, originalText: String, cacheBean: PaymentCacheBean?, key: String) {
        if (mPayPointView != null) {
            val point = if (StringUtil.emptyOrNull(pointName)) "积分" else pointName
            val text = if (point == null)
                null
            else {
                val configText = cacheBean?.getStringFromTextList(key)
                (if (StringUtil.emptyOrNull(configText)) originalText else configText)?.replace("{0}", point)
            }
            mPayPointView?.showToast(text)
            mPayPointView?.setSwitch(View.VISIBLE)
            // Waits 1400 ms so the toast can be read before the row returns to its unchecked tip
            // state.
            ThreadUtils.runOnUiThread(Runnable { initPayPointInfo(true) }, 1400L) // 提示展示一段时间后恢复初始状态
        }
    }

    private fun bindCard() {
        PayLogUtil.logDevTrace("o_pay_point_bindCard_start", PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        mPresenter?.go2BindCardPage()
    }

    /**
     * Clears the changed flag first; otherwise the result of this query would go into the reset
     * branch of setPointInfo.
     */
    private fun loadPayPointInfo() {
        mCardAmountChanged = false
        mPresenter?.requestPointInfo()
    }

    /**
     * Draws the idle state: rule name, rule tip without an amount, and an unchecked switch.
     * Nothing is drawn without pointQueryInfo.
     */
    private fun initPayPointInfo(isNeedAnimation: Boolean = false) {
        PayLogUtil.logDevTrace("o_pay_points_set_info", mapOf("oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
        if (mPayPointView != null) {
            val pointQueryInfo = payInfoModel?.selectCardModel?.pointInfo?.pointQueryInfo
            if (pointQueryInfo != null) {
                mPayPointView?.setRulename(pointQueryInfo.ruleName)
                mPayPointView?.setPointInfo(null, pointQueryInfo.ruleTip, mRuleClickListener, PayTypePointInfoView.NORMAL, isNeedAnimation)
                mPayPointView?.setSwitch(View.VISIBLE, checked = false, l = mSwitchClickListener)
            }
        }
        PayLogUtil.logDevTrace("o_pay_points_set_info_end", mapOf("pointAmount" to mPointAmount.toString(), "oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
    }

    /**
     * With pointInfo present, this takes the reset branch of setPointInfo: deduction 0,
     * switchChecked false, idle row.
     */
    fun resetPayPoint() {
        mCardAmountChanged = true
        setPointInfo()
    }

    /**
     * No coupon means nothing can be disabled. Otherwise the coupon is tested against the card
     * amount minus the current deduction, e.g. 10000 - 3000 = 7000.
     */
    private fun discountDisabled(): Boolean {
        discount ?: return false
        val disabled = !PayCouponUtilV2.isCouponCanUsed(discount, (mCardAmount
                ?: 0) - mPointAmount)
        PayLogUtil.logDevTrace("o_pay_points_discount_status", mapOf("disabled" to disabled.toString(), "oid" to mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to mCacheBean?.busType))
        return disabled
    }

    private fun needBindCard(): Boolean {
        return mPresenter?.needBindCard() ?: false
    }

    /**
     * Returns mPointAmount only when no binding is needed, points suffice, the switch is on and
     * points are supported; a missing presenter counts as passing its two checks.
     */
    private fun getUsedPointAmount(): Long {
        var result = 0L
        val isChecked = mPayPointView?.getSwitch()?.isChecked == true
        val pointSupported = payInfoModel?.selectCardModel?.pointInfo?.pointSupported ?: false
        val needBind = mPresenter != null && mPresenter!!.needBindCard()
        val pointNotEnough = mPresenter != null && !mPresenter!!.isPointEnough()
        if (!needBind && !pointNotEnough && isChecked && pointSupported) {
            result = mPointAmount
        }
        PayLogUtil.logDevTrace("o_pay_points_amount", mapOf("amount" to result.toString(), "oid" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId, "requestId" to payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId, "businessType" to payData?.paymentCacheBean?.busType))
        return result
    }

    /**
     * Returns 0 for coupons that need no calculation; otherwise it derives the amount from the
     * gift-card still-need-to-pay price.
     */
    private fun getDiscountAmount():Long {
        return if (PayCouponUtilV2.isNotNeedCalculate(discount)) 0L else DiscountUtils.getDiscountAmount(mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue,discount)
    }

    /**
     * Detaches this holder from the presenter.
     */
    fun detach() {
        mPresenter?.detachView()
    }

    /**
     * Sets the flag that makes the next setPointInfo call reset the row.
     */
    fun setPriceChanged(changed: Boolean) {
        mCardAmountChanged = changed
    }

    /**
     * A null amount is stored as 0; both shared flags are set so the button and order views
     * recompute with the new deduction.
     */
    private fun updateUsedPointAmount(amount: Long?) {
        mCacheBean?.usedPointAmount = amount ?: 0
        buttonNeedChange?.value = true
        orderNeedChange?.value = true
    }

    /**
     * Removes the presenter from the activity's new-intent listeners when the activity is a
     * PayBaseActivity.
     */
    fun onResume() {
        (payData?.fragmentActivity as? PayBaseActivity)?.removeOnNewIntentListener(mPresenter)
    }

    /**
     * Configured texts override built-in Chinese fallbacks, and both placeholders in the tip take
     * the point name. Cancel has no handler, so the coupon and switch stay unchanged.
     */
    private fun showDiscountDisabledAlert() {
        val pointNameText = mCacheBean?.getStringFromTextList("31000101-Points-Name-" + payInfoModel?.selectCardModel?.pointInfo?.pointID)
        val point = if (StringUtil.emptyOrNull(pointNameText))
            "积分" else pointNameText!!
        val disableTip = mCacheBean?.getStringFromTextList("31000101-Points-DiscountDisableTip")
        val tip = if (disableTip.isNullOrEmpty())
            "使用{0}抵扣后，您的卡支付金额不满足支付优惠条件，是否确认使用{1}抵扣？" else
            disableTip
        val deductionText = mCacheBean?.getStringFromTextList("31000101-Points-DeductionName")
        val confirmBtnText = (if (StringUtil.emptyOrNull(deductionText))
            "{0}抵扣" else
            deductionText)?.replace("{0}", point)
        AlertUtils.showExcute(payData?.fragmentActivity, tip.replace("{0}", point).replace("{1}", point), confirmBtnText,
                PayResourcesUtil.getString(R.string.pay_cancel),
                CtripDialogHandleEvent {
                    // discount is cleared before setPointInfo runs, so the redraw no longer treats
                    // the coupon as disabled and shows the amount.
                    tempDiscount = discount
                    discount = null
                    setPointInfo()
                    updateDiscount()
                }, null, false,"")
    }

    /**
     * The event is set before notifying, so observers read the same POINT_DISCOUNT_CANCEL tag
     * whether the coupon was dropped or restored.
     */
    private fun updateDiscount() {
        UpdateSelectPayDataObservable.setEvent("POINT_DISCOUNT_CANCEL")
        UpdateSelectPayDataObservable.notifyUpdateView()
    }
}
