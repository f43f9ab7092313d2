package ctrip.android.pay.foundation.util

import ctrip.android.pay.foundation.R

/**
 * Read once when first accessed; both can be reassigned at runtime.
 */
object CodeBasedThemeHelper {
    /*--------------验证密码页的样式--------------*/
    @get:JvmName("verifyPasswordPrimaryColor")
    @set:JvmName("verifyPasswordPrimaryColor")
    var verifyPasswordPrimary = PayResourcesUtil.getColor(R.color.pay_color_0086f6)

    /*--------------设置密码页的样式--------------*/
    @get:JvmName("setPasswordPrimaryColor")
    @set:JvmName("setPasswordPrimaryColor")
    var setPasswordPrimary = PayResourcesUtil.getColor(R.color.pay_color_0086f6)

    /** The theme of the pay pages; 0 is the app's own (blue) one, the only one with resources. */
    @JvmField
    var sTheme = 0

    @JvmStatic
    fun getVerifyPasswordPrimary(): Int = verifyPasswordPrimary

    @JvmStatic
    fun setVerifyPasswordPrimary(color: Int) {
        verifyPasswordPrimary = color
    }

    @JvmStatic
    fun getSetPasswordPrimary(): Int = setPasswordPrimary

    @JvmStatic
    fun setSetPasswordPrimary(color: Int) {
        setPasswordPrimary = color
    }

    /** The theme colour resource for a place on the page (every place takes the primary colour). */
    @JvmStatic
    fun getResId(place: Int): Int = R.color.pay_color_0086f6

    /** The theme text appearance for a place on the page (links and actions in the primary colour). */
    @JvmStatic
    fun getStyleId(place: Int): Int = R.style.pay_text_14_0086f6

    /** Background of the main buttons: primary colour, grey when disabled. */
    @JvmStatic
    fun getButtonBackgroundId(): Int = R.drawable.pay_button_primary_bg

    /** Background of the round (pill) buttons: the same primary colour states. */
    @JvmStatic
    fun getCircleButtonBackgroundId(): Int = R.drawable.pay_button_primary_bg
}
