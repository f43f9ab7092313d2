/*
 * Provides one payment-type row: on construction it inflates a fixed layout into itself and gives
 * the inner card container 16dp side margins. Callers then fill in the title, two optional
 * subtitles, the right-hand icon and the logo through setters. Child views are reached through
 * PayButterKnife bindings on this view. The discount rule area stays an unexpanded ViewStub until
 * getRuleViewContainer first asks for it, and the result is kept for later calls.
 */
package ctrip.android.pay.view.viewmodel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.flexbox.FlexboxLayout

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayButterKnife
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.SingleLineTextView

class PayTypeRecommendItemLayout @JvmOverloads constructor(context:Context, val mCacheBean: PaymentCacheBean?=null, attrs: AttributeSet?=null, defStyle: Int=0 )
    : LinearLayout(context, attrs, defStyle) {

    init {
        // Runs before the property declarations below, so the layout is already inflated into this
        // view when the bindings are set up.
        init(context)
    }

    private val tvTitle by PayButterKnife.bindView<SingleLineTextView>(this, R.id.payv2_tv_type_title )
    private val tvSubtitle by PayButterKnife.bindView<TextView>(this, R.id.payv2_tv_type_sub )
    private val tvSubtitleDown by PayButterKnife.bindView<TextView>(this, R.id.payv2_tv_type_sub_down )
    private val svgCheck by PayButterKnife.bindView<SVGImageView>(this, R.id.payv2_svg_pay_item_check)
    private val payTypeLogo by PayButterKnife.bindView<SVGImageView>(this, R.id.payv2_svg_type_icon)
    private val discountViewStubRoot by PayButterKnife.bindView<ViewStub>(this, R.id.payv2_view_stub_discount)
    /**
     * Cached result of inflating the discount stub; it stays null until the first
     * getRuleViewContainer call.
     */
    private var discountViewRoot :FlexboxLayout?=null

    fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.payv2_type_recommend_item_layout_v2 ,this)
        // With a non-null root, inflate attaches the layout and returns this view itself, so these
        // params make the whole row full width and content height.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view?.findViewById<ConstraintLayout>(R.id.payv2_constraint_container)?.apply {
            // The margins are set only when the container's params are LinearLayout params;
            // otherwise the cast gives null and the container keeps its margins from the layout.
            val cardViewParams = layoutParams as? LinearLayout.LayoutParams
            cardViewParams?.marginStart = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            cardViewParams?.marginEnd = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            cardViewParams?.let { layoutParams = it }

        }
    }

    fun setRightIcon(){
        var mImageWidth = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_18)
        var mImageHeight = PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_18)
        // A null cache bean or a missing value makes this comparison false, so only an exact "B"
        // picks the 16dp right image; anything else gets the 20dp sum icon.
        if(mCacheBean?.abTestInfo?.PlusSignShow.equals("B")){
            svgCheck.setSvgSrc(R.raw.pay_thirdpay_right_image,context)
            mImageWidth =  PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
            mImageHeight =  PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_16)
        }else{
            svgCheck.setSvgSrc(R.raw.payv2_sum_icon,context)
            mImageWidth =  PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
            mImageHeight =  PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_20)
        }
        // The params are assigned again, not only changed, so the view lays out again at the new
        // size.
        svgCheck.layoutParams = svgCheck.layoutParams.apply {
            width = mImageWidth
            height = mImageHeight
        }
    }
    fun setTitle(title:CharSequence?,textSize:Float = 15F) {
        // A null title leaves the current text and size untouched.
        title?.let {
            tvTitle.textSize = textSize
            tvTitle.updataTitle(it)
        }
    }

    fun setSubTitle(subTitle:CharSequence?, textSize:Float = 11F) {
        subTitle?.let {
            // Null input changes nothing, not even visibility; any non-null input makes the
            // subtitle visible.
            setSubTitleShow()
            tvSubtitle.text = subTitle
            tvSubtitle.textSize = textSize
        }
    }

    fun getSubTitle():TextView{
        return tvSubtitle
    }

    fun setSubTitleShow(showView: Boolean = true){
        tvSubtitle.visibility = if (showView) View.VISIBLE else View.GONE
    }


    fun setSubTitleDown(subTitle:CharSequence?, textSize:Float = 11F) {
        subTitle?.let {
            setSubTitleDownShow()
            tvSubtitleDown.text = subTitle
            tvSubtitleDown.textSize = textSize
        }
    }

    fun setSubTitleDownShow(showView: Boolean = true){
        tvSubtitleDown.visibility = if (showView) View.VISIBLE else View.GONE
    }

    fun setPayTypeLogoInVisible(){
        payTypeLogo.visibility = View.INVISIBLE
    }

    fun getRuleViewContainer():FlexboxLayout?{
        if(discountViewRoot == null){
            // A ViewStub can inflate only once and then leaves the hierarchy, so later calls
            // return the cached view instead.
            discountViewRoot = discountViewStubRoot?.inflate() as? FlexboxLayout
        }
        return discountViewRoot
    }
}
