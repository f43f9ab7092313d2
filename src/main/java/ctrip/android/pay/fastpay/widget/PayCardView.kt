/*
 * Wraps a supplied card-info view in a ScrollView inside a RelativeLayout and lets another view be
 * stacked under that scroll view. The scroll view's id, pay_card_items_sv, is the anchor for
 * addSaveCardView's BELOW rule, so the view must come from the constructor that runs initView.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * 付款视图
 */
class PayCardView : RelativeLayout  {

    constructor(context: Context?, payCardInfoView: View) : super(context) {
        initView(payCardInfoView)
    }

    /**
     * This constructor adds no children, so addSaveCardView finds no pay_card_items_sv anchor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * 添加SV
     * @param payCardInfoView 卡支付信息
     */
    private fun initView(payCardInfoView: View){
        // The card view fills its parent's width and wraps its height; the scroll view and the
        // content reuse one params instance of the same size.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams
        val infoLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val scrollView = ScrollView(context)
        this.addView(scrollView, infoLayoutParams)
        scrollView.addView(payCardInfoView,infoLayoutParams)
        // The id is set after the views are added; the BELOW rule resolves it at layout time, not
        // when it is set.
        scrollView.id = R.id.pay_card_items_sv
    }

    /**
     * 设置储蓄卡条的View
     */
    fun addSaveCardView(view: View){
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Margins come from dimension resources resolved to pixel offsets.
        layoutParams.leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_15dp)
        layoutParams.topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_10dp)
        layoutParams.addRule(RelativeLayout.BELOW, R.id.pay_card_items_sv)
        this.addView(view,layoutParams)
    }
}
