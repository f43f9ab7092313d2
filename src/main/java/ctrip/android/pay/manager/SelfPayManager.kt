/*
 * Keeps the extension views of the selected payment item in step with selection events. updateView
 * receives an event and the chosen PayInfoModel, and getCurrentSelect finds the matching
 * PayTypeModel in payTypeModels. changeSelectItem then sends flag-512 selections to
 * selectInstallment, and flag-2 or flag-262144 selections to cardViewShow and handlePointdata.
 * Those methods find child views inside the item's extendView and configure their holders. The
 * manager is also the IPayLoadingView given to each PayInstallmentsViewHolder, so startLoading and
 * stopLoading mark the current item and push the whole list through update.
 */
package ctrip.android.pay.manager

import android.view.ViewGroup
import ctrip.android.pay.business.takespand.view.PayInstallmentViewGroup
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.iview.IPayLoadingView
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.viewholder.PayInstallmentsViewHolder
import ctrip.android.pay.view.viewmodel.PayInfoModel
import ctrip.android.pay.widget.PayPointView

// 接收储蓄卡，信用卡、花呗、分期，积点
class SelfPayManager(val payData: IPayInterceptor.Data, val payTypeModels: MutableList<PayTypeModel>?,
                     val update: (MutableList<PayTypeModel>?) -> Unit) : IPayLoadingView {
    /**
     * Shared payment cache. resetData clears points here, and selectInstallment changes the stage
     * flags and the stage count here.
     */
    private val cacheBean: PaymentCacheBean? = payData.paymentCacheBean
    /**
     * Only ADD_EVENT and ISSELECT_EVENT set this. The other paths that read it
     * (POINT_DISCOUNT_CANCEL, DISCOUNT_UNSUPPORT, reloadStaging, onResume and the loading
     * callbacks) work on whatever selection those events last stored.
     */
    private var currentPayInfoModel: PayInfoModel? = null
    /**
     * Holds the last holder built by selectInstallment. Once it is non-null, later installment
     * selections reset hasLoadedStageAgo and reseed takeSpendStageCount.
     */
    private var payTakeSpendViewHolder: PayInstallmentsViewHolder? = null

    fun updateView(o: UpdateSelectPayDataObservable?, payInfoModel: PayInfoModel?) {
        // A null observable or an unlisted event string matches no branch, so nothing changes.
        when (o?.event) {
            "ADD_EVENT" -> {
                currentPayInfoModel = payInfoModel
                // Used points are cleared before the new item is configured, so the cache no
                // longer holds the previous selection's point amount.
                resetData()
                changeSelectItem(getCurrentSelect(payInfoModel))
                addPointViewShowLog(currentPayInfoModel)
            }
            "POINT_DISCOUNT_CANCEL" -> {
                // Uses the stored selection rather than the argument and skips resetData. Passing
                // needResetPoint = false keeps the points the user chose.
                changeSelectItem(getCurrentSelect(currentPayInfoModel), needResetPoint = false)
            }
            "PRICE_CHANGE", "BALANCE_NOT_ENOUGH", "TRIP_POINT_OPEN" -> {
                resetData()
                // needInitStage clears hasLoadedStageAgo, so an installment selection rebuilds its
                // stage info instead of reusing the loaded list.
                changeSelectItem(getCurrentSelect(payInfoModel), needInitStage = true)
            }
            "ISSELECT_EVENT" -> {
                currentPayInfoModel = payInfoModel
                resetData()
                changeSelectItem(getCurrentSelect(payInfoModel))
                addPointViewShowLog(currentPayInfoModel)
            }
            "TRIP_POINT_CLOSE" -> {
                // Keeps both the cached used points and the point view's state.
                changeSelectItem(getCurrentSelect(payInfoModel), needResetPoint = false)
            }
            "DISCOUNT_UNAVAILABLE" -> {
                changeSelectItem(getCurrentSelect(payInfoModel), needResetPoint = false)
            }
            "DISCOUNT_UNSUPPORT" -> {
                resetData()
                val cardPoint = getCurrentSelect(currentPayInfoModel)
                // If the cache holds promotion "A" and the item also holds "A", nothing is
                // refreshed. If both are null they count as equal, so nothing is refreshed either.
                val currentSelectDiscountId = cacheBean?.discountCacheModel?.currentDiscountModel?.promotionId
                val preCardDiscountId = cardPoint?.discountInformationModel?.promotionId
                // 当前优惠id与所选项的优惠id不同时刷新
                if (currentSelectDiscountId != preCardDiscountId) {
                    changeSelectItem(cardPoint)
                }
            }
        }
    }

    /**
     * 重新刷新当前选中项
     */
    fun reloadStaging() {
        // Rebuilds the views of the stored selection without touching points. needInitStage stays
        // false, so stage info already loaded can be reused.
        changeSelectItem(getCurrentSelect(currentPayInfoModel), needResetPoint = false)
    }


    fun onResume() {
        val currentSelect = getCurrentSelect(currentPayInfoModel)
        val pointInfo = currentSelect?.payInfoModel?.selectCardModel?.pointInfo
        // Forwards onResume only to the point view's holder, and only when the selected card
        // supports points.
        if (pointInfo != null && pointInfo.pointSupported) {
            if (currentSelect != null) {
                val pointView = currentSelect.forEachExtendView<PayPointView>()
                pointView?.parentViewHolder?.onResume()
            }
        }
    }

    /**
     * 清空已使用的积点
     */
    private fun resetData() {
        cacheBean?.usedPointAmount = 0L
    }


    /**
     * 获取已添加的子item view
     */
    private inline fun <reified T> PayTypeModel?.forEachExtendView(): T? {
        // Returns the first direct child of extendView whose type is T. The reified T makes the
        // is-check work at run time. Returns null when extendView is not a ViewGroup, has no
        // children or has no child of type T.
        if (this?.extendView is ViewGroup && (this.extendView as ViewGroup).childCount > 0) {
            for (i in 0..(this.extendView as ViewGroup).childCount) {
                val v = (this.extendView as ViewGroup).getChildAt(i)
                if (v is T) {
                    return v
                }
            }
        }
        return null
    }

    /**
     * 当卡切换后对扩展信息进行切换
     *  needInitStage：需要初始化分期
     *  needResetPoint：需要重置积点
     *
     */
    private fun changeSelectItem(pay: PayTypeModel?, needInitStage: Boolean = false, needResetPoint: Boolean = true) {

        // Flag 512 is tested first, so a selection carrying 512 together with 2 takes only the
        // installment branch. A null selection is tested as type 0.
        if (PaymentType.containPayType(pay?.payInfoModel?.selectPayType ?: 0, 512)) {

            if (needInitStage) {
                // Makes selectInstallment call initStageViewInfo rather than selectedStageInfo.
                cacheBean?.stageInfoModel?.hasLoadedStageAgo = false
            }
            // Card selections reach selectInstallment only through cardViewShow, which passes
            // false.
            selectInstallment(pay, true)
        } else if (PaymentType.containPayType(pay?.payInfoModel?.selectPayType ?: 0, 2) ||
                PaymentType.containPayType(pay?.payInfoModel?.selectPayType ?: 0, 262144)) {
            cardViewShow(pay)
            // Runs after cardViewShow, so the point holder receives the same item whose
            // installment view may just have been rebuilt.
            handlePointdata(pay, needResetPoint)
        }
    }

    /**
     * 更新积点视图的数据
     */
    fun handlePointdata(pay: PayTypeModel?, needResetPoint: Boolean = true) {
        val pointInfo = pay?.payInfoModel?.selectCardModel?.pointInfo
        // Only cards whose pointInfo says pointSupported have a point view to update.
        if (pointInfo == null ||
                !pointInfo.pointSupported) {
            return
        }
        val currentSelect = getCurrentSelect(pay?.payInfoModel)
        val pointView = currentSelect?.forEachExtendView<PayPointView>()
        if (pointView != null && pointView.parentViewHolder != null) {
            pointView.parentViewHolder?.discount = pay?.discountInformationModel
            // Uses the remaining amount from the gift-card model, or 0 when any link in that chain
            // is null.
            pointView.parentViewHolder?.mCardAmount = cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L
            pointView.parentViewHolder?.currentPayType = pay
            if (needResetPoint) {
                // Skipped for the events that must keep the user's chosen points.
                pointView.parentViewHolder?.resetPayPoint()
            }
        }

    }

    private fun addPointViewShowLog(currentPayInfoModel: PayInfoModel?) {
        // Logs the impression only for point-capable cards, tagged with the brand and the order's
        // id, request id and merchant id.
        currentPayInfoModel?.selectCardModel?.pointInfo?.takeIf { it.pointSupported == true }?.also {
            PayLogUtil.logTrace("c_pay_points_show", mapOf(
                    "brandid" to currentPayInfoModel.selectCardModel?.bankCardInfo?.brandId,
                    "oid" to payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.orderId,
                    "requestId" to payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    "merchantid" to payData.paymentCacheBean?.orderInfoModel?.payOrderCommModel?.merchantId
            ))
        }
    }

    /**
     * 所选卡满足分期条件时展示分期视图
     */
    private fun cardViewShow(pay: PayTypeModel?) {
        val bean = pay?.payInfoModel?.selectCardModel
        // Both checks on the selected card must hold before the installment view is built in card
        // mode.
        val isNeedShow = PayCardStageUtils.isCreditCardSupportInstallment(bean, cacheBean?.cardInstallmentList) &&
                PayCardStageUtils.isCurrentCardCanNotUseInstallment(pay?.payInfoModel?.selectCardModel, cacheBean)
        if (isNeedShow) {
            selectInstallment(pay, false)
        }
    }

    private fun selectInstallment(pay: PayTypeModel?, isShowInstallment: Boolean) {

        if (payTakeSpendViewHolder != null && isShowInstallment) {
            cacheBean?.stageInfoModel?.hasLoadedStageAgo = false
            // Reseeds the stage count from the cache, or -1 when the cache has none.
            cacheBean?.takeSpendViewModel?.takeSpendStageCount = cacheBean?.stageCount
                    ?: -1
        }

        // 分期
        var installmentViewGroup: PayInstallmentViewGroup? = null
        // Same search as forEachExtendView, but for PayInstallmentViewGroup, stopping at the first
        // match.
        if (pay?.extendView is ViewGroup && (pay.extendView as ViewGroup).childCount > 0) {
            for (j in 0..(pay.extendView as ViewGroup).childCount) {
                val v = (pay.extendView as ViewGroup).getChildAt(j)
                if (v is PayInstallmentViewGroup) {
                    installmentViewGroup = v
                    break
                }
            }
        }
        // 如果此项目中未添加分期费率展示view且基础分期未展示，不再添加分期费率展示view
        if (installmentViewGroup == null && !TakeSpendUtilsV2.isSimpleCashier(cacheBean?.takeSpendViewModel?.financeExtendPayWayInformationModel)
        ) {
            return
        }
        // 增加真正的分期view
        val holder = PayInstallmentsViewHolder(payData.fragmentActivity, cacheBean, installmentViewGroup, pay, this)
        holder.initView()
        holder.updateDiscount(pay?.discountInformationModel)
        // From cardViewShow (false), coupons are always cleared and stage info rebuilt. From the
        // installment path with hasLoadedStageAgo true, the loaded stageInformationList is
        // reselected instead.
        if (!isShowInstallment || holder.cacheBean?.stageInfoModel?.hasLoadedStageAgo != true) {
            holder.cacheBean?.stageInfoModel?.assignCoupons(null)
            holder.initStageViewInfo()
        } else {
            holder.selectedStageInfo(holder.cacheBean?.stageInfoModel?.stageInformationList)
        }
        payTakeSpendViewHolder = holder
    }

    override fun startLoading() {
        // apply changes the list in place and passes that same list on. A null payTypeModels sends
        // null to update.
        update(payTypeModels?.apply {
            getCurrentSelect(currentPayInfoModel)?.also { pay ->
                updateViewTag(pay)
                pay.needLoading = true
            }
        })
    }

    /**更新标签**/
    private fun updateViewTag(pay: PayTypeModel) {

        // Only items with payType 5 get tag handling.
        if (pay.payType == 5) {
            if (pay.tagModel != null) {
                // An existing tag is replaced only if its text is non-blank and the cache's
                // tagShowList has a non-blank url. A missing tag is filled in and made visible
                // under the second condition alone.
                if (checkTag() && !pay.tagModel?.text.isNullOrBlank()) {
                    pay.tagModel = payData.paymentCacheBean?.stageInfoModel?.tagShowList
                }
            } else if (checkTag()) {
                pay.tagModel = payData.paymentCacheBean?.stageInfoModel?.tagShowList
                pay.isShowTagModel = true
            }
        }
    }



    private fun checkTag(): Boolean {
        // True only when stageInfoModel has a tagShowList with a non-blank url.
        return payData.paymentCacheBean?.stageInfoModel?.tagShowList != null && !payData.paymentCacheBean?.stageInfoModel?.tagShowList?.url.isNullOrBlank()
    }

    /**
     * Mirrors startLoading but clears needLoading. It re-applies the same tag rules, since the
     * holder may have loaded new tag data in between.
     */
    override fun stopLoading() {
        update(payTypeModels?.apply {
            getCurrentSelect(currentPayInfoModel)?.also { pay ->
                updateViewTag(pay)
                pay.needLoading = false
            }
        })
    }


    fun getCurrentSelect(payInfoModel: PayInfoModel?): PayTypeModel? {
        // Without flag 2 or flag 262144, items are matched by type flags. With either flag, they
        // are matched by card identity.
        val isNotCreditCard = !(PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, 2) || PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, 262144))
        for (pay in payTypeModels ?: return null) {
            if (if (isNotCreditCard) {
                        // Checks the item's selectPayType against the selection's type, not the
                        // other way round.
                        PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, pay.payInfoModel?.selectPayType
                                ?: 0)
                    } else {
                        // With no cardRecordId on the selection, brand ids must match and card
                        // numbers must match or both be blank. For example, brand "X" with a blank
                        // number matches an item of brand "X" that also has a blank number.
                        val isRecordEqual = if (payInfoModel?.selectCardModel?.bankCardInfo?.cardRecordId.isNullOrBlank()) {
                            val isRecordBothNull = payInfoModel?.selectCardModel?.cardNum.isNullOrBlank() && pay.payInfoModel?.selectCardModel?.cardNum.isNullOrBlank()
                            payInfoModel?.selectCardModel?.bankCardInfo?.brandId == pay.payInfoModel?.brandId && (isRecordBothNull || payInfoModel?.selectCardModel?.cardNum == pay.payInfoModel?.selectCardModel?.cardNum)
                        } else {
                            // A non-blank cardRecordId alone decides the match.
                            payInfoModel?.selectCardModel?.bankCardInfo?.cardRecordId == pay.payInfoModel?.selectCardModel?.bankCardInfo?.cardRecordId
                        }
                        // A selection with flag 2 or flag 262144 matches the same card.
                        (PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, 2) || PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, 262144)) && isRecordEqual
                    }) {
                // The first matching item in list order wins, and null is returned when none match
                // or the list is null.
                return pay
            }
        }
        return null
    }
}
