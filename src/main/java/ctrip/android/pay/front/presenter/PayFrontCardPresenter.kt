/*
 * Drives the card-payment front screen: on construction it finds the self bank-list entry whose
 * card id matches the selected card, resets the current discount to that entry's discount and
 * builds a PayFrontCardViewHolder with the entry's available discounts. Most view calls are
 * forwarded to that holder through safe calls, so they do nothing when no container was given.
 * Tapping the pay-type row logs a trace and opens a half-screen picker over useCardList, and a
 * pick is reported through switchPayCallback with a flag chosen from the model's pay-type bits.
 */
package ctrip.android.pay.front.presenter

import android.view.View
import androidx.fragment.app.FragmentActivity
import ctrip.android.pay.R
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.front.util.IPayFrontSwitch
import ctrip.android.pay.front.util.PayFrontType
import ctrip.android.pay.front.viewholder.AbstractPayViewHolder
import ctrip.android.pay.front.viewholder.PayFrontCardViewHolder
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.android.pay.front.fragment.PayFrontMorePayTypeFragment

class PayFrontCardPresenter(
    val paymentCacheBean: PaymentCacheBean?,
    val activity: FragmentActivity?,
    val switchPayCallback: IPayFrontSwitch?,
    container: PayMaxHeightLinearLayout?,
    val payFrontInvocation: IPayInterceptor.Data?,
    val useCardList: MutableList<PayTypeModel>?
) : IPayFrontPresenter {

    /**
     * Stays null when the constructor gets no container.
     */
    private var frontViewHolder: PayFrontCardViewHolder? = null

    init {
        var discountList: ArrayList<PayDiscountItemModel>? = null
        // Cleared first so that when no entry matches, no earlier discount is left in place;
        // matchingDiscount sets it again on a match.
        paymentCacheBean?.discountCacheModel?.currentDiscountModel = null
        // Kotlin's == treats null as equal to null, so when the selected card has no cardInfoId,
        // the first entry without one also matches.
        val matchingModel = paymentCacheBean?.bankListOfSelf?.find { payTypeModel ->
            payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId ==
                    paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId
        }
        if (matchingModel != null) {
            val discountInfoList = matchingModel.discountInfoList
            // If the cast yields null, discountList stays null, the same as when no entry matched.
            discountList = discountInfoList?.filter { model -> model.available } as? ArrayList<PayDiscountItemModel>
            matchingDiscount(matchingModel)
        }
        if (container != null) {
            frontViewHolder =
                PayFrontCardViewHolder(paymentCacheBean, activity, container, discountList, payFrontInvocation)
        }
    }

    /**
     * Builds trace extras from the order's common model only.
     */
    private fun getLogMap(extend: String = ""): Map<String, Any> {
        val orderInfoModel = paymentCacheBean?.orderInfoModel
        return PayLogUtil.getTraceExt(orderInfoModel?.payOrderCommModel)
    }

    /**
     * The current discount is overwritten even when the model's discountInformationModel is null,
     * and each discount item is then flagged selected only when its discountKey equals that
     * model's key, so items with another key are deselected.
     */
    private fun matchingDiscount(payTypeModel: PayTypeModel?) {
        paymentCacheBean?.discountCacheModel?.currentDiscountModel = payTypeModel?.discountInformationModel
        if (payTypeModel != null) {
            val discountInformationModel = payTypeModel?.discountInformationModel
            discountInformationModel?.run {
                payTypeModel?.discountInfoList?.forEach {
                    it.isSelected = it.pDiscountInformationModel?.discountKey == discountInformationModel.discountKey
                }
            }
        }
    }

    override fun init() {
    }

    override fun clickPayTypeListener(): View.OnClickListener {
        return View.OnClickListener {
            // Only the take-spend row is handled; clicks on any other id do nothing.
            when (it?.id) {
                R.id.payv2_pay_take_spend -> {
                    PayLogUtil.logTrace("c_pay_prepose_method_click", getLogMap())
                    go2PayTypeSelectFragment()
                }
            }
        }
    }

    override fun providerPayTypeTitle(): String {
        // Falls back to an empty string when no card is selected.
        return paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.name ?: ""
    }

    override fun initView() {
    }

    override fun initRootViewListener(mRootView: PayHalfScreenView?) {
        frontViewHolder?.initRootViewListener(mRootView)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        frontViewHolder?.onHiddenChanged(hidden)
    }

    override fun refreshView(payTypeModel: PayTypeModel?, isSwitchPayType: Boolean) {
        // filter keeps the same item objects, so the isSelected flags that matchingDiscount sets
        // next are visible to the holder when it refreshes.
        frontViewHolder?.discountInfoList = payTypeModel?.discountInfoList?.filter { model ->
                model.available
            } as? ArrayList<PayDiscountItemModel>
        matchingDiscount(payTypeModel)
        frontViewHolder?.refreshView(isSwitchPayType)
    }

    override fun payFrontType(): PayFrontType {
        return PayFrontType.CARD
    }

    override fun go2PayTypeSelectFragment(errorCode: Int?) {
        // This is the same list object as useCardList, not a copy, so the reordering below also
        // changes useCardList.
        val cloneList = useCardList
        // Insufficient balance: disable the selected card and move it to the end of the list
        if (errorCode == 25) {
            val insufficient =
                useCardList?.find { payTypeModel ->
                    payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId ==
                            paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId
                }
            insufficient?.isDisableStatus = true
            insufficient?.switchText =
                paymentCacheBean?.getStringFromTextList("31000101-Insufficient-BankCard-Balance-Text")
            // Remove then add moves the card to the end: with [A, B, C] and B selected, the list
            // becomes [A, C, B]; if nothing matched, the list is unchanged.
            insufficient?.let {
                cloneList?.remove(it)
                cloneList?.add(it)
            }
        }
        val fragment = PayFrontMorePayTypeFragment.newInstance(
            paymentCacheBean,
            cloneList,
            { model ->
                if (PaymentType.containPayType(model?.payInfoModel?.selectPayType ?: 0, 2)) {
                    switchPayCallback?.switchPayType(false, model)
                } else if (PaymentType.containPayType(model?.payInfoModel?.selectPayType ?: 0, 512)) {
                    switchPayCallback?.switchPayType(true, model)
                }
            }
        )
        // The fragment manager is null when activity is null.
        go2HalfFragment(
            activity?.supportFragmentManager,
            fragment
        )
    }

    override fun clearSmsCode() {
        frontViewHolder?.clearSmsCode()
    }

    /**
     * Passes the new validation policy and auto-verify flag to the holder's bottom area.
     */
    override fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean) {
        frontViewHolder?.refreshBottomViewHolder(validatePolicy, isAutoVerify)
    }

    override fun changeVerify(viewHolder: AbstractPayViewHolder?) {
        frontViewHolder?.refreshBottomViewHolder(viewHolder)
    }

    override fun showBottomLoading() {
        frontViewHolder?.showBottomLoading()
    }

    override fun hideBottomLoading() {
        frontViewHolder?.hideBottomLoading()
    }

    override fun destroy() {
    }
}
