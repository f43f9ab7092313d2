/*
 * A full-width horizontal row that inflates a title and a switch bar, then binds them to two
 * custom XML attributes: a title and a preference key. When both are given, the switch shows the
 * boolean stored under that key in the pay shared preferences, and each toggle writes the new
 * state back under the same key. initView has to run before initAttrs, because the findViewById
 * lookups only find views that the inflate call has added.
 */
package ctrip.android.pay.view.commonview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PaySPUtil

class PayTestSwitchView : LinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // The attribute values are copied into locals before recycle, so the typed array is not
        // used after it is released.
        val array = context?.obtainStyledAttributes(attrs, R.styleable.PayV2TestSwitchView)
        val title = array?.getString(R.styleable.PayV2TestSwitchView_payV2_switch_title)
        val storeKey = array?.getString(R.styleable.PayV2TestSwitchView_payV2_switch_store_key)
        array?.recycle()
        // If either the title or the key is missing or blank, the row keeps its layout defaults,
        // gets no listener and never touches preferences.
        if (title.isNullOrBlank() || storeKey.isNullOrBlank()) {
            return
        }
        findViewById<TextView>(R.id.payv2_test_switch_title)?.apply {
            text = title
        }
        findViewById<CtripSettingSwitchBar>(R.id.payv2_test_switch)?.apply {
            setOnCheckdChangeListener { _, isChecked ->
                PaySPUtil.setInfoToPaySP(storeKey, isChecked)
            }
            // The check against true turns a null or missing stored value into the unchecked
            // state.
            setSwitchChecked(PaySPUtil.getInfoInPaySP(storeKey, false) == true)
        }
    }

    fun initView() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The row sets its own height from the DP_45 dimension, and a parent that assigns layout
        // params later replaces these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, PayResourcesUtil.getDimensionPixelSize(R.dimen.DP_45))
        inflate(context, R.layout.payv2_test_switch_view, this)
    }
}
