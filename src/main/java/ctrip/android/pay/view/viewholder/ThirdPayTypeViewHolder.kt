/*
 * Builds and manages the list of third-party payment types shown inside a PayTypeViewHelper.
 * initView sets margin and corner radius, may start a sub pay info query, adds an expand control
 * and fills the list from ThirdPayTypeManager.buildPayTypes using the fold flag. A tap goes
 * through selectView: an interception check, a click log, a discount update in the cache bean,
 * then a broadcast through UpdateSelectPayDataObservable with the ISSELECT_EVENT event. updateView
 * receives those broadcasts and clears or reapplies the selection. The fold flag is shared with
 * thirdManager through setFold, and currentSelected holds the model that setSelectState last
 * marked as selected.
 */
package ctrip.android.pay.view.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.manager.ThirdPayTypeManager
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.sender.sotp.PaymentSOTPClient
import ctrip.android.pay.view.PayTypeViewHelper
import ctrip.android.pay.view.iview.IThirdPayView
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.needIntercepView
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.view.viewmodel.PayTypeClickAdapter
import ctrip.foundation.FoundationContextHolder

class ThirdPayTypeViewHolder(mCacheBean: PaymentCacheBean?, payData: IPayInterceptor.Data) : PayTypeViewHelper(false, 2), IPayBaseViewHolder, IThirdPayView {
    private var isFold = false
    private val payData: IPayInterceptor.Data = payData
    val mCacheBean: PaymentCacheBean? = mCacheBean
    private var currentSelected: PayTypeModel? = null
    /**
     * The manager receives this holder as its IThirdPayView, so it can call back into
     * updateRecyclerPayData, updateThirdInfo and expandAllThirdView.
     */
    private val thirdManager = ThirdPayTypeManager(payData, this)
    private fun setFold(isFold: Boolean) {
        thirdManager.isFold = isFold
        this.isFold = isFold
    }

    /**
     * Returns null when both the shown and hidden third-party lists are null or empty, so the
     * caller adds no section; otherwise it returns payTypeView.
     */
    public override fun initView(): View? {
        val params = linearRoot.layoutParams as? LinearLayout.LayoutParams
        params?.topMargin = PayViewUtil.dip2Pixel(4)
        if (params != null) {
            linearRoot.layoutParams = params
        }
        val radiusD = PayViewUtil.dip2Pixel(6).toFloat()
        val roundLinearLayout = payTypeView.payTypeView.findViewById<View>(R.id.payv2_round_layout) as RoundLinearLayout?
        roundLinearLayout?.setRadius(radiusD, radiusD, radiusD, radiusD)
        sendGetCashPayNoticeService()
        addMoreView()
        updateRecyclerPayData(thirdManager.buildPayTypes(isFold))
        // This runs after updateRecyclerPayData because setSelectState fills currentSelected
        // there. Replaying the selection pushes the preselected model's discount and observer
        // event.
        selectView(currentSelected)
        payTypeView.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(itemView: View, selectedModel: PayTypeModel?) {
                selectView(selectedModel)
            }

            override fun onRuleCilck(itemView: View, selectedModel: PayTypeModel?) {
                thirdManager.goToRulePage(selectedModel)
            }

            override fun needInterceptClickItem(position: Int, selectedModel: PayTypeModel?): Boolean {
                // Delegates the tap decision to needIntercepView, which receives whether a gift
                // card is used and the tapped model's pay type.
                return needIntercepView(OrdinaryPayUtil.isUsedGiftCard(mCacheBean), selectedModel?.payInfoModel?.selectPayType)
            }
        })
        // A trip point status of 1 marks the third-party options unavailable, using the current
        // selection as the reference.
        var needShowTripPoint = mCacheBean?.payTripPointInfo?.infoModelV2?.status == 1
        if (needShowTripPoint) {
            thirdManager.updateThirdUnvalible(currentSelected)
        }
        return if (mCacheBean?.thirdShowList.isNullOrEmpty() && mCacheBean?.thirdHideList.isNullOrEmpty()) {
            null
        } else payTypeView
    }

    private fun selectView(selectedModel: PayTypeModel?) {
        if (thirdManager.needInterceptClick(selectedModel)) { // 拦截，不可点击
            return
        }
        // A missing brandId is passed to onClickPayType as an empty string.
        val selectPayType: String = selectedModel?.payInfoModel?.brandId ?: ""
        OrdinaryPayUtil.onClickPayType(selectPayType, PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any?>)
        updateThirdInfo(selectedModel)
        UpdateSelectPayDataObservable.event = "ISSELECT_EVENT"
        UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean, selectedModel?.payInfoModel)
    }

    override fun updateThirdInfo(selectedModel: PayTypeModel?) {
        // The pay type defaults to 0 when absent. Only third-module types touch
        // currentDiscountModel, which becomes the model's discount if thirdCouponAvailable
        // approves it, and null otherwise.
        val selectedPayType = selectedModel?.payInfoModel?.selectPayType ?: 0
        if (OrdinaryPayThirdUtils.isThirdModule(selectedPayType)) {
            mCacheBean?.discountCacheModel?.currentDiscountModel = if (thirdManager.thirdCouponAvailable(selectedModel?.discountInformationModel)) selectedModel?.discountInformationModel else null
        }
    }

    public override fun getView(): View? {
        return payTypeView
    }

    override fun refreshView() {
        payTypeView.clearSelectState()
    }

    override fun updateRecyclerPayData(thirdPayData: List<PayTypeModel>?) {
        // Selection flags must be set before setData binds the list, so the view draws them.
        setSelectState(thirdPayData)
        payTypeView.setData(thirdPayData, payData.paymentCacheBean)
    }

    private fun setSelectState(showPayTypeList: List<PayTypeModel>?) {
        showPayTypeList ?: return
        for (model in showPayTypeList) {
            var isGetECNY = false
            // A model counts as selected when the cached selected pay type contains its type and
            // the cached third pay view model is not in maintenance. A null isMaintain also counts
            // as not in maintenance.
            model.isSelected = PaymentType.containPayType(payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0,
                    model.payInfoModel?.selectPayType ?: 0) && payData.paymentCacheBean?.getThirdPayViewModel(payData.paymentCacheBean?.selectPayInfo?.selectPayType
                    ?: 0)?.isMaintain != true
            // If several models match, the last one becomes currentSelected. If none match, the
            // previous value is kept.
            if (model.isSelected) currentSelected = model
            // A model with pay type 1048576 causes a c_pay_ecny_show trace, once for each such
            // model on every call.
            if (model.payInfoModel?.selectPayType == 1048576) {
                isGetECNY = true
            }
            if (isGetECNY) {
                PayLogUtil.logTrace("c_pay_ecny_show", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any?>)
            }
        }
    }

    override fun updateView(updateSelectPayDataObservable: UpdateSelectPayDataObservable?, selectTypeModel: PayInfoModel?) {
        // A null observable or an unlisted event leaves the view untouched.
        when (updateSelectPayDataObservable?.event) {
            "DISCOUNT_UNAVAILABLE" -> thirdManager.updateCouponViewWithCouponUnvalible()
            "PRICE_CHANGE" -> thirdManager.updateCouponViewWithPriceChange()
            "TRIP_POINT_OPEN" -> thirdManager.updateThirdUnvalible(currentSelected)
            "TRIP_POINT_CLOSE" -> thirdManager.updateThirdAvalible()
            "ADD_EVENT", "ISSELECT_EVENT", "LARGE_REMITTANCE_OPEN" -> {
                // The old selection is cleared for every one of these events, but the new one is
                // applied only when it is a third-module type.
                clearSelected()
                if (OrdinaryPayThirdUtils.isThirdModule(selectTypeModel?.selectPayType ?: 0)) {
                    thirdManager.updateSelected(selectTypeModel)
                }
            }
        }
    }

    private fun clearSelected() {
        // Resets the model's own flag as well as the view state, so a later rebuild does not bring
        // the old item back as selected.
        if (currentSelected != null) {
            currentSelected?.isSelected = false
        }
        currentSelected = null
        payTypeView.clearSelectState()
    }

    /**
     * 展示更多第三方支付按钮
     */
    private fun addMoreView() {
        // Without hidden items there is nothing to expand, so neither control is shown.
        if (mCacheBean?.thirdHideList.isNullOrEmpty()) return
        // When nothing is shown yet, the bottom bar acts as the expand control. Otherwise the
        // labelled row with a grey right arrow does.
        if (mCacheBean?.thirdShowList.isNullOrEmpty() && !mCacheBean?.thirdHideList.isNullOrEmpty()) {
            linearBottom.visibility = View.VISIBLE
            linearBottom.setOnClickListener(View.OnClickListener {
                expandAllThirdView()
            })
        } else {
            linearMore.visibility = View.VISIBLE
            tvMore.text = "其它支付方式"
            svgMore.setSvgPaintColor(ContextCompat.getColor(FoundationContextHolder.context, R.color.pay_color_999999))
            svgMore.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
            linearMore.setOnClickListener(View.OnClickListener {
                expandAllThirdView()
            })
        }
    }

    /**
     * Unfolds through setFold so that thirdManager sees the same flag, hides both expand controls
     * and rebuilds the list with every item.
     */
    override fun expandAllThirdView() {
        setFold(false)
        val model = mCacheBean?.orderInfoModel?.payOrderCommModel
        PayLogUtil.logTrace("c_pay_all_thirdpay", PayLogUtil.getTraceExt(model))
        linearBottom.setVisibility(View.GONE)
        linearMore.setVisibility(View.GONE)
        updateRecyclerPayData(thirdManager.buildPayTypes(isFold))
    }

    /**
     * 获取现金支付提示
     */
    private fun sendGetCashPayNoticeService() {
        if (mCacheBean == null) return
        // The query is sent only when supportPayType contains flag 16. It passes the cache bean's
        // busType, a fresh OrderSubmitPaymentModel and the value 3.
        if (PaymentType.containPayType(mCacheBean.supportPayType, 16)) {
            PaymentSOTPClient.sendQuerySubPayInfo(mCacheBean, mCacheBean.busType, OrderSubmitPaymentModel(), 3)
        }
    }

    init {
        // Starts folded whenever hidden items exist. This runs after the property initializers, so
        // thirdManager already exists, but only the holder's own flag is set here.
        isFold = !mCacheBean?.thirdHideList.isNullOrEmpty()
    }
}
