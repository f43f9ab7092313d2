/*
 * Wraps an inflated "more discounts" row rather than being a View itself; callers take it through
 * getView and add it to a layout. Construction inflates the layout, then tints the arrow icon grey
 * and loads its SVG. The click listener and visibility calls act directly on the inflated root.
 */
package ctrip.android.pay.fastpay.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil

class PayMoreDiscountView (val context: Context){

    /**
     * Declared before the init block so it is already inflated when initView runs. Inflating with
     * a null parent means any layout params on the root element are not applied.
     */
    private var payMoreDiscountView: View? = LayoutInflater.from(context).inflate(getLayoutResId(), null)

    private fun getLayoutResId(): Int{
        return R.layout.pay_discount_more_layout
    }

    fun setClickMoreListener(listener: View.OnClickListener){
        payMoreDiscountView?.setOnClickListener(listener)
    }

    fun getView(): View?{
        return payMoreDiscountView
    }

    init {
        initView()
    }

    /**
     * Sets the paint color before the source, and does nothing if the layout lacks the icon id.
     */
    private fun initView(){
        payMoreDiscountView?.findViewById<SVGImageView>(R.id.pay_discount_more_flag)?.apply {
            setSvgPaintColor(PayResourcesUtil.getColor(R.color.pay_color_cccccc))
            setSvgSrc(R.raw.pay_discount_more, this@PayMoreDiscountView.context)
        }
    }

    fun setMoreViewVisibility(visibility:Int){
        payMoreDiscountView?.visibility = visibility
    }

}
