package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.R

/**
 * Read once when first accessed; both can be reassigned at runtime.
 */
object CodeBasedThemeHelper {
    /*--------------验证密码页的样式--------------*/
    var verifyPasswordPrimary = PayResourcesUtil.getColor(R.color.pay_color_0086f6)

    /*--------------设置密码页的样式--------------*/
    var setPasswordPrimary = PayResourcesUtil.getColor(R.color.pay_color_0086f6)
}
