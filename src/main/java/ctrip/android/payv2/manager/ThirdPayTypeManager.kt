/*
 * Drives selection, discount text and trip-point state for the third-party pay type list held in
 * the PaymentCacheBean, and pushes each change to the optional IThirdPayView. When folded the list
 * is thirdShowList alone; otherwise it is thirdShowList followed by thirdHideList. Methods change
 * the PayTypeModel objects in those cache lists in place, then ask the view to redraw from
 * buildPayTypes(isFold). updateCouponViewWithCouponUnvalible clears the selected item's discount
 * and reruns the price-change refresh. updateThirdUnvalible and updateThirdAvalible switch the
 * trip-point flag on every item.
 */
package ctrip.android.payv2.manager

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.business.viewmodel.PayTypeModel
import ctrip.android.payv2.interceptor.IPayInterceptor
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.utils.PayCouponUtilV2
import ctrip.android.payv2.view.iview.IThirdPayView
import ctrip.android.payv2.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.payv2.view.utils.DateUtil
import ctrip.android.payv2.view.utils.OrdinaryPayThirdUtils
import ctrip.android.payv2.view.utils.removeHalfScreenAllFragment
import ctrip.android.payv2.view.viewmodel.PayInfoModel
import java.text.DecimalFormat

/**
 * 第三方支付方式列表的选中、优惠展示等逻辑
 */
class ThirdPayTypeManager(
    val payData: IPayInterceptor.Data?,
    private val mView: IThirdPayView?
) {
    val cacheBean: PaymentCacheBean? = payData?.paymentCacheBean
    var isFold: Boolean

    init {
        // Folded only when thirdHideList has items; a null or empty list gives false.
        isFold = !(cacheBean?.thirdHideList?.isNullOrEmpty() ?: true)
    }

    /**
     * Always the unfolded list, so lookups also reach hidden items regardless of isFold.
     */
    private fun getThirdList(): MutableList<PayTypeModel>? {
        return buildPayTypes(false)
    }

    /**
     * 第三方支付的点击拦截器
     */
    fun needInterceptClick(payTypeModel: PayTypeModel?): Boolean {
        // A disabled item shows its switchText as a toast and consumes the click.
        if (payTypeModel?.isDisableStatus ?: false) {
            CommonUtil.showToast(payTypeModel?.switchText?.toString() ?: "")
            return true
        }
        // With trip points on, the click is always consumed; the toast appears only when
        // DateUtil.isMoreThan7Day() is true.
        if (payTypeModel?.isTripPointOpen ?: false) {

            if (!DateUtil.isMoreThan7Day()) {
                return true
            }

            OrdinaryPayUtil.ctripPointAndThirdToast(payData?.paymentCacheBean ?: null)
            return true
        }
        return false
    }

    /**
     * 选中指定的第三方支付方式
     */
    fun updateSelected(payInfoModel: PayInfoModel?) {
        var needExpand = false
        val isSelectHide = PaymentType.containPayType(payInfoModel?.selectPayType ?: 0, 16384)
        // 如果被隐藏起来的某一张卡，目前是选中状态
        var payTypeModel = if (isFold && !isSelectHide) {
            cacheBean?.thirdHideList?.firstOrNull {
                it.payInfoModel?.selectPayType == payInfoModel?.selectPayType
            } ?: null
        } else {
            null
        }
        if (payTypeModel != null){
            needExpand = true
        } else {
            // Otherwise both lists are searched together; with no match the method returns without
            // touching the view.
            payTypeModel = getThirdList()?.firstOrNull {
                it.payInfoModel?.selectPayType == payInfoModel?.selectPayType
            } ?: return
        }

        payTypeModel.isSelected = true
        mView?.updateThirdInfo(payTypeModel)
        // needExpand can only be true when isFold is true, so this branch runs exactly when the
        // match came from the hidden list.
        if (needExpand && (isFold || isSelectHide)) {
            // 需要展开所有并刷新Recycle
            mView?.expandAllThirdView()
        } else {
            // 某一张需要重新刷新Recycle
            mView?.updateRecyclerPayData(buildPayTypes(isFold))
        }
    }


    /**
     * 金额变化时刷新三方支付的优惠展示
     */
    fun updateCouponViewWithPriceChange() {

        getThirdList()?.forEach { item ->

            item.discountInformationModel?.let { discount ->
                if (thirdCouponAvailable(discount)) {
                    item.rule = discount.discountTitle ?: ""
                    item.cardNo = ""
                } else {
                    item.rule = ""

                    val formatPrice = DecimalFormat("0.00").format(
                        PayAmountUtils.formatY2F(
                            discount.availableMinAmount ?: ""
                        )
                    )
                    val text = String.format(
                        PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                        formatPrice
                    )
                    item.cardNo = text
                }
            }

        }

        // Sends the item matching the cache's current selection, or null if none matches, before
        // the list redraw.
        mView?.updateThirdInfo(getThirdList()?.firstOrNull{ it.payInfoModel?.selectPayType == cacheBean?.selectPayInfo?.selectPayType})
        mView?.updateRecyclerPayData(buildPayTypes(isFold))
    }

    /**
     * 优惠券不可用时
     */
    fun updateCouponViewWithCouponUnvalible() {

        // The refresh below skips items with no discount, so this item keeps its last rule and
        // cardNo.
        getThirdList()?.firstOrNull{ it.payInfoModel?.selectPayType == cacheBean?.selectPayInfo?.selectPayType }?.run {
            discountInformationModel = null
        }
        updateCouponViewWithPriceChange()
    }

    /**
     * A -> B(third) -> C 时，需要取消B有关的选中（优惠券选中、支付方式选中）
     */
    fun updateThirdUnvalible() {

        if (OrdinaryPayThirdUtils.isThirdModule(cacheBean?.selectPayInfo?.selectPayType ?: 0)) {
            // 如果上一个选中的支付方式是三方,则重置为空
            val payTypeModel = getThirdList()?.firstOrNull { it.isSelected }
            if (payTypeModel != null) {
                // Subtracts the item's type from the selection only when containPayType reports it
                // present, e.g. 24 with an item of 8 becomes 16.
                if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType ?: 0, payTypeModel.payInfoModel?.selectPayType ?: 0)) {
                    cacheBean?.selectPayInfo?.selectPayType = (cacheBean?.selectPayInfo?.selectPayType ?: 0).minus(payTypeModel.payInfoModel?.selectPayType ?: 0)
                }
                cacheBean?.discountCacheModel?.currentDiscountModel = null //优惠券取消选中
            }
        }

         // Runs even when the selection was not third-party, turning trip points on for every item
         // and redrawing.
         ctripPointChenge(true)
    }

    fun updateThirdAvalible() {

        // 选中默认支付方式
        OrdinaryPayUtil.selectDefaultPayType(payData)
        ctripPointChenge(false)
    }

    /**
     * 同步三方支付方式的携程积分开关状态并刷新列表
     */
    private fun ctripPointChenge(isOpen: Boolean) {
        cacheBean?.thirdShowList?.forEach { payTypeModel ->
            payTypeModel.isTripPointOpen = isOpen
        }
        cacheBean?.thirdHideList?.forEach { payTypeModel ->
            payTypeModel.isTripPointOpen = isOpen
        }
        mView?.updateRecyclerPayData(buildPayTypes(isFold))
    }

    /**
     * 三方券使用判断
     */
    fun thirdCouponAvailable(discount: PayDiscountInfo?): Boolean {
        // A null discount counts as usable; otherwise it is checked against stillNeedToPay, which
        // is 0 when missing.
        if(discount == null) {
            return true
        }
        return PayCouponUtilV2.isCouponCanUsed(discount, cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)
    }

    fun buildPayTypes(isFold: Boolean): MutableList<PayTypeModel>? {
        // When folded, this returns the cache's own list, so callers that change it change the
        // cache. When expanded, it returns a fresh list with the show items first.
        if (isFold) {
            return cacheBean?.thirdShowList
        }
        val list = mutableListOf<PayTypeModel>()
        cacheBean?.thirdShowList?.let {
            list.addAll(it)
        }
        cacheBean?.thirdHideList?.let {
            list.addAll(it)
        }
        return list
    }

    fun goToRulePage(payTypeModel: PayTypeModel?) {
        val cacheBean = payData?.paymentCacheBean
        // The callback removes all half-screen fragments and expects fragmentActivity to be
        // non-null.
        OrdinaryPayUtil.goToDescriptionFragment(cacheBean, payData?.fragmentActivity, payTypeModel) {
            removeHalfScreenAllFragment(payData?.fragmentActivity!!.supportFragmentManager)
        }
    }
}
