/*
 * Base class for a pay-type row layout shared by the cashier and the payment-method list, also
 * acting as a PayDataObserver. Each instance creates a PayTypeLinearLayout from the context held
 * by FoundationContextHolder, then the init block looks up its child views by id and applies
 * corner radius and divider.
 */
package ctrip.android.pay.view

import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.observer.PayDataObserver
import ctrip.android.pay.view.viewmodel.PayTypeLinearLayout
import ctrip.foundation.FoundationContextHolder

/**
 * 收银台和我的支付方式列表抽象出来的View布局帮助类
 */
abstract class PayTypeViewHelper(
    val round:Boolean = false,
    private val itemType:Int = 0
) :
    PayDataObserver() {

    /**
     * Must stay declared above the init block, because Kotlin runs property initializers and init
     * blocks in declaration order and init reads this view.
     */
    var payTypeView = PayTypeLinearLayout(FoundationContextHolder.context)
    var tvMore :TextView
    var svgMore :SVGImageView
    var linearBottom :LinearLayout
    var linearMore :LinearLayout
    var linearHead :LinearLayout
    var linearRoot :LinearLayout

    init {
        tvMore = payTypeView.findViewById(R.id.payv2_tv_more)
        svgMore = payTypeView.findViewById(R.id.payv2_svg_more)
        linearBottom = payTypeView.findViewById(R.id.payv2_linear_bottom)
        linearMore = payTypeView.findViewById(R.id.payv2_linear_more)
        linearHead = payTypeView.findViewById(R.id.payv2_type_linear_head)
        linearRoot = payTypeView.findViewById(R.id.payv2_type_linear_root)
        // The 15.0f radius applies only when round is true, while setFullDivider always runs with
        // itemType, which defaults to 0.
        if(round) payTypeView.setRadius(15.0f)
        payTypeView.setFullDivider(itemType)
    }
}
