/*
 * Maps each third-party account provider to its lowercase string identifier.
 */
package ctrip.android.loginbase.util

enum class ThirdPartyTypeEnum(val type:String) {
    WECHAT("wechat"),
    QQ("qq"),
    ALIPAY("alipay"),
    BAIDU("baidu"),
    SINA("sina")
}
