/*
 * A smaller, transparent variant of SmsButton for the secondary SMS step, whose text color follows
 * the button's enabled state.
 */
package ctrip.android.pay.business.risk.verify.sms

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayResourcesUtil

class SecondarySmsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SmsButton(context, attrs, defStyle){

    init {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        setBackgroundColor(Color.TRANSPARENT)
        setEnableListener(object : SmsButton.ISmsSendViewEnableListener {
            override fun enabledChange(enable: Boolean) {
                mText.isEnabled = enable
                // Enabled text takes the verify-password primary theme color, and disabled text
                // takes the grey pay_color_999999 resource.
                mText.setTextColor(if(enable) CodeBasedThemeHelper.verifyPasswordPrimary else PayResourcesUtil.getColor(R.color.pay_color_999999))
            }
        })
    }

}
