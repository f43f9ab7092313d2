/*
 * Builds a horizontal row from a layout holding a title and a switch, and ties the switch to a
 * boolean stored through PaySPUtil under a key given in XML. The constructor must inflate the
 * layout before reading the attributes, because initAttrs looks up the inflated title and switch
 * views. The row is 45 dp high and fills its parent's width.
 */
package ctrip.android.payv2.view.commonview

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySPUtil
import ctrip.android.payv2.R

class PayTestSwitchView: LinearLayout {

    constructor(context: Context?): this(context, null)

    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView()
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        val ta: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.PayV2TestSwitchView)
        val title = ta?.getString(R.styleable.PayV2TestSwitchView_payV2_switch_title)
        val storeKey = ta?.getString(R.styleable.PayV2TestSwitchView_payV2_switch_store_key)
        ta?.recycle()

        // If either attribute is missing or blank, the row stays as inflated, with no title set
        // and no listener or stored value attached.
        if (title.isNullOrBlank() || storeKey.isNullOrBlank()) return

        val titleView = findViewById<TextView>(R.id.payv2_test_switch_title)
        titleView?.text = title

        val switchBar = findViewById<CtripSettingSwitchBar>(R.id.payv2_test_switch)
        switchBar?.let {
            // Every toggle writes the new state under storeKey, so later views built with the same
            // key start from it.
            it.setOnCheckdChangeListener { _, isCheck -> PaySPUtil.setInfoToPaySP(storeKey, isCheck) }

            // A missing stored value is read as false, so the switch then starts off.
            val switchChecked = PaySPUtil.getInfoInPaySP(storeKey, false)
            it.setSwitchChecked(switchChecked ?: false)
        }
    }

    fun initView() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelSize(R.dimen.DP_45))
        inflate(context, R.layout.payv2_test_switch_view, this)
    }
}
