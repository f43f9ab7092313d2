/*
 * Holds a payment method's discount list and its default discount, and lets subclasses prepare
 * that list before it is shown. A click on the discount row opens a half-screen list of the same
 * items. The item confirmed there is converted to a PayDiscountInfo and passed to the registered
 * OnDiscountSelectListener, which must apply it itself. Subclasses fill discountInfoList and
 * mDiscountInformationModel, then call addNoUseDiscountItem and filterDiscount to set each item's
 * selection and availability.
 */
package ctrip.android.pay.view.viewholder

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.PayDiscountListHalfFragment
import ctrip.android.pay.view.utils.CardDiscountUtil
import ctrip.android.pay.view.utils.PayDiscountTransUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.common.view.CtripServiceFragment
import java.text.DecimalFormat

/**
 * 选中的优惠条目holder，基类
 */
open class CouponTipBaseViewHolder(
    val fragmentManager: FragmentManager?,
    val mCacheBean: PaymentCacheBean?
) : View.OnClickListener {

    /**
     * Receives the discount confirmed in the half-screen list; while it is null, a confirmation is
     * dropped.
     */
    protected var mOnDiscountSelectListener: OnDiscountSelectListener? = null
    /**
     * Default or current discount; filterDiscount matches each item's discountKey against its
     * discountKey.
     */
    var mDiscountInformationModel: PayDiscountInfo? = null
    /**
     * Items shown in the half-screen list; addNoUseDiscountItem may insert an extra item at index
     * 0.
     */
    var discountInfoList: ArrayList<PayDiscountItemModel>? = null

    override fun onClick(v: View?) {
        // Only the discount row reacts; clicks from any other view routed here do nothing.
        if (v?.id == R.id.payv2_discount_linear_root) {
            //1.准备数据
            if (CommonUtil.isListEmpty(discountInfoList)) return
            // Only the second value of the pair is used, passed to the fragment as its last
            // argument.
            val pair = CardDiscountUtil.matchTitleAndDesc(discountInfoList)
            //2.弹Fragment
            val frag = PayDiscountListHalfFragment.newInstance(
                discountInfoList,
                mCacheBean,
                PayResourcesUtil.getString(R.string.payV2_discount_detail_title),
                PayResourcesUtil.getString(R.string.pay_determine),
                pair.second
            )
            // The button listener is attached right after the fragment is handed over, on the same
            // instance, so it is in place for any later confirm.
            go2HalfFragment(fragmentManager, frag)
            //3.监听回调
            frag.setButtonClickListener(object : PayDiscountListHalfFragment.OnDiscountButtonClickListener {
                override fun onClick(fragment: CtripServiceFragment?, view: View?, model: PayDiscountItemModel?) {
                    // A confirm without a chosen item is ignored, so the listener only receives
                    // converted items.
                    if (model == null) return
                    val info = PayDiscountTransUtil.transPDiscount(model)
                    mOnDiscountSelectListener?.onDiscountSelect(info)
                }
            })
        }
    }

    /**
     * 展示不用优惠券
     */
    protected fun addNoUseDiscountItem() {
        // Does nothing when the list is null or empty, or when index 0 already holds the
        // discountType -1 item, so repeated calls add at most one. Example: [A, B] becomes
        // [no-discount, A, B]; a second call sees -1 at index 0 and returns.
        discountInfoList?.run {
            if (this.size > 0) {
                val itemModel = this[0]
                if (itemModel.pDiscountInformationModel?.discountType == -1) {
                    return
                }
            }

            if (this.size == 0) {
                return
            }

            val model = PayDiscountItemModel()
            model.pDiscountInformationModel.discountTitle = "不使用优惠"
            model.pDiscountInformationModel.discountType = -1
            // 不用优惠券始终处于可用状态
            model.available = true
            this.add(0, model)
        }
    }

    /**
     * mDiscountInformationModel 默认选中优惠券
     * return true , 有可用的优惠券，false 无可用的优惠券
     */
    protected fun filterDiscount(
        discountItemModel: ArrayList<PayDiscountItemModel>?,
        mDiscountInformationModel: PayDiscountInfo?,
        cacheBean: PaymentCacheBean
    ): Boolean {
        // Stays false unless some item with status 000000 meets its minimum amount; items with any
        // other status keep their available flag and do not count.
        var hasAvailableDiscount = false
        if (discountItemModel != null) {
            for (model in discountItemModel) {
                val originalPrice = mDiscountInformationModel?.discountKey
                val newKey = model?.pDiscountInformationModel?.discountKey
                // Kotlin's nullable String equals is true when both keys are null, so with no
                // default discount only items whose own key is null end up selected.
                val isSelect = originalPrice.equals(newKey)
                model.isSelected = isSelect

                // 过滤满金额小于 stillNeedToPay 的金额
                if (model.status == "000000") {
                    // Marks the item unusable when the amount still to pay is below its converted
                    // minimum amount; for example, a priceValue of 500 against a converted minimum
                    // of 1000 fails, while equal values pass.
                    if (cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue < PayAmountUtils.formatY2F(model.pDiscountInformationModel!!.availableMinAmount)) {
                        model.available = (false)
                        //不可用添加文案
                        val statusDesc =
                            cacheBean.getStringFromTextList("31000102-Discount-NotUse-001")
                        // A text from the cache bean's text list takes precedence, with {0}
                        // replaced by the minimum amount in 0.00 form (a parsed value of 100
                        // prints as 100.00); if that text is empty, the resource template is
                        // filled instead.
                        if (TextUtils.isEmpty(statusDesc)) {
                            model.statusDesc = String.format(
                                PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip),
                                DecimalFormat("0.00").format(
                                    PayAmountUtils.formatString2Long(
                                        model.pDiscountInformationModel!!.availableMinAmount)
                                )
                            )
                        } else {
                            model.statusDesc = statusDesc!!.replace(
                                "{0}", DecimalFormat("0.00").format(
                                    PayAmountUtils.formatString2Long(
                                        model.pDiscountInformationModel!!.availableMinAmount)
                                )
                            )
                        }
                    } else {
                        model.available = (true)
                        hasAvailableDiscount = true
                    }

                }
            }
        }
        return hasAvailableDiscount
    }


    /**
     * Replaces any earlier listener; passing null stops the forwarding of confirmed discounts.
     */
    fun setOnDiscountSelectListener(listener: OnDiscountSelectListener?) {
        this.mOnDiscountSelectListener = listener
    }

    /**
     * Implemented by the screen that owns the holder; onDiscountSelect receives the item converted
     * from the half-screen list.
     */
    interface OnDiscountSelectListener {
        fun onDiscountSelect(currentDiscountModel: PayDiscountInfo?)

        ////点击规则提示
        fun onRuleCilck()
    }

}
