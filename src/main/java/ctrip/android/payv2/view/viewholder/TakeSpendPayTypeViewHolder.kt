/*
 * Shows one payment row built by PayTypeTakeSpendModule from the shared payment cache, and turns
 * taps on it into a pay-type selection event. initView rebuilds the row through buildPayData,
 * attaches the click listener and, in one AB variant, adjusts margins and corner radius. It
 * returns null when no row was built. A tap clears the current discount, logs traces and publishes
 * the choice through UpdateSelectPayDataObservable. updateView rebuilds on later events and
 * forwards them to SelfPayManager, which shares showPayTypeList and renders through
 * updateRecyclerPayData.
 */
package ctrip.android.payv2.view.viewholder

import android.view.View
import android.widget.LinearLayout
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.manager.SelfPayManager
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.view.PayTypeTakeSpendModule
import ctrip.android.payv2.view.PayTypeViewHelper
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.PayTypeClickAdapter

class TakeSpendPayTypeViewHolder(private val payData: IPayInterceptor.Data) : PayTypeViewHelper(false),IPayBaseViewHolder {

    var takeSpendModel :PayTypeModel? = null

    private var takeSpendNeedFirst:Boolean = false

    /**
     * Holds at most one entry, the built model. The same list instance goes to SelfPayManager, so
     * it is cleared and refilled in place and never reassigned.
     */
    var showPayTypeList : MutableList<PayTypeModel?> = mutableListOf()

    /**
     * True only until the first buildPayData. It decides whether the show traces are logged and
     * whether the view selects a row by default.
     */
    var isFirst = true

    var selfManager : SelfPayManager? = null

    init {
        // The method reference lets the manager render list changes through the same select-state
        // recalculation used here.
        selfManager = SelfPayManager(payData,showPayTypeList,::updateRecyclerPayData)
    }

    override fun getView(): View {
        return getPayTypeView() as View
    }

    override fun refreshView() {}

    override fun initView(): View? {
        buildPayData()
        initListener()
        // Only in this AB variant are the dip margins set to 10 on top and sides, 30 at the
        // bottom, and the rounded layout's four corners to 6 dip.
        if (payData?.paymentCacheBean?.abTestInfo?.isTakeSpendB == true){
            getPayTypeView()?.let {
                val params = (it as View).layoutParams as? LinearLayout.LayoutParams
                params?.topMargin = PayViewUtil.dip2Pixel(10)
                params?.rightMargin = PayViewUtil.dip2Pixel(10)
                params?.leftMargin = PayViewUtil.dip2Pixel(10)
                params?.bottomMargin = PayViewUtil.dip2Pixel(30)
                if (params != null) {
                    (it as View).layoutParams = params
                }
            }
            val radius = PayViewUtil.dip2Pixel(6).toFloat()
            getPayTypeView().getPayTypeView().findViewById<RoundLinearLayout>(R.id.payv2_round_layout)?.setRadius(
                radius,radius,radius,radius
            )
        }
        // Null when buildTakeSpendData produced no model, so the caller can leave the row out.
        return if (CommonUtil.isListEmpty(showPayTypeList)) null else getPayTypeView() as View
    }

    private fun initListener(){
        getPayTypeView().setOnItemClickListener(object : PayTypeClickAdapter(){
            override fun onItemClick(view: View, payTypeModel: PayTypeModel?) {
                // Taps are ignored once the activity is missing or destroyed.
                if (payData.fragmentActivity == null || payData.fragmentActivity?.isDestroyed == true) {
                    return
                }
                if (payTypeModel?.isDisableStatus == true) {
                    return
                }
                onClickEvent(payTypeModel)
            }

            // Opens the rule description. Its close listener removes every half-screen fragment.
            // The promotion trace is logged only for payType 5.
            override fun onRuleCilck(view: View, payTypeModel: PayTypeModel?) {
                OrdinaryPayUtil.goToDescriptionFragment(payData.paymentCacheBean,payData.fragmentActivity,
                    payTypeModel, View.OnClickListener {
                        removeHalfScreenAllFragment(payData.fragmentActivity!!.supportFragmentManager)
                    })
                if (payTypeModel?.payType == 5){
                    PayLogUtil.logTrace("c_pay_promotion_naquhua_click",
                        PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
                }
            }
        })
    }

    private fun onClickEvent(payTypeModel: PayTypeModel?){
        OrdinaryPayUtil.onClickPayType(payTypeModel?.payInfoModel?.brandId ?: "",
            PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any>)
        // The previously chosen discount is dropped before the new selection is published.
        payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
        logTakeSpend()
        // The event is set before publishing because observers read it. updateView does not filter
        // "ISSELECT_EVENT", so it rebuilds on this event.
        UpdateSelectPayDataObservable.event = "ISSELECT_EVENT"
        UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean,payTypeModel?.payInfoModel)
    }

    private fun logTakeSpend(){
        // The trace name depends on the PayABTest flag.
        val traceMethod = if (PayABTest.isFirstOfFncVersionB) "c_pay_xiechengnaquhua_click"
            else "c_pay_naquhua_click"
        PayLogUtil.logTrace(traceMethod, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        val traceShowMethod = if (takeSpendNeedFirst) "pay_main_newedition_naquhuafirst_click" else "pay_main_newedition_naquhuanotfirst_click"
        PayLogUtil.logTrace(traceShowMethod, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        // The promotion-show trace is logged only when the model carries a non-blank rule.
        if (!takeSpendModel?.rule.isNullOrBlank()) {
            PayLogUtil.logTrace("c_pay_promotion_naquhua_show",
                PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel))
        }
    }

    override fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // Every event except the two listed rebuilds the row. A null observable also rebuilds,
        // since a null event equals neither string.
        if (o?.event != "TAKE_SPEND_LOAD_COMPLETE" && o?.event != "TAKE_SPEND_SELECT_STAGES"){
            // Cleared before initView so the rebuild logs no show trace and sets defaultSelectFlag
            // to false.
            isFirst = false
            initView()
            selfManager?.updateView(o, payInfoModel)
        }
    }

    private fun buildPayData(){
        // The shared list must be emptied first, or rebuilds would accumulate duplicate rows.
        showPayTypeList.clear()
        val takeSpendModule = PayTypeTakeSpendModule(payData,payData.paymentCacheBean,true)
        takeSpendModel = takeSpendModule.buildTakeSpendData()
        takeSpendModel?.let {
            showPayTypeList.add(it)
            if (isFirst) {
                logTakeSpend()
            }
        }
        // Tag flags are fixed before setData so the view renders them.
        resetTagModel()
        updateRecyclerPayData(showPayTypeList)
        getPayTypeView().defaultSelectFlag = isFirst
        isFirst = false
    }

    private fun setSelectState() {
        // Selected when the cache's selectPayType contains 512, with null treated as 0. For
        // example, 512 gives selected and 0 gives unselected.
        takeSpendModel?.isSelected = PaymentType.containPayType(payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0, 512)
        if (takeSpendModel?.isSelected == true && takeSpendModel?.isDisableStatus == true) {
            //选中并且不可选，设为无选中态
            takeSpendModel?.isSelected = false
            // The cached selection is also reset to 0, so the cache and the row agree that nothing
            // is selected.
            payData.paymentCacheBean?.selectPayInfo?.selectPayType = 0
        }
    }

    private fun updateRecyclerPayData(newPayCardList: MutableList<PayTypeModel?>) {
        // The selection is recalculated from the cache on every render, including renders
        // triggered by SelfPayManager.
        setSelectState()
        getPayTypeView().setData(newPayCardList, payData.paymentCacheBean, payData.fragmentActivity?.supportFragmentManager)
    }

    /**
     * 更新标签显示状态，拿去花不可用时隐藏标签，其余有标签时显示
     */
    private fun resetTagModel() {
        showPayTypeList.filterNotNull().forEach {
            // A payType 5 row shows its tag only when the cache, its takeSpendViewModel and info
            // all exist and info.isCanUse is true. Other rows show it whenever tagModel is
            // non-null.
            if (PaymentType.containPayType(it.payType, 5)) {
                val takeSpendViewModel = payData.paymentCacheBean?.takeSpendViewModel
                val info = takeSpendViewModel?.info
                val isCanUse = payData.paymentCacheBean != null && takeSpendViewModel != null &&
                        info != null && info.isCanUse
                if (!isCanUse) {
                    it.isShowTagModel     = false
                } else {
                    it.isShowTagModel = (it.tagModel != null)
                }
            } else {
                it.isShowTagModel     = (it.tagModel != null)
            }
        }
    }

    /**
     * 选中拿去花支付方式
     */
    fun selectedTakeSpendPay(){
        // onClickEvent publishes the selection. Then updateRecyclerPayData recalculates isSelected
        // from the cache's selectPayType, so the final state follows the cache, not this
        // assignment.
        takeSpendModel?.isSelected = true
        onClickEvent(takeSpendModel)
        updateRecyclerPayData(showPayTypeList)
    }

}
