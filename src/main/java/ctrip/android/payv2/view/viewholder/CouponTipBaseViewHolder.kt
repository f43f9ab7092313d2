/*
 * Shared base for payment discount tip holders. It keeps a list of discount items and the
 * currently chosen PayDiscountInfo, puts an opt-out entry at the top of the list, and marks items
 * as selected and available against the amount still to pay. A click on the row opens a
 * half-screen discount picker. The picker's choice is converted to PayDiscountInfo and passed to
 * the listener set through setOnDiscountSelectListener. Subclasses must fill discountInfoList
 * before a click or filtering can do anything.
 */
package ctrip.android.payv2.view.viewholder

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentManager
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.view.fragment.PayDiscountListHalfFragment
import ctrip.android.payv2.view.utils.CardDiscountUtil
import ctrip.android.payv2.view.utils.PayDiscountTransUtil
import ctrip.android.payv2.view.utils.go2HalfFragment
import ctrip.android.payv2.view.viewmodel.PayDiscountItemModel
import ctrip.common.view.CtripServiceFragment
import java.text.DecimalFormat
import java.util.ArrayList

open class CouponTipBaseViewHolder(
        val fragmentManager: FragmentManager?,
        val mCacheBean: PaymentCacheBean?) : View.OnClickListener {

    /**
     * Callback for the owner; onDiscountSelect receives the picker's choice only after it has been
     * converted by PayDiscountTransUtil.
     */
    interface OnDiscountSelectListener {
        fun onDiscountSelect(currentDiscountModel: PayDiscountInfo)
        fun onRuleCilck()
    }

    /**
     * A null or empty list makes a click on the root row do nothing.
     */
    var discountInfoList: ArrayList<PayDiscountItemModel>? = null
    var mDiscountInformationModel: PayDiscountInfo? = null

    override fun onClick(v: View?) {
        if (v?.id == R.id.payv2_discount_linear_root) {
            if (CommonUtil.isListEmpty(discountInfoList)) return
            // Only the second element of the pair from matchTitleAndDesc is used, passed to the
            // picker as its last argument.
            val pair = CardDiscountUtil.matchTitleAndDesc(discountInfoList)
            val discountListHalfFragment = PayDiscountListHalfFragment.newInstance(discountInfoList,
                    mCacheBean, PayResourcesUtil.getString(R.string.payV2_discount_detail_title),
                    PayResourcesUtil.getString(R.string.pay_determine), pair.second)
            go2HalfFragment(fragmentManager, discountListHalfFragment)

            // The listener is attached after the fragment is handed to go2HalfFragment. A null
            // itemModel is ignored; any other item is converted to a PayDiscountInfo and forwarded
            // to the select listener.
            discountListHalfFragment.setButtonClickListener(object : PayDiscountListHalfFragment.OnDiscountButtonClickListener {
                override fun onClick(fragment: CtripServiceFragment?, view: View?, itemModel: PayDiscountItemModel?) {
                    itemModel?.let {
                        val info = PayDiscountTransUtil.transPDiscount(it)
                        mOnDiscountSelectListener?.onDiscountSelect(info)
                    }
                }
            })
        }
    }

    /**
     * Inserts an opt-out entry with discountType -1, marked available, at index 0. Nothing happens
     * when the list is null or empty, or when index 0 already holds a type -1 entry, so repeated
     * calls add at most one such entry.
     */
    protected fun addNoUseDiscountItem() {
        if (discountInfoList == null) return
        if (discountInfoList?.size!! > 0) {
            val discountInformationModel = discountInfoList?.get(0)?.pDiscountInformationModel
            if (discountInformationModel != null && discountInformationModel.discountType == -1) return
        }
        if (discountInfoList?.size == 0) return
        var model = PayDiscountItemModel()
        model.pDiscountInformationModel.apply {
            discountTitle = "不使用优惠"
            discountType = -1
        }
        model.available = true
        discountInfoList?.add(0, model)
    }

    /**
     * 设置可用及选中状态
     */
    protected fun filterDiscount(discountItemModel: java.util.ArrayList<PayDiscountItemModel>?, mDiscountInformationModel: PayDiscountInfo?, cacheBean: PaymentCacheBean): Boolean {
        // True if at least one item with status "000000" meets its minimum amount. Items with any
        // other status keep their previous availability and do not count.
        var isAvailable = false
        discountItemModel?.forEach {
            val key = mDiscountInformationModel?.discountKey
            val modelKey = it?.pDiscountInformationModel?.discountKey
            // An item is selected only when its key equals the chosen discount's key; with no
            // chosen discount the compared key is null.
            it.isSelected = key == modelKey

            if (it.status == "000000") {
                // The item becomes unavailable when stillNeedToPay.priceValue is below
                // availableMinAmount as converted by PayAmountUtils.formatY2F.
                if (cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue < PayAmountUtils.formatY2F(it.pDiscountInformationModel!!.availableMinAmount)) {
                    it.available = false
                    // The text-list entry is preferred, with {0} replaced by the minimum amount in
                    // 0.00 form, so 100 becomes "100.00". If that entry is empty, the
                    // pay_discount_unavailable_tip resource is formatted with the same amount
                    // instead.
                    var availableUnableStr = cacheBean.getStringFromTextList("31000102-Discount-NotUse-001")
                    if (TextUtils.isEmpty(availableUnableStr)) {
                        availableUnableStr = String.format(PayResourcesUtil.getString(R.string.pay_discount_unavailable_tip), DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount)))
                        it.statusDesc = availableUnableStr
                    } else {
                        it.statusDesc = availableUnableStr.replace("{0}", DecimalFormat("0.00").format(PayAmountUtils.formatString2Long(it.pDiscountInformationModel!!.availableMinAmount)))
                    }
                } else {
                    isAvailable = true
                    it.available = true
                }
            }
        }
        return isAvailable
    }

    fun setOnDiscountSelectListener(listener: OnDiscountSelectListener?) {
        this.mOnDiscountSelectListener = listener
    }

    /**
     * Null until set; every call goes through a safe call, so without a listener picker selections
     * are dropped.
     */
    protected var mOnDiscountSelectListener: OnDiscountSelectListener? = null
}
