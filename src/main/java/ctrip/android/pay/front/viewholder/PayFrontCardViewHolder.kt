/*
 * Builds the front-page view for card payment, supplying the base class with a lazily created
 * content holder, a bottom holder chosen by the selected card's risk policy, and no agreement
 * holder. updataView runs once at construction and again on every refresh. When the selected
 * card's status contains "2", it mounts the overdue-card view into the top tips area with an 11dp
 * bottom margin; otherwise it removes that view and sets the margin to zero. It then pushes
 * discountInfoList into the content holder. refreshView also rebuilds the bottom holder from the
 * current policy unless isSwitchPayType is false.
 */
package ctrip.android.pay.front.viewholder

import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.viewmodel.PayDiscountItemModel

/**
 * 添加卡/绑卡支付时，前置页面的viewHolder
 */

class PayFrontCardViewHolder(cacheBean: PaymentCacheBean?, activity: FragmentActivity?, container: PayMaxHeightLinearLayout,
                             var discountInfoList: ArrayList<PayDiscountItemModel>?, payFrontInvocation: IPayInterceptor.Data?) :
        PayFrontBaseViewHolder(cacheBean, activity, container, payFrontInvocation) {

    var contentViewHolder: PayFrontCardContentViewHolder? = null
    /**
     * Declared above init because Kotlin runs initializers and init blocks in declaration order,
     * so tipsView is already set when updataView runs from init.
     */
    val tipsView: LinearLayout? = container.findViewById(R.id.payv2_linear_top_tip_view)

    init {
        updataView()
    }

    override fun providerContentViewHolder(): IPayBaseViewHolder? {
        if (contentViewHolder == null) {
            // The lambda calls the base updataView, not this override, so refreshes raised by the
            // content holder skip the overdue-tip handling below.
            contentViewHolder = PayFrontCardContentViewHolder(activity, cacheBean, discountInfoList) { super@PayFrontCardViewHolder.updataView() }
        }
        return contentViewHolder
    }

    override fun providerBottomViewHolder(): AbstractPayViewHolder? {
        if (bottomViewHolder == null) {
            bottomViewHolder = PayFrontFactory.create(cardValidatePolicy, activity, cacheBean, payFrontInvocation)
        }
        return bottomViewHolder
    }

    override fun providerAgreementViewHolder(): IPayBaseViewHolder? {
        return null
    }

    override fun updataView() {
        // A null anywhere in the chain makes the comparison false, so that case falls through to
        // the else branch.
        if (this.cacheBean?.selectPayInfo?.selectCardModel?.bankCardInfo?.status?.contains("2") == true) {
            // The overdue view is recycled before mountView attaches it again.
            this.payFrontInvocation?.ordinaryPayViewHolders?.PayTypeCardOverdueViewHolder()?.getView()?.let {
                ViewUtil.recycleView(it)
            }

            (tipsView?.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.bottomMargin = PayViewUtil.dip2Pixel(11)
                // The params are assigned back because changing the margin in place does not
                // request a new layout.
                tipsView?.layoutParams = it
            }

            val mPayTypeCardOverdueViewHolder = this.payFrontInvocation?.ordinaryPayViewHolders?.PayTypeCardOverdueViewHolder()
            mountView(tipsView, mPayTypeCardOverdueViewHolder)
        } else {
            (tipsView?.layoutParams as? LinearLayout.LayoutParams)?.let {
                it.bottomMargin = PayViewUtil.dip2Pixel(0)
                tipsView?.layoutParams = it
            }

            this.payFrontInvocation?.ordinaryPayViewHolders?.PayTypeCardOverdueViewHolder()?.getView()?.let {
                ViewUtil.recycleView(it)
            }
        }
        refreshCardDiscountViewHolder()
    }

    fun refreshView(isSwitchPayType: Boolean = true) {
        updataView()
        if (isSwitchPayType) {
            refreshBottomViewHolder(cardValidatePolicy)
        }
    }

    /**
     * Evaluated on every access. It yields 0 when the card, its info or its risk policy is null.
     */
    private val cardValidatePolicy: Int
        get() {
            val cardModel = cacheBean?.selectPayInfo?.selectCardModel
            return cardModel?.bankCardInfo?.riskPolicy?.policy ?: 0
        }

    fun refreshCardDiscountViewHolder() {
        // This holder's current list is copied on each call, so a new discountInfoList only takes
        // effect at the next updataView.
        contentViewHolder?.discountInfoList = discountInfoList
        contentViewHolder?.refreshView()
    }
}
