/*
 * Shows the third-party pay types as a selectable list, with a fold that keeps thirdHideList
 * entries out of view until the user taps a more trigger. ThirdPayTypeManager builds the item list
 * for the current fold state and handles item-level updates. This holder passes that list through
 * setSelectState into payTypeView and records the selected item in currentSelected. A tap goes
 * through selectView, which sets the current discount and broadcasts the choice on
 * UpdateSelectPayDataObservable. updateView reacts to events on that observable, such as
 * selection, trip point toggles and price or discount changes.
 */
package ctrip.android.payv2.view.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.viewmodel.OrderSubmitPaymentModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.view.RoundLinearLayout
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.manager.ThirdPayTypeManager
import ctrip.android.payv2.observer.UpdateSelectPayDataObservable
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.sender.sotp.PaymentSOTPClient
import ctrip.android.payv2.view.PayTypeViewHelper
import ctrip.android.payv2.view.iview.IThirdPayView
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.utils.needIntercepView
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import ctrip.android.payv2.view.viewmodel.PayTypeClickAdapter
import ctrip.foundation.FoundationContextHolder
import java.util.HashMap

class ThirdPayTypeViewHolder(val mCacheBean: PaymentCacheBean?, private val payData: IPayInterceptor.Data) : PayTypeViewHelper(false), IPayBaseViewHolder, IThirdPayView {
    private var currentSelected: PayTypeModel? = null
    private val thirdManager = ThirdPayTypeManager(payData, this)
    private var trip_point_open = false
    /**
     * Starts folded only when there are hidden entries; with none, nothing is folded away and
     * addMoreView adds no trigger.
     */
    private var isFold = !mCacheBean?.thirdHideList.isNullOrEmpty()

    /**
     * Built on first use and then reused across show and hide, so the tip text is read from the
     * cache bean only once.
     */
    private val headerTipView by lazy {
        TextView(payData.fragmentActivity).apply {
            setPadding(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16),
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_4),
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16),
                    PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_4))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(PayResourcesUtil.getColor(R.color.pay_color_999999))
            setBackgroundColor(PayResourcesUtil.getColor(R.color.pay_color_f8fafd))
            text = mCacheBean?.getStringFromTextList("31000101-score-third-mutex")
        }
    }

    /**
     * Updates the manager and the local flag together, so buildPayTypes(isFold) and the header tip
     * logic see the same fold state.
     */
    private fun setFold(boolean: Boolean) {
        thirdManager.setFold(boolean)
        isFold = boolean
    }

    override fun initView(): View? {
        (linearRoot.layoutParams as? LinearLayout.LayoutParams)?.let {
            it.topMargin = PayViewUtil.dip2Pixel(4)
            linearRoot.layoutParams = it
        }
        val round = PayViewUtil.dip2Pixel(6).toFloat()
        payTypeView.payTypeView.findViewById<RoundLinearLayout>(R.id.payv2_round_layout)?.setRadius(round, round, round, round)

        // Order matters: the list is built and currentSelected recorded before selectView
        // re-applies that selection, so the initial discount and observable event match the
        // preselected item.
        sendGetCashPayNoticeService()
        addMoreView()
        thirdManager.buildPayTypes(isFold).let {
            updateRecyclerPayData(it)
        }
        selectView(currentSelected)
        payTypeView.setOnItemClickListener(object : PayTypeClickAdapter() {
            override fun onItemClick(view: View, pModel: PayTypeModel?) {
                selectView(pModel)
            }

            override fun onRuleCilck(view: View, model: PayTypeModel?) {
                thirdManager.goToRulePage(model)
            }

            // Blocks item taps when needIntercepView says so, based on whether a gift card is used
            // and on the item's pay type.
            override fun needInterceptClickItem(position: Int, payTypeModel: PayTypeModel?): Boolean {
                return needIntercepView(OrdinaryPayUtil.isUsedGiftCard(mCacheBean), payTypeModel?.payInfoModel?.selectPayType)
            }
        })
        // A status of 1 in the cached trip point info makes the third pay types unavailable from
        // the start; trip_point_open is not set here.
        val isTripPoint =  mCacheBean?.payTripPointInfo?.infoModelV2?.status == 1
        if (isTripPoint) {
            thirdManager.updateThirdUnvalible()
        }
        // Returns null when both lists are empty, so no empty section is shown, even though the
        // view has already been set up above.
        if (mCacheBean?.thirdShowList.isNullOrEmpty() && mCacheBean?.thirdHideList.isNullOrEmpty()) {
            return null
        }
        return payTypeView
    }

    private fun selectView(pModel: PayTypeModel?) {
        // The manager can veto a selection; then nothing is logged, no discount changes and no
        // event is sent.
        if (thirdManager.needInterceptClick(pModel)) {
            return
        }
        OrdinaryPayUtil.onClickPayType(pModel?.payInfoModel?.brandId ?: "", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any>)
        updateThirdInfo(pModel)
        UpdateSelectPayDataObservable.setEvent("ISSELECT_EVENT")
        UpdateSelectPayDataObservable.updateSelectPayData(payData.paymentCacheBean, pModel?.payInfoModel)
    }

    override fun updateThirdInfo(pModel: PayTypeModel?) {
        // Other pay types leave the current discount untouched; third-module types set it to the
        // item's coupon only when the manager reports it available, otherwise to null.
        if (OrdinaryPayThirdUtils.isThirdModule(pModel?.payInfoModel?.selectPayType ?: 0)) {
            val couponInfoModel = if (thirdManager.thirdCouponAvailable(pModel?.discountInformationModel) && pModel != null) pModel.discountInformationModel else null
            mCacheBean?.discountCacheModel?.currentDiscountModel = couponInfoModel
        }
    }

    override fun getView(): View {
        return payTypeView
    }

    override fun refreshView() {
        payTypeView.clearSelectState()
    }

    override fun updateRecyclerPayData(thirdPayTypeModelList: List<PayTypeModel>?) {
        setSelectState(thirdPayTypeModelList)
        payTypeView.setData(thirdPayTypeModelList, payData.paymentCacheBean)
    }

    private fun setSelectState(showPayTypeList: List<PayTypeModel>?) {
        showPayTypeList?.forEach {
            // An item is selected when the cached selection contains its pay type and the view
            // model for that selected type is not under maintenance; a missing selection reads as
            // 0. With several matches, currentSelected ends on the last one.
            val selectType = payData.paymentCacheBean?.selectPayInfo?.selectPayType ?: 0
            it.isSelected = PaymentType.containPayType(selectType, it.payInfoModel?.selectPayType ?: 0)
                    && !(payData.paymentCacheBean?.getThirdPayViewModel(selectType)?.isMaintain ?: false)
            if (it.isSelected) {
                currentSelected = it
            }
            // e-CNY pay type
            if (it.payInfoModel?.selectPayType == 1048576) {
                PayLogUtil.logTrace("c_pay_ecny_show", PayLogUtil.getTraceExt(payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as? HashMap<String, Any>)
            }
        }
    }

    override fun updateView(observable: UpdateSelectPayDataObservable?, data: PayInfoModel?) {
        // Both selection events first clear this list's selection, so picking a pay type elsewhere
        // deselects it here; only third-module types are then re-selected.
        when (observable?.event) {
            "ISSELECT_EVENT" -> {
                clearSelected()
                if (OrdinaryPayThirdUtils.isThirdModule(data?.selectPayType ?: 0)) {
                    thirdManager.updateSelected(data)
                }
            }
            "ADD_EVENT" -> {
                clearSelected()
                if (OrdinaryPayThirdUtils.isThirdModule(data?.selectPayType ?: 0)) {
                    thirdManager.updateSelected(data)
                }
            }
            "TRIP_POINT_OPEN" -> {
                trip_point_open = true
                // The tip stays hidden when the list is folded and the show list is empty, since
                // no item would be visible below it.
                showHeaderTipView(!(isFold && mCacheBean?.thirdShowList.isNullOrEmpty()))
                thirdManager.updateThirdUnvalible()
            }
            "TRIP_POINT_CLOSE" -> {
                trip_point_open = false
                hideHeaderTipView()
                thirdManager.updateThirdAvalible()
            }
            "PRICE_CHANGE" -> {
                thirdManager.updateCouponViewWithPriceChange()
            }
            "DISCOUNT_UNAVAILABLE" -> {
                thirdManager.updateCouponViewWithCouponUnvalible()
            }
        }
    }

    private fun showHeaderTipView(show: Boolean) {
        // Only ever shows: false leaves the head as it is, and the parent check keeps the tip from
        // being added twice.
        if (show) {
            linearHead.visibility = View.VISIBLE
            if (headerTipView.parent == null) {
                linearHead.addView(headerTipView)
            }
        }
    }

    private fun hideHeaderTipView() {
        // Removal depends on linearHead being visible, so once it is GONE further calls do
        // nothing.
        if (linearHead.visibility == View.VISIBLE) {
            linearHead.visibility = View.GONE
            linearHead.removeView(headerTipView)
        }
    }

    private fun clearSelected() {
        // Resets the model's flag as well as the list's visual state.
        currentSelected?.isSelected = false
        currentSelected = null
        payTypeView.clearSelectState()
    }

    private fun addMoreView() {
        // No hidden entries means nothing to expand, so neither trigger is shown.
        if (mCacheBean?.thirdHideList.isNullOrEmpty()) return

        val listener = View.OnClickListener {
            expandAllThirdView()
        }
        // When the show list is empty, a bottom bar is the only trigger; otherwise a more row with
        // a grey right arrow follows the visible entries. Both triggers call expandAllThirdView.
        if (mCacheBean?.thirdShowList.isNullOrEmpty() && !mCacheBean?.thirdHideList.isNullOrEmpty()) {
            linearBottom.visibility = View.VISIBLE
            linearBottom.setOnClickListener(listener)
        } else {
            linearMore.visibility = View.VISIBLE
            tvMore.text = "其它支付方式"
            svgMore.setSvgPaintColor(ContextCompat.getColor(FoundationContextHolder.context, R.color.pay_color_999999))
            svgMore.setSvgSrc(R.raw.pay_arraw_right, FoundationContextHolder.context)
            linearMore.setOnClickListener(listener)
        }
    }

    override fun expandAllThirdView() {
        // Expanding is one-way: fold goes false, both triggers are hidden, and the tip comes back
        // if trip point is on. The full list is then rebuilt and its selection read again from the
        // cache.
        setFold(false)
        linearBottom.visibility = View.GONE
        linearMore.visibility = View.GONE
        showHeaderTipView(trip_point_open)
        PayLogUtil.logTrace("c_pay_all_thirdpay", PayLogUtil.getTraceExt(mCacheBean?.orderInfoModel?.payOrderCommModel))
        thirdManager.buildPayTypes(isFold).let {
            updateRecyclerPayData(it)
        }
    }

    private fun sendGetCashPayNoticeService() {
        mCacheBean?.let {
            // 16: cash pay type
            if (PaymentType.containPayType(it.supportPayType, 16)) {
                PaymentSOTPClient.sendQuerySubPayInfo(it, it.busType, OrderSubmitPaymentModel(), 3)
            }
        }
    }
}
