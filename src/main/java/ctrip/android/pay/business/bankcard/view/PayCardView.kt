/*
 * Wraps a card information view in a ScrollView and can place a save-card view beneath it inside a
 * RelativeLayout. The view-taking constructor builds the scroll view. addSaveCardView positions
 * its view with a BELOW rule on the scroll view's id, so it relies on that constructor. The
 * attribute constructor creates no scroll view.
 */
package ctrip.android.pay.business.bankcard.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayCardView : RelativeLayout {

    constructor(context: Context, payCardInfoView: View) : super(context) {
        initView(payCardInfoView)

    }

    private fun initView(payCardInfoView: View) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //创建scrollview
        val rootParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val scrollView = ScrollView(context)
        addView(scrollView, rootParams)

        // The same wrap-content params object is reused for the card view inside the scroll view.
        scrollView.addView(payCardInfoView, rootParams)
        // addSaveCardView's BELOW rule refers to this id.
        scrollView.id = R.id.pay_card_items_sv
    }


    fun addSaveCardView(view: View) {
        val lps = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // The view is indented 15dp from the left and placed 10dp below the scroll view. Each
            // call adds its view with the same rules, so several added views stack at one spot.
            leftMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_15dp)
            topMargin = PayResourcesUtil.getDimensionPixelOffset(R.dimen.pay_dimen_10dp)
            addRule(RelativeLayout.BELOW, R.id.pay_card_items_sv)
        }
        this.addView(view, lps)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
