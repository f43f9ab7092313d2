/*
 * Abstract base observer that creates a PayTypeLinearLayout when it is constructed and caches its
 * child views. Subclasses can then fill in the head, bottom and more areas.
 */
package ctrip.android.payv2.view

import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.payv2.R
import ctrip.android.payv2.observer.PayDataObserver
import ctrip.android.payv2.view.viewmodel.PayTypeLinearLayout
import ctrip.foundation.FoundationContextHolder

abstract class PayTypeViewHelper(
    val round: Boolean = false, private val itemType: Int = 0
) : PayDataObserver() {

    /**
     * This is created with the application context in property initialisation, which runs before
     * the init block below because it is declared earlier.
     */
    var payTypeView: PayTypeLinearLayout = PayTypeLinearLayout(FoundationContextHolder.context)

    lateinit var tvMore: TextView
    lateinit var svgMore: SVGImageView
    lateinit var linearBottom: LinearLayout
    lateinit var linearMore: LinearLayout
    lateinit var linearHead: LinearLayout
    lateinit var linearRoot: LinearLayout

    init {
        // Each lateinit field is assigned here from the layout's view ids. A corner radius of 15f
        // is applied only when round is set, and itemType goes to setFullDivider.
        payTypeView.let { linear ->
            tvMore = linear.findViewById(R.id.payv2_tv_more)
            svgMore = linear.findViewById(R.id.payv2_svg_more)
            linearBottom = linear.findViewById(R.id.payv2_linear_bottom)
            linearMore = linear.findViewById(R.id.payv2_linear_more)
            linearHead = linear.findViewById(R.id.payv2_type_linear_head)
            linearRoot = linear.findViewById(R.id.payv2_type_linear_root)
            if (round) {
                linear.setRadius(15f)
            }
            linear.setFullDivider(itemType)
        }
    }

}
