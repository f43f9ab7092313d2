/*
 * Shows a half-screen list of bank cards with a fixed last row for adding a new card, and reports
 * taps to an OnItemClickListener along with the tapped card model. newInstance stores the title,
 * back flag and card list, and initView connects CardViewBuilder to the list so that rows are
 * built from mCards. startLoading and closeLoading switch the title back icon between a spinning
 * loading icon and an info icon, and they set mLoading, which blocks row taps and the
 * discount-rule icon while it is true. Closing through the close icon can be vetoed by an
 * OnCloseListener.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.ivew.IGoDescriptionView
import ctrip.android.pay.business.fragment.view.PayCustomTitleView
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.business.viewmodel.PayLogo
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.android.pay.view.PayCardDiscountRecyclerView
import ctrip.android.pay.view.utils.getHalfFragmentContentHeight
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * 绑卡列表
 */
class PayCardDiscountHalfFragment : PaymentBaseFragment(), IGoDescriptionView {
    /**
     * Passed with each card's bank code to PaymentUtil.fetchPayLogo when a card row's logo is
     * resolved.
     */
    var bankUrl: String = ""
    private lateinit var mCardListView: PayCardDiscountRecyclerView
    /**
     * The last entry is never drawn as a card: its position shows the add-new-card row instead.
     */
    private var mCards: List<BankCardItemModel?>? = null
    private var mOnCloseListener: OnCloseListener? = null
    private var mDiscountRuleListener: CtripDialogHandleEvent? = null
    var mOnItemClickListener: OnItemClickListener? = null
    private var mTitle: CharSequence? = null
    private var mHasBack = true
    /**
     * While true, taps on rows and on the discount-rule icon are ignored.
     */
    var mLoading: Boolean = false

    override fun initContentView(): View? {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.payv2_card_discount_list_layout_v2, null) as ViewGroup
        mCardListView = Views.findViewById(inflate, R.id.payv2_rv_pay_card_discount_list_view) as PayCardDiscountRecyclerView
        val layoutParams =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        // A -10dp top margin pulls the list up under the title area, and a 10dp bottom margin
        // leaves space below it.
        layoutParams.topMargin = ViewUtil.dp2px(-10f)
        layoutParams.bottomMargin = ViewUtil.dp2px(10f)
        inflate.layoutParams = layoutParams
        return inflate
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        mRootView?.titleView?.let {
            // A null title is shown as an empty string.
            it.setTitle(mTitle ?: "")
            it.setLineVisibility(View.GONE)
            // Without a back action, the title gets a tappable info icon that opens the discount
            // rules through mDiscountRuleListener.
            if (!mHasBack) {
                it.setCustomViewSvgSrc(
                    R.color.pay_color_ff6231,
                    R.raw.pay_info_circle_icon
                )
                it.customViewPadding = ViewUtil.dp2px(14f)
                it.customViewSvgShow = View.VISIBLE
                it.setCustomViewClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Ignored during loading so the rule dialog cannot open while a request is
                        // still pending.
                        if (!mLoading) {
                            mDiscountRuleListener?.callBack()
                            PayLogUtil.logAction("c_pay_campaign_detail")
                        }
                    }
                })
            }
        }
        mCardListView.setItemBuilder(CardViewBuilder())
    }

    override fun initPresenter() {
    }

    override fun initParams() {
        this.mIsHaveBottom = false
    }

    override fun getContentHeight(): Int {
        return (getHalfFragmentContentHeight(activity))
    }

    fun setDiscountRuleClickListener(listener: CtripDialogHandleEvent?) {
        this.mDiscountRuleListener = listener
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    fun setOnCloseListener(l: OnCloseListener?) {
        mOnCloseListener = l
    }

    /**
     * Replaces the back icon with a rotating loading icon and marks the screen busy.
     */
    override fun startLoading() {
        mLoading = true
        mRootView?.titleView?.let { titleView ->
            titleView.setBackSvgSrc(
                R.color.pay_color_ff6231,
                R.raw.pay_business_icon_loading
            )
            titleView.setBackAnim(
                true,
                R.anim.pay_foundation_progress_anim_rotate_always
            )
        }
    }

    /**
     * Stops the rotation and shows the info circle icon, whatever icon the back button had before
     * startLoading.
     */
    override fun closeLoading() {
        mLoading = false
        mRootView?.titleView?.let {
            it.setBackAnim(false, -1)
            it.setBackSvgSrc(
                R.color.pay_color_ff6231,
                R.raw.pay_info_circle_icon
            )
        }
    }

    override fun clickKeyBack() {
        super.clickKeyBack()
    }

    override fun clickCloseIcon() {
        // With no listener the sheet always closes; with a listener it closes only when onClose
        // returns true.
        if (mOnCloseListener == null || mOnCloseListener!!.onClose()) {
            super.clickCloseIcon()
        }
    }

    inner class CardViewBuilder : PayCardDiscountRecyclerView.ItemBuilder {
        override fun getItemCount(): Int {
            // Rows map one-to-one to mCards entries, so a null or empty list shows no rows, not
            // even the add-card row.
            return if (mCards == null) 0 else mCards!!.size
        }

        override fun onBindViewHolder(itemHolder: PayCardDiscountRecyclerView.Adapter.ItemHolder?, pos: Int) {
            itemHolder ?: return
            var bankCardItemModel: BankCardItemModel? = null
            var logo: PayLogo?
            var title: String
            // 最后一项为添加新卡
            val isNewCard = pos == (if (mCards == null) 0 else mCards!!.size) - 1
            // With three cards, positions 0 and 1 show cards and position 2 shows the add-new-card
            // row, whose tap passes a null model.
            if (isNewCard) {
                logo = PayLogo()
                logo.pngResId = R.drawable.payv2_discount_bind_card
                title = PayResourcesUtil.getString(R.string.payV2_discount_new_card_title)
            } else {
                bankCardItemModel = mCards?.get(pos)
                logo = PaymentUtil.fetchPayLogo(0, "", bankCardItemModel?.bankCardInfo?.bankCode, bankUrl)
                title = bankCardItemModel?.bankCardInfo?.name ?: ""
            }

            CardIconUtil.setBankCardIcon(context, logo, itemHolder.svgLogo as ImageView?)

            itemHolder.tvCardName.text = title
            if (isNewCard) {
                itemHolder.tvCardName.setTextColor(
                    PayResourcesUtil.getColor(R.color.pay_color_19a0f0)
                )
            } else {
                itemHolder.tvCardName.setTextColor(
                    PayResourcesUtil.getColor(R.color.pay_color_333333)
                )
            }

            // Each bind resets the subtitle, alpha and enabled state, so no state left on a reused
            // holder carries over.
            itemHolder.tvSubtitle.visibility = View.GONE

            itemHolder.tvCardName.alpha = 1f
            itemHolder.svgLogo.alpha = 1f
            itemHolder.itemView.isEnabled = true
            // The listener captures pos and the model at bind time, so it reports the position
            // that was bound to this row.
            itemHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mLoading) return
                    mOnItemClickListener?.onItemClick(this@PayCardDiscountHalfFragment, pos, bankCardItemModel)
                }
            })
        }
    }

    interface OnItemClickListener {
        fun onItemClick(fragment: PayCardDiscountHalfFragment?, pos: Int, cardItem: BankCardItemModel?)
    }

    interface OnCloseListener {
        fun onClose(): Boolean
    }

    companion object {
        /**
         * Exposes newInstance as a static method to Java callers; because hasBack has a default
         * and comes before cards, Kotlin callers that skip it must name cards.
         */
        @JvmStatic
        fun newInstance(
            title: CharSequence?, hasBack: Boolean = true,
            cards: List<BankCardItemModel?>?,
        ): PayCardDiscountHalfFragment {
            val fragment = PayCardDiscountHalfFragment()
            // The list is stored by reference, so later changes to it show up the next time rows
            // are bound.
            fragment.mCards = cards
            fragment.mHasBack = hasBack
            fragment.mTitle = title
            return fragment
        }
    }
}
