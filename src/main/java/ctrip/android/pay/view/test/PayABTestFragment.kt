/*
 * Shows one switch bound to the "abDebugOpen" flag in the payment shared preferences, so its state
 * persists each time this screen is opened.
 */
package ctrip.android.pay.view.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ctrip.android.basebusiness.ui.switchview.CtripSettingSwitchBar
import ctrip.android.pay.R
import ctrip.android.pay.foundation.util.PaySPUtil
import ctrip.common.view.CtripServiceFragment

class PayABTestFragment : CtripServiceFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.payv2_abtest_fragment_v2, null)
        val ctripSettingSwitch = view.findViewById<CtripSettingSwitchBar>(R.id.pay_abtest_switch)
        // Every toggle is written straight to preferences; nothing is cached in the fragment.
        ctripSettingSwitch.setOnCheckdChangeListener { buttonView, isChecked ->
            PaySPUtil.setInfoToPaySP("abDebugOpen", isChecked)
        }
        // The switch starts from the stored flag, defaulting to off when it was never set or comes
        // back null.
        ctripSettingSwitch.setSwitchChecked(PaySPUtil.getInfoInPaySP("abDebugOpen", false) ?: false)
        return view
    }
}
