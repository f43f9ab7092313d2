/*
 * Manages the third-party payment options on the pay page. It merges the cached shown and hidden
 * lists into one list, sets selection, discount text and point-mode flags on the PayTypeModel
 * items, and pushes the results to the IThirdPayView. Every list it builds holds the same item
 * objects as cacheBean's lists, so edits made while walking a built list change the cache too.
 * isFold decides whether the view gets only the shown items. isOpenCtripPoint, set by
 * ctripPointChenge, decides whether buildPayTypeList gives one item a header tip.
 */
package ctrip.android.pay.manager

import android.view.View
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.utils.PayCouponUtilV2
import ctrip.android.pay.view.iview.IThirdPayView
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DateUtil
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.PayInfoModel
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

class ThirdPayTypeManager(payData: IPayInterceptor.Data?, mView: IThirdPayView?) {
    val cacheBean = payData?.paymentCacheBean
    private val mView = mView
    val payData = payData
    /**
     * Starts folded only when the cache has hidden items; with an empty or null hidden list the
     * full list is shown.
     */
    var isFold = cacheBean?.thirdHideList?.isNotEmpty() ?: false

    /**
     * Always builds the unfolded list, shown items then hidden ones, so lookups by pay type also
     * find hidden items; each call also clears and reapplies the header-tip flags through
     * buildPayTypeList.
     */
    private fun getThirdList(): List<PayTypeModel>? {
        val thirdList = buildPayTypes(false)
        return thirdList
    }

    fun needInterceptClick(payTypeModel: PayTypeModel?): Boolean {
        // A disabled item shows its switchText as a toast, or an empty toast when that is null,
        // and the click is swallowed.
        if (payTypeModel?.isDisableStatus == true) {
            CommonUtil.showToast(payTypeModel?.switchText?.toString() ?: "")
            return true
        }
        // In point mode both branches return true, so the click is always swallowed; the date
        // check only decides whether the toast appears.
        if (payTypeModel?.isTripPointOpen == true) {
            // 积分已打开时拦截点击，超过7天才再次提示
            if (DateUtil.isMoreThan7Day()) {
                OrdinaryPayUtil.ctripPointAndThirdToast(payData?.paymentCacheBean)
            } else {
                return true
            }

            return true
        }
        return false
    }

    fun updateSelected(payInfoModel: PayInfoModel?) {
        var isExpand = false
        var target :PayTypeModel? =null
        // Checks whether the selection includes the 16384 type, which the code treats as points; a
        // points selection never leads to expanding.
        val isSelectedCtripPoint = PaymentType.containPayType(payInfoModel?.selectPayType?:0,16384)

        // While folded, the hidden list is searched first so the code can tell whether the
        // selected item is currently out of view.
        if (isFold && !isSelectedCtripPoint) {
            // 折叠了，并且不是积分时，才需要展开
            val oldTarget = cacheBean?.thirdHideList?.find {
                it.payInfoModel?.selectPayType == payInfoModel?.selectPayType
            }
            // The target sits among the hidden items, so the folded view has to expand to show it.
            if(oldTarget!=null){
                isExpand = true
                target = oldTarget
            } else {
                 target = getThirdList()?.find {
                    it.payInfoModel?.selectPayType == payInfoModel?.selectPayType
                }
            }
        }else{
            target = getThirdList()?.find {
                it.payInfoModel?.selectPayType == payInfoModel?.selectPayType
            }
        }
        // A pay type that matches no item leaves the view untouched.
        if(target ==null)return
        // The item is shared with the cache, so the selected mark also lands on the cached list.
        target.isSelected = true
        mView?.updateThirdInfo(target)
        // isExpand is only set while isFold holds and points is not selected, so this is true
        // exactly when the target came from the hidden list; otherwise the list is rebuilt in its
        // current fold state.
        if(isExpand && (isFold  || isSelectedCtripPoint)){
            mView?.expandAllThirdView()
        }else{
            mView?.updateRecyclerPayData(buildPayTypes(isFold))
        }
    }

    /**
     * 价格变更
     */
    fun updateCouponViewWithPriceChange() {
        val thirdList = getThirdList()

        // Items without discount info are skipped and keep their current rule and cardNo.
        thirdList?.forEach { itemModel ->
            // 是否有可用的优惠券列表
            val couponInformation = itemModel?.discountInformationModel
            couponInformation?.apply {
                val isCouponAvailable = thirdCouponAvailable(this)
                // 更新优惠卡不可用的提示文案
                if (isCouponAvailable) {
                    itemModel.rule = discountTitle ?: ""
                    itemModel.cardNo = ""
                } else {
                    itemModel.rule = ""
                    // The unavailable tip fills the resource template with availableMinAmount
                    // passed through formatY2F and printed with two decimals, e.g. a result of 5
                    // becomes "5.00"; a null amount is passed as an empty string.
                    val tip = String.format(
                        PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                        DecimalFormat("0.00").format(
                            PayAmountUtils.formatY2F(
                                availableMinAmount ?: ""
                            )
                        )
                    )
                    itemModel.cardNo = tip
                }
            }
        }

        // The view's selected-item info is refreshed from the item that matches the cached
        // selected pay type, or with null when none matches.
        mView?.updateThirdInfo(getThirdList()?.find {
            it.payInfoModel?.selectPayType == cacheBean?.selectPayInfo?.selectPayType
        })
        mView?.updateRecyclerPayData(buildPayTypes(isFold))
    }

    /**
     * 优惠券不可用
     */
    fun updateCouponViewWithCouponUnvalible() {
        // 清除
        val thirdList = getThirdList()
        // Only the item matching the cached selection loses its discount; the other items are
        // re-evaluated by the price-change pass.
        val target = thirdList?.find {
            it.payInfoModel?.selectPayType == cacheBean?.selectPayInfo?.selectPayType
        }
        target?.apply {
            // Once the selected item's discount is cleared, the pass below skips it, so the rule
            // that discount gave and cardNo are cleared here as well.
            if (this.discountInformationModel != null) this.rule = ""
            this.discountInformationModel = null
            this.cardNo = ""
        }
        updateCouponViewWithPriceChange()
    }

    fun updateThirdUnvalible(currentSelected: PayTypeModel?) {
        // Trace logging only; it records the caller's item and the cached selection before
        // anything changes.
        if (currentSelected != null) {
            PayLogUtil.logDevTrace(
                "o_pay_point_open_update_third_currentSelected", (PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>).apply {
                    this["brandId"] = currentSelected.payInfoModel?.brandId?:""
                    this["selectPayType"] =( currentSelected.payInfoModel?.selectPayType?:0).toString()
                })
        }

        cacheBean?.selectPayInfo?.let { selectPayInfo ->
            PayLogUtil.logDevTrace("o_pay_point_open_update_third", (PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>).apply {
                this["brandId"] = selectPayInfo.brandId ?: ""
                this["selectPayType"] = selectPayInfo.selectPayType.toString()
            })
        }


        // Only third-module selections that are not digital currency are taken out of the cached
        // selection; for any other selection only the point flags change below.
        if (OrdinaryPayThirdUtils.isThirdModule(cacheBean?.selectPayInfo?.selectPayType?:0 )  &&
                                        !OrdinaryPayThirdUtils.isDigitalCurrency(cacheBean?.selectPayInfo?.selectPayType?:0)) {
            PayLogUtil.payLogDevTrace("o_pay_point_open_update_third_module")

            // The first item marked isSelected is taken as the third-party choice to drop.
            getThirdList()?.find {
                it.isSelected
            }?.let { selected ->
                PayLogUtil.logDevTrace(
                    "o_pay_point_open_update_third_selected", (PayLogUtil.getTraceExt(payData?.paymentCacheBean?.orderInfoModel?.payOrderCommModel) as HashMap<String, Any>).apply {
                        this["brandId"] = selected.payInfoModel?.brandId?:""
                        this["selectPayType"] =( selected.payInfoModel?.selectPayType?:0).toString()
                        this["cacheselectPayType"] =( cacheBean?.selectPayInfo?.selectPayType?:0).toString()
                    })

                // Removes the item's type from the combined cached selectPayType by subtraction;
                // the containPayType check means a type it does not report as included is never
                // subtracted.
                if (PaymentType.containPayType(cacheBean?.selectPayInfo?.selectPayType?:0, selected.payInfoModel?.selectPayType ?: 0)) {
                    cacheBean?.selectPayInfo?.apply {
                        selectPayType = selectPayType.minus(selected.payInfoModel?.selectPayType ?: 0)

                    }
                    PayLogUtil.payLogDevTrace("o_pay_point_open_update_third_end", (cacheBean?.selectPayInfo?.selectPayType?:0).toString())
                }

                // The current discount is cleared whenever a selected item was found, even when
                // the subtraction above was skipped.
                cacheBean?.discountCacheModel?.apply {
                    currentDiscountModel=null
                }
            }
        }


        // Point mode is switched on in every case, which flags the items so that
        // needInterceptClick blocks them.
        ctripPointChenge(true)
    }

    /**
     * 第三方支付可用
     */
    fun updateThirdAvalible() {
        // The default pay type is chosen before point mode is switched off and the list is
        // redrawn.
        OrdinaryPayUtil.selectDefaultPayType(payData)
        ctripPointChenge(false)
    }

    /**
     * Read by buildPayTypeList to decide on the header tip; ctripPointChenge sets it here.
     */
    var isOpenCtripPoint = false

    /**
     * Items of type 1048576 are never flagged, so they stay clickable in point mode; both the
     * shown and the hidden lists are updated, so unfolding shows the same flags.
     */
    private fun ctripPointChenge(isOpen: Boolean) {
        isOpenCtripPoint = isOpen
        cacheBean?.thirdShowList?.apply {
            forEach {
                if (it.payInfoModel?.selectPayType != 1048576) {
                    it.isTripPointOpen = isOpen
                }
            }
        }
        cacheBean?.thirdHideList?.apply {
            forEach {
                if (it.payInfoModel?.selectPayType != 1048576) {
                    it.isTripPointOpen = isOpen
                }
            }
        }
        mView?.updateRecyclerPayData(buildPayTypes(isFold))

    }

    /**
     * A missing discount counts as usable; otherwise usability is judged against the gift card
     * page's stillNeedToPay price, or 0 when that is absent.
     */
    fun thirdCouponAvailable(discount: PayDiscountInfo?): Boolean {
        if (discount == null) {
            return true
        }
        return PayCouponUtilV2.isCouponCanUsed(discount, cacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L)
    }

    /**
     * 构建第三方list,考虑到折叠功能,isfold会隐藏一部分支付方式,
     */
    fun buildPayTypes(isFold: Boolean): List<PayTypeModel>? {
        // Folded mode returns the cached shown list itself, not a copy, so header flags set later
        // land on it directly; unfolded mode copies the references into a new list, shown items
        // first.
        val payTypeList = if (isFold) {
            cacheBean?.thirdShowList
        } else {
            ArrayList<PayTypeModel>().apply {
                cacheBean?.thirdShowList?.let {
                    addAll(it)
                }
                cacheBean?.thirdHideList?.let {
                    addAll(it)
                }
            }
        }
        return buildPayTypeList(payTypeList)

    }

    private fun buildPayTypeList(thirdPayList: List<PayTypeModel>?): List<PayTypeModel>? {
        // Every header flag is cleared first, so at most one item carries it after a rebuild.
        thirdPayList?.apply {
            this.forEach { it.headerTipView = false }
        }

        if (!isOpenCtripPoint) {
            return thirdPayList
        }

        //要显示在「携程积分」下，即第二个Item下的支付方式上，如存在多个，仍然显示在原位置
        return if (thirdPayList.isNullOrEmpty()) {
            thirdPayList
        } else {
            // Examples: [1048576] gets no header, [1048576, A, B] flags A, and [A, B] also flags
            // A.
            if (thirdPayList[0].payInfoModel?.selectPayType == 1048576 && thirdPayList.size == 1) {
                // 只有携程卡时不显示
                thirdPayList
            } else {
                if (thirdPayList[0].payInfoModel?.selectPayType == 1048576 && thirdPayList.size > 1) {
                    thirdPayList[1].headerTipView = true
                } else {
                    thirdPayList[0].headerTipView = true
                }
                thirdPayList
            }
        }
    }

    /**
     * Describe: 跳转到规则介绍页
     */
    fun goToRulePage(payTypeModel: PayTypeModel?) {
        val bean = payData?.paymentCacheBean
        val fragmentActivity = payData?.fragmentActivity
        // The click listener removes all half-screen fragments of the current activity, which
        // closes the description dialog.
        OrdinaryPayUtil.goToDescriptionFragment(bean, fragmentActivity, payTypeModel, View.OnClickListener { v: View? ->
            val activity = payData?.fragmentActivity

            // 中间dialog，消失
            removeHalfScreenAllFragment(activity!!.supportFragmentManager)
        })
    }
}
