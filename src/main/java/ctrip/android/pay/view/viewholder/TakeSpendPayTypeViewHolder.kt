/*
 * Shows the take-spend payment option as a one-item list in the inherited pay type view, builds
 * that item from the payment cache, and sends its clicks to the shared select-pay observable.
 * initView rebuilds the list and wires the click handlers. Under the compliance A/B branch it also
 * restyles the card after layout. updateView reruns initView for most observable events and then
 * passes the event to SelfPayManager. The isFirst flag, shared by buildPayData and updateView,
 * limits the show and exposure logs and the default-select flag to the first build.
 */
package ctrip.android.pay.view.viewholder

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.manager.SelfPayManager
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.view.PayTypeTakeSpendModule
import ctrip.android.pay.view.PayTypeViewHelper
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayTypeClickAdapter

class TakeSpendPayTypeViewHolder(val payData: IPayInterceptor.Data) : PayTypeViewHelper(false), IPayBaseViewHolder {

    /**
     * The item last built by buildPayData; null when the module built nothing, in which case the
     * list stays empty and initView returns null.
     */
    var takeSpendModel: PayTypeModel? = null

    /**
     * Decides which of the two newedition click tags logTakeSpend sends.
     */
    private var takeSpendNeedFirst = false

    /**
     * SelfPayManager receives this same list instance, so buildPayData clears and refills it in
     * place instead of assigning a new list.
     */
    var showPayTypeList = mutableListOf<PayTypeModel>()
    /**
     * True until the first buildPayData finishes.
     */
    var isFirst = true

    var selfManager: SelfPayManager? = null

    init {
        // Any non-null list the manager hands back goes through updateRecyclerPayData, so
        // selection state is recomputed before it is displayed.
        selfManager = SelfPayManager(payData, showPayTypeList) { list -> list?.let { updateRecyclerPayData(it) } }
    }

    override fun getView(): View {
        return payTypeView as View
    }

    override fun initView(): View? {

        buildPayData()
        initListener()

        // Only this branch insets the card 16dp on each side and 8dp below and rounds its corners
        // to 6dp.
        if(payData?.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
            val layoutView = payTypeView as View
            // Adjust margins and corner radius once the view has been laid out
            layoutView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing itself first makes each registration run once; every initView call
                    // registers a new listener.
                    layoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val params = payTypeView.layoutParams as? LinearLayout.LayoutParams
                    params?.rightMargin = PayViewUtil.dip2Pixel(16)
                    params?.leftMargin = PayViewUtil.dip2Pixel(16)
                    params?.bottomMargin = PayViewUtil.dip2Pixel(8)
                    if (params != null) {
                        payTypeView.layoutParams = params
                    }
                    val radius = PayViewUtil.dip2Pixel(6).toFloat()
                    payTypeView.payTypeView.findViewById<RoundLinearLayout>(R.id.payv2_round_layout)?.setRadius(radius, radius, radius, radius)
                }
            })
        }

        // Returns null when no take-spend item was built.
        return if (CommonUtil.isListEmpty(showPayTypeList)) {
            null
        } else payTypeView
    }

    private fun initListener() {
        payTypeView.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                if (payData.fragmentActivity == null) return
                // Clicks are dropped when the activity is destroyed or the item is disabled.
                if (payData.fragmentActivity?.isDestroyed != true && payTypeModel?.isDisableStatus != true) {
                    onClickEvent(payTypeModel)
                }
            }

            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                // The close callback clears all half-screen fragments through the activity's
                // fragment manager.
                OrdinaryPayUtil.goToDescriptionFragment(payData.paymentCacheBean, payData.fragmentActivity, payTypeModel, {
                    removeHalfScreenAllFragment(payData.fragmentActivity!!.supportFragmentManager)
                })

                // Only items whose payType equals 5 also log the promotion click.
                if (payTypeModel?.payType == 5) {
                    PayLogUtil.logTrace("c_pay_promotion_naquhua_click", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                }
            }
        })
    }

    private fun onClickEvent(payTypeModel: PayTypeModel?) {

        // A missing brandId is reported as an empty string.
        OrdinaryPayUtil.onClickPayType(
                payTypeModel?.payInfoModel?.brandId ?: "",
                PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any?>)

        // Clears any chosen discount so the new selection starts without one.
        payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null

        logTakeSpend()

        // The event is set on the shared observable before updateSelectPayData runs, so observers
        // read it as a select event.
        UpdateSelectPayDataObservable.run {
            event = "ISSELECT_EVENT"
            updateSelectPayData(payData.paymentCacheBean,
                    payTypeModel?.payInfoModel)
        }
    }

    private fun logTakeSpend() {
        // The first tag follows the A/B version and the second follows takeSpendNeedFirst, so
        // every call sends two traces.
        val logTag = if (PayABTest.isFirstOfFncVersionB()) "c_pay_xiechengnaquhua_click" else "c_pay_naquhua_click"
        PayLogUtil.logTrace(logTag, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        val logTag2 = if (takeSpendNeedFirst) "pay_main_newedition_naquhuafirst_click" else "pay_main_newedition_naquhuanotfirst_click"
        PayLogUtil.logTrace(logTag2, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))

        // The promotion show trace fires only when the item has a non-blank rule.
        if (!takeSpendModel?.rule.isNullOrBlank()) {
            PayLogUtil.logTrace("c_pay_promotion_naquhua_show", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        }
    }

    override fun updateView(payTypeObservable: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Load-complete, stage-select and large-remittance-close events are ignored. Any other
        // event, including a null observable, rebuilds the view.
        if (payTypeObservable?.event != "TAKE_SPEND_LOAD_COMPLETE" && payTypeObservable?.event != "TAKE_SPEND_SELECT_STAGES" &&
                payTypeObservable?.event != "LARGE_REMITTANCE_CLOSE") {
            // Cleared before initView so a rebuild never repeats the first-show logs or the
            // default selection.
            isFirst = false
            initView()
            selfManager?.updateView(payTypeObservable, payInfoModel)
        }
    }

    private fun buildPayData() {
        showPayTypeList.clear()

        val takeSpendModule = PayTypeTakeSpendModule(payData, payData.paymentCacheBean, true)
        takeSpendModel = takeSpendModule.buildTakeSpendData()
        takeSpendModel?.let {
            showPayTypeList.add(it)

            // Show and exposure logs are sent only on the first build and only when an item
            // exists.
            if (isFirst) {
                logTakeSpend()
                logTakeSpendVisible()
            }
        }

        // Tag flags must be set before the list is pushed to the view.
        resetTagModel()

        updateRecyclerPayData(showPayTypeList)

        // Passes true only on the first build, because isFirst is cleared on the next line and in
        // updateView.
        payTypeView.setDefaultSelectFlag(isFirst)

        isFirst = false
    }

    private fun logTakeSpendVisible() {
        val layoutView = payTypeView as View
        // Log the first-screen exposure once the view has been laid out
        layoutView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                layoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // getGlobalVisibleRect returns false when no part of the view is on screen, so the
                // exposure is logged only if the item is at least partly visible after layout.
                if (payTypeView.getGlobalVisibleRect(Rect())) {
                    val traceExt = PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel)
                    traceExt["abresult"] = if (payData.paymentCacheBean?.abTestInfo?.isTakeSpendCompliance() == true) {
                        "B"
                    } else {
                        "A"
                    }
                    PayLogUtil.logTrace("c_pay_prepay_nqhfirstscreen_show", traceExt)
                }
            }
        })
    }

    private fun setSelectState() {
        // A null selectPayType is checked as 0, which leaves the item unselected.
        takeSpendModel?.isSelected = PaymentType.containPayType(payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)

        // A disabled item cannot stay selected. Resetting the cache's selectPayType to 0 drops the
        // whole selection, not only the take-spend flag.
        if (takeSpendModel?.isSelected == true && takeSpendModel?.isDisableStatus == true) {
            takeSpendModel?.isSelected = false
            payData.paymentCacheBean?.selectPayInfo?.selectPayType = 0
        }
    }

    private fun updateRecyclerPayData(newPayCardList: MutableList<PayTypeModel>) {
        // Runs before setData so the view shows selection derived from the cache.
        setSelectState()
        payTypeView.setData(newPayCardList, payData.paymentCacheBean, payData.fragmentActivity?.supportFragmentManager)
    }


    private fun resetTagModel() {
        showPayTypeList.filterNotNull().forEach { model ->
            model.isShowTagModel = when {
                // Items with pay type 5 hide their tag while take-spend is not usable. Any other
                // item shows its tag only when tagModel is non-null.
                PaymentType.containPayType(model.payType, 5)
                        && payData.paymentCacheBean?.takeSpendViewModel?.info?.isCanUse != true -> false
                else -> model.tagModel != null
            }
        }
    }

    fun selectedTakeSpendPay() {
        // updateRecyclerPayData then recomputes isSelected from the cache, so the final state
        // follows selectPayType after onClickEvent has updated it.
        takeSpendModel?.let {  it.isSelected = true }
        onClickEvent(takeSpendModel)
        updateRecyclerPayData(showPayTypeList)
    }

    override fun refreshView() {

    }
}
