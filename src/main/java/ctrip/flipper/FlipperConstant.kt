/*
 * Shared constants that label request types, mark where proxy rules came from, and give the status
 * codes a mocked HTTP or SOTP reply counts as success.
 */
package ctrip.flipper

object FlipperConstant {

    @JvmField
    val HTTP_TYPE_HTTP = "HTTP"

    @JvmField
    val HTTP_TYPE_SOTP = "SOTP"

    /**
     * 桌面端触发的规则
     */
    @JvmField
    val PROXY_RULES_SOURCE_FROM_DESKTOP = "desktop"

    /**
     * app控制台刷入的规则
     */
    @JvmField
    val PROXY_RULES_SOURCE_FROM_APP = "app"

    /**
     * Http是否走mock的返回statusCode;标准http状态码
     */
    @JvmField
    val HTTP_SUCCESS_CODE = 200

    /**
     * SOTP走mock的返回statusCode;自定的状态code
     */
    @JvmField
    val SOTP_SUCCESS_CODE = 0

}
