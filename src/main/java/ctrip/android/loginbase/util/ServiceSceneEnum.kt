/*
 * Service scenes; nameVal holds the string that is sent, which matches each constant's name.
 */
package ctrip.android.loginbase.util

enum class ServiceSceneEnum(val nameVal: String) {

    /**
     * 登录
     */
    LOGIN("LOGIN"),

    /**
     * 二次校验
     */
    SECOND_CHECK("SECOND_CHECK"),

    /**
     * 三方绑定
     */
    THIRD_BIND("THIRD_BIND")

}
