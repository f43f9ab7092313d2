/*
 * Shows a discount row for the front payment card and lets the user pick a discount from a
 * half-screen list. Clicking the row first puts a "not use" entry (discountType -1) at the head of
 * discountInfoList and then opens PayDiscountListHalfFragment. Picking a discount other than the
 * current one writes it into paymentCacheBean's discount cache and onto the matching self bank
 * card. refreshView then redraws the row from that cache and calls the refresh callback.
 */
package ctrip.android.pay.front.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.PayDiscountListHalfFragment
import ctrip.android.pay.view.utils.CardDiscountUtil
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel
import ctrip.common.view.CtripServiceFragment

/**
 * discountInfoList is changed in place, both by the insert and by the isSelected flags, so the
 * caller's list changes too; refresh runs at the end of every refreshView.
 */
class PayFrontCardContentViewHolder(val activity: FragmentActivity?,
                                    val paymentCacheBean: PaymentCacheBean?, var discountInfoList: ArrayList<PayDiscountItemModel>?,
                                    var refresh: () -> Unit): IPayBaseViewHolder {

    private var tvDesc: TextView? = null
    private var tvTitle: TextView? = null
    private var cardContentView: View? = null

    override fun initView(): View? {
        cardContentView = LayoutInflater.from(activity).inflate(R.layout.payv2_front_card_content_layout, null)
        (cardContentView as? ViewGroup)?.let {
            tvTitle = it.findViewById(R.id.payv2_tv_type_title)
            tvDesc = it.findViewById(R.id.payv2_tv_type_desc)
            tvTitle?.text = "优惠"
        }
        // When discountInfoList is null or empty, the click does nothing.
        cardContentView?.setOnClickListener {
            // 优惠券
            if (!CommonUtil.isListEmpty(discountInfoList)) {
                // Runs before matchTitleAndDesc, so the not-use entry is already in the list the
                // fragment shows.
                addNoUseDiscountItem()
                val titleAndDesc = CardDiscountUtil.matchTitleAndDesc(discountInfoList)
                // Only the second value of the title/desc pair goes to the fragment.
                val discountFragment = PayDiscountListHalfFragment.newInstance(discountInfoList, paymentCacheBean,
                        PayResourcesUtil.getString(R.string.payV2_discount_detail_title),
                        PayResourcesUtil.getString(R.string.pay_determine),
                        titleAndDesc.second
                )
                discountFragment.setButtonClickListener(object : PayDiscountListHalfFragment.OnDiscountButtonClickListener {
                    override fun onClick(serviceFragment: CtripServiceFragment?, v: View?, itemModel: PayDiscountItemModel?) {
                        // Choosing the discount whose key equals the current one changes nothing
                        // and skips refreshView.
                        if (itemModel?.pDiscountInformationModel?.discountKey != paymentCacheBean?.discountCacheModel?.currentDiscountModel?.discountKey) {
                            if (itemModel?.pDiscountInformationModel?.discountType == -1) {
                                PayLogUtil.payLogDevTrace("o_pay_front_discount_not_use")
                            }
                            // Clears the old selection by matching its key against the current
                            // discount; only the first match is cleared.
                            discountInfoList?.firstOrNull { it.pDiscountInformationModel?.discountKey == paymentCacheBean?.discountCacheModel?.currentDiscountModel?.discountKey }?.isSelected = false
                            // Looks up the self bank card whose cardInfoId matches the selected
                            // card; this is done before the current discount changes.
                            val bankCardModel = paymentCacheBean?.bankListOfSelf?.firstOrNull { it.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId == paymentCacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId }
                            itemModel?.isSelected = true
                            // 更新paymentCacheBean
                            paymentCacheBean?.discountCacheModel?.currentDiscountModel = itemModel?.pDiscountInformationModel
                            // Copies the new current discount onto that bank card; when no card
                            // matches, only the cache changes.
                            bankCardModel?.discountInformationModel = paymentCacheBean?.discountCacheModel?.currentDiscountModel

                            refreshView()
                        }

                    }
                })
                go2HalfFragment(activity?.supportFragmentManager, discountFragment)
            }
        }
        return cardContentView
    }

    override fun getView(): View? {
        return cardContentView
    }

    override fun refreshView() {
        // The row is hidden when no current discount is set.
        if (paymentCacheBean?.discountCacheModel?.currentDiscountModel != null) {
            cardContentView?.visibility = View.VISIBLE
            // The not-use entry (type -1) gets the dark text color, and any real discount gets the
            // orange one.
            if (paymentCacheBean?.discountCacheModel?.currentDiscountModel?.discountType == -1) {
                tvDesc?.setTextColor(PayResourcesUtil.getColor(R.color.payV2_color_212121))
            } else {
                tvDesc?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
            }
            tvDesc?.text = paymentCacheBean?.discountCacheModel?.currentDiscountModel?.discountTitle
        } else {
            cardContentView?.visibility = View.GONE
        }

        refresh()
    }

    //添加不使用优惠券
    private fun addNoUseDiscountItem() {
        // A null or empty list gets no not-use entry.
        if (discountInfoList != null && discountInfoList!!.size != 0) {
            if (discountInfoList!!.size > 0) {
                // Only index 0 is checked for the not-use entry, which is enough because it is
                // always inserted at index 0, so repeated clicks add it just once.
                if (discountInfoList!![0].pDiscountInformationModel?.discountType == -1)
                //防止多次添加
                    return
            }
            val noUseItem = PayDiscountItemModel()
            noUseItem.pDiscountInformationModel.discountTitle = PayResourcesUtil.getString(R.string.payV2_front_coupon_not_use)
            noUseItem.pDiscountInformationModel.discountType = -1
            noUseItem.available = true
            discountInfoList!!.add(0, noUseItem)
        }
    }
}
