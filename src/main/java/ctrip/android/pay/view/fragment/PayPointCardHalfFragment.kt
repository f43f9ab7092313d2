/*
 * Shows a half-screen list of point cards, where each row is either an existing bank card or a
 * bank's point rule. `newInstance` stores the title, the back-or-close mode and the card list,
 * while setters supply the click listeners and the bank logo URL prefix. `initView` configures the
 * title bar and installs the inner builder. That builder reads the shared `mCards` and
 * `mBankUrlPrefix` each time a row is bound. Row taps pass the row's item to
 * `mOnItemClickListener`, and the close icon first asks `mOnCloseListener` before closing.
 */
package ctrip.android.pay.view.fragment

import android.os.Bundle
import android.view.View
import ctrip.android.pay.R
import ctrip.android.pay.business.utils.CardIconUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayViewUtil
import ctrip.android.pay.view.PayCardDiscountRecyclerView
import ctrip.android.pay.view.utils.getHalfFragmentContentHeight
import ctrip.android.pay.view.viewmodel.PayPointCardItemModel
import kotlin.jvm.JvmStatic

class PayPointCardHalfFragment : PaymentBaseFragment() {

    private lateinit var mCardListView: PayCardDiscountRecyclerView
    private var mCards: List<PayPointCardItemModel>? = null
    private var mTitle: CharSequence? = null
    /**
     * True shows the back icon and hides the close icon; false shows the close icon and hides the
     * back icon.
     */
    private var mCanGetBack = true
    private var mOnCloseListener: OnCloseListener? = null
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mBankUrlPrefix: String? = null

    override fun initParams() {
        super.initParams()
        mIsHaveBottom = false
    }

    override fun initContentView(): View {
        // `context!!` throws if the fragment is not attached when the content view is built.
        mCardListView = PayCardDiscountRecyclerView(context!!)

        return mCardListView
    }

    override fun initData(savedInstanceState: Bundle?) {
        // nothing
    }

    override fun initPresenter() {
        // nothing
    }

    override fun initView() {
        mRootView?.titleView?.apply {
            setTitle(mTitle ?: "")
            if (mCanGetBack) {
                setBackSvgShow(View.VISIBLE)
                setCloseSvgVisibility(View.INVISIBLE)
            } else {
                setBackSvgShow(View.INVISIBLE)
                setCloseSvgVisibility(View.VISIBLE)
            }
        }
        // The builder reads `mCards` lazily at bind time, so the list must be set before rows are
        // bound.
        mCardListView.setItemBuilder(PointCardViewBuilder())
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mOnItemClickListener = l
    }

    fun setOnCloseListener(l: OnCloseListener?) {
        mOnCloseListener = l
    }

    fun setBankUrlPrefix(urlPrefix: String?) {
        mBankUrlPrefix = urlPrefix
    }

    override fun clickCloseIcon() {
        // Closing goes ahead when no listener is set (null is not false) or when the listener
        // returns true; only an explicit false blocks it.
        if (mOnCloseListener?.onClose() != false) {
            super.clickCloseIcon()
        }
    }

    interface OnItemClickListener {
        fun onItemClick(fragment: PayPointCardHalfFragment, item: PayPointCardItemModel?)
    }

    interface OnCloseListener {
        fun onClose(): Boolean
    }

    override fun getContentHeight(): Int {
        return getHalfFragmentContentHeight(activity)
    }

    inner class PointCardViewBuilder : PayCardDiscountRecyclerView.ItemBuilder {

        /**
         * A null card list yields zero rows.
         */
        override fun getItemCount(): Int = mCards?.size ?: 0

        override fun onBindViewHolder(holder: PayCardDiscountRecyclerView.Adapter.ItemHolder?, position: Int) {
            holder ?: return

            val data = mCards?.get(position)

            // 卡
            if (data?.cardData != null) {
                holder.tvCardName.text = data.cardData?.bankCardInfo?.name
            } else {
                // 类型
                val typeDesc = if (data?.pointRule?.bankCardType == "DEBITCARD")
                    "储蓄卡" else "信用卡"
                holder.tvCardName.text = "${data?.pointRule?.bankName} $typeDesc"
            }

            // 银行logo
            CardIconUtil.getCardPayLogo(if (data?.cardData == null) data?.pointRule?.bankCode else data.cardData?.bankCardInfo?.bankCode, mBankUrlPrefix)?.let {
                CardIconUtil.setBankCardIcon(context, it, holder.svgLogo)
            }
            val des = data?.pointRule?.ruleDesc
            // The subtitle appears as a red rounded badge, padded 8dp horizontally and 2dp
            // vertically, only when the rule description is non-empty; otherwise it is removed
            // from the layout.
            if (des != null && des.isNotEmpty()) {
                holder.tvSubtitle.apply {
                    setBackgroundResource(R.drawable.payv2_type_discount_rule_background_round_red)
                    setPadding(PayViewUtil.dip2Pixel(8),
                            PayViewUtil.dip2Pixel(2),
                            PayViewUtil.dip2Pixel(8),
                            PayViewUtil.dip2Pixel(2))
                    setTextColor(PayResourcesUtil.getColor(R.color.pay_color_ff6231))
                    visibility = View.VISIBLE
                    text = data?.pointRule?.ruleDesc
                }
            } else {
                holder.tvSubtitle.visibility = View.GONE
            }

            // 右箭头
            if (data?.cardData != null) {
                holder.svgRightArrow.visibility = View.GONE
            } else {
                holder.svgRightArrow.visibility = View.VISIBLE
            }

            holder.itemView.setOnClickListener {
                // The listener receives the item captured at bind time, which may be null.
                mOnItemClickListener?.onItemClick(this@PayPointCardHalfFragment, data)
            }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(title: CharSequence?, canGetBack: Boolean = true, cards: MutableList<PayPointCardItemModel>?): PayPointCardHalfFragment {
            val result = PayPointCardHalfFragment()
            result.mCards = cards
            result.mCanGetBack = canGetBack
            result.mTitle = title

            return result
        }

    }

}
