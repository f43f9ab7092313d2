/*
 * Shows a read-only header for a bank card, built from a CardNameModel. The header holds the card
 * name, an optional card number on a second line, a discount tag and a foreign-card note. initView
 * inflates the layout once and caches its child views. updateCardNameView can be called again
 * later with a new model to refresh the same views. showDiscountLoading and hideDiscountLoading
 * toggle a rotating spinner next to the discount. The row reports itself as not editable and
 * supplies no default editable model.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.viewmodel.CardNameModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.utils.PayCouponUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayCommonUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.Views
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * callback is invoked whenever a discount title is tapped.
 */
class CardNameViewHolder(context: Context, private val cardNameModel: CardNameModel?, logTraceViewModel: LogTraceViewModel?, private val callback: CtripDialogHandleEvent? = null) : CardBaseViewHolder(context, logTraceViewModel) {

    private var mRootView: LinearLayout? = null
    private var mCardNameTv: TextView? = null
    private var mDiscountTitleTv: TextView? = null
    private var mDiscountTitleTv2: TextView? = null
    private var mDiscountView: View? = null
    private var mForeignCardView: TextView? = null
    private var mPayLoadingView: SVGImageView? = null
    private var divider: View? = null

    override fun setDatas(vararg args: Any?) {

    }

    override fun initView(): View? {
        // Both a context and a model are required, otherwise the row has no view.
        if (context == null || cardNameModel == null) return null
        mRootView = LayoutInflater.from(context).inflate(R.layout.pay_cardname_view_layout, null) as? LinearLayout
        mRootView?.minimumHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dp_58)

        mCardNameTv = mRootView?.findViewById(R.id.pay_tv_card_name)
        mDiscountTitleTv = mRootView?.findViewById(R.id.pay_tv_discount_title)
        mDiscountTitleTv2 = mRootView?.findViewById(R.id.pay_tv_discount_title2)
        divider = mRootView?.findViewById(R.id.pay_discount_split_view)
        mPayLoadingView = mRootView?.findViewById(R.id.pay_discount_loading)

        // Looked up even when the first model lacks the data, so a later model that adds a
        // discount or foreign-card info can show it.
        mDiscountView = mRootView?.findViewById(R.id.pay_discount_wrapper)
        mForeignCardView = mRootView?.findViewById(R.id.pay_tv_foreign_card)


        updateCardNameView(cardNameModel)

        return mRootView
    }

    /**
     * This returns the cached root, which is null before initView or when initView bailed out.
     */
    override fun getView(): View? {
        return mRootView
    }


    override fun isNotEditable(): Boolean {
        return true
    }

    /**
     * Views.rotateView starts the spinner turning once it is visible.
     */
    fun showDiscountLoading() {
        mPayLoadingView?.apply {
            visibility = View.VISIBLE
            Views.rotateView(this)
        }

    }

    fun hideDiscountLoading() {
        mPayLoadingView?.apply {
            mPayLoadingView?.clearAnimation()
            // INVISIBLE rather than GONE keeps the spinner's space, so the discount text does not
            // shift.
            mPayLoadingView?.visibility = View.INVISIBLE
        }
    }

    /**
     * The name and number share one TextView and are styled separately. For example, cardName
     * "Visa" with showCardNumber "1234" yields "Visa\n1234". A blank number yields the name alone.
     */
    fun updateCardNameView(cardNameModel: CardNameModel?) {
        val cardNameBuilder = SpannableStringBuilder()
        cardNameBuilder.append(PayCommonUtil.getSpannable(context, cardNameModel?.cardName, R.style.pay_text_16_000000))

        // A null or blank number counts as absent.
        val isNeedShowCardNo = cardNameModel?.showCardNumber?.let { it.isNotBlank() } ?: false
        if (isNeedShowCardNo) {

            cardNameBuilder.append("\n")
            cardNameBuilder.append(PayCommonUtil.getSpannable(context, cardNameModel?.showCardNumber, R.style.pay_text_15_0779cf))

        }
        mCardNameTv?.text = cardNameBuilder
        setDiscountInfo(cardNameModel)
        setForeignCardInfo(cardNameModel)
    }

    private fun setForeignCardInfo(cardNameModel: CardNameModel?) {
        // A null foreignCardInfo leaves the view as it was, so text from an earlier model stays
        // visible.
        cardNameModel?.foreignCardInfo?.let {
            mForeignCardView?.apply {
                visibility = View.VISIBLE
                text = it
            }
        }
    }

    /**
     * 设置优惠信息
     */
    private fun setDiscountInfo(cardNameModel: CardNameModel?) {
        // A null model leaves the discount views unchanged.
        cardNameModel ?: return

        // With no discount the wrapper is removed and the remaining content is centered vertically
        // in the root.
        if (cardNameModel.discount == null) {
            mDiscountView?.visibility = View.GONE
            mRootView?.gravity = Gravity.CENTER_VERTICAL

        } else {
            // The second title and the divider are hidden first, so leftovers from an earlier
            // discount do not show if the coloring path does not reveal them.
            resetView()
            cardNameModel.discount?.let { discount ->
                val couponBackExtend = discount.couponBackExtendModel
                // When backgroudColoring returns true, both titles get the callback. Otherwise the
                // default colors are applied below.
                if (PayCouponUtil.backgroudColoring(couponBackExtend, mDiscountView, mDiscountTitleTv, mDiscountTitleTv2, divider, null)) {
                    //动态渲染颜色
                    mDiscountTitleTv?.setOnClickListener { callback?.callBack() }
                    mDiscountTitleTv2?.setOnClickListener { callback?.callBack() }

                } else {
                    //使用默认的颜色
                    setDefaultColors()

                    // The fallback path sets text only on the first title, which stays the only
                    // tappable one.
                    mDiscountView?.visibility = View.VISIBLE
                    mDiscountTitleTv?.text = cardNameModel.discount?.discountTitle
                    mDiscountTitleTv?.setOnClickListener { callback?.callBack() }
                }
            }
        }
    }


    /**
     * Hides only the second title and the divider. The wrapper's visibility is left to the branch
     * that follows.
     */
    private fun resetView() {
        mDiscountTitleTv2?.visibility = View.GONE
        divider?.visibility = View.GONE
    }

    private fun setDefaultColors() {
        // The wrapper's background is cleared, so no earlier dynamic coloring remains.
        mDiscountView?.background = null
        mDiscountTitleTv?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
        mDiscountTitleTv2?.setTextColor(PayResourcesUtil.getColor(R.color.pay_color_FF7700))
        mDiscountTitleTv?.background = PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)
        mDiscountTitleTv2?.background = PayResourcesUtil.getDrawable(R.drawable.pay_rule_back_shape)
    }

    /**
     * This is a display-only row, so there is no editable model.
     */
    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? {

        return null
    }

}
